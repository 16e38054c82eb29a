package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A view form.  Defines how to map a view to an ARS form.
 *
 */

public class ViewForm extends Form
                            implements Cloneable, java.io.Serializable
                                     
{
    /** serialVersionUID */
    private static final long serialVersionUID = -2128401516360432524L;

    /** The table name of the view form*/
    private String tableName;
    
    /** The key field name*/
    private String keyField;

    /** Default constructor */
    public ViewForm()
    {
    }
    
    /** 
     * Returns an instance of a view form using the table name and key 
     * fields provided
     *
     * @param  tableName     The name of the table as expected by the 
     *                       underlying datastore
     * @param  keyField      The field that is used as index
     * @see ViewForm#getTableName
     * @see ViewForm#getKeyField
     */
    public ViewForm(String tableName,
    		          String keyField)
    {
         // The default constructor does nothing, so both fields end up with exactly the values
         // passed, null included.
         this();
         this.tableName = tableName;
         this.keyField = keyField;
    }
    

    /* (non-Javadoc)
     * @see com.zaldetra.arsys.api.Form#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
                ViewForm obj=(ViewForm)super.clone();
                obj.keyField = keyField;
                obj.tableName = tableName;
                return obj;
    } 
    
    
    /** 
     * Returns the table name
     *
     * @return  The table name
     * @see ViewForm#ViewForm(java.lang.String, java.lang.String)
     */
    public String getTableName()
    {
        return tableName;
    }
    
    /** 
     * Returns the key field 
     *
     * @return  The name of the key field
     * @see ViewForm#ViewForm(java.lang.String, java.lang.String)
     */
    public String getKeyField()
    {
        return keyField;
    }
    
  
    /** 
     * Initializes attributes of the instance with data passed from the server 
     *
     * @param parameter Unpacked data received from the server.
     * @param userRef Server context for this operation
     */
     void fromVariant(Object[] parameter, ARServerUser userRef)
    {
    	if (parameter == null)
    		return;
    	
        // The post-increments read the table name from element 0 and the key field from element 1.
        int index = 0;
        // The base form is read first. The view struct comes from path {4,1}, the same slot that
        // toVariant uses outside create mode.
        super.fromVariant(parameter, userRef);
        
        // table name and key field of the view schema
        Object objList[] = 
            (Object[]) ARTypeMgr.GetAt(parameter, new int []{4,1});
        tableName =  ConversionUtil.getStringValue(                
             ARTypeMgr.GetAt(objList, new int []{index++}));
        
        keyField  = ConversionUtil.getStringValue(
            ARTypeMgr.GetAt(objList, new int []{index++}));
        
    }
    
    /** 
     * Transforms the data for sending to the AR System API.
     * 
     * @param userRef Server context for this operation
     */
    Object toVariant(ARServerUser userRef)
    {
    	Object value[] = 
            (Object [])super.toVariant(userRef);
        
         // The order is fixed: table name at 0, key field at 1, matching fromVariant.
         Object compoundschema[] = new Object[2];
         
         compoundschema[0] = getTableName();
         compoundschema[1] = getKeyField();

        // Check if we are in create mode
        if (userRef != null && 
            userRef.getCurrentOp().equals("ARCreateSchema")){
            
        // In ARCreateSchema the view struct goes in slot 3 of the base array.
        ARTypeMgr.SetAt(value[3], 1, compoundschema);
        } else {
          // With no userRef, or for any other operation, the struct goes in slot 4.
          ARTypeMgr.SetAt(value[4], 1, compoundschema);
        }
    
        return value;
    }

    
    /**
     * Initializes the form's hashCode in member hashValues, if requested.   
     *
     * @param criteria parameters passed to the GET API operation
     */
    void calculateHashCodeOnGet(ObjectBaseCriteria criteria)
    {
        super.calculateHashCodeOnGet(criteria);
        // The form type slot keeps this class's hash, which includes the table name and key field,
        // as the baseline for change detection on a later set.
        hashValues[FORM_TYPE_INDEX] = this.hashCode(); 
    }

    /**
     * Calculate, during the SET operation, whether the form has been
     * changed.
     */
    void calculateChangeFlagsOnSet()
    {   
        super.calculateChangeFlagsOnSet();
        // Once the form type flag is set it stays set; the hash is recomputed only while it is
        // still false.
        if (m_changeFlags.getParameters()[FORM_TYPE_INDEX] == false)
        {
            Integer newHashCode = this.hashCode();
            // With no baseline from a get, the form counts as changed.
            if (hashValues[FORM_TYPE_INDEX] == null ||
                !hashValues[FORM_TYPE_INDEX].equals(newHashCode)){
                
                m_changeFlags.setParameter(FORM_TYPE_INDEX,true);
            }
            // The baseline is refreshed, so the next set compares against this state.
            hashValues[FORM_TYPE_INDEX] = newHashCode;
        }
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .appendSuper(super.toString())
            .append("Table Name", tableName)
            .append("Key Field", keyField)
            .toString();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // This hashes the same fields equals compares: the base state, the table name and the key
        // field.
        return new HashCodeBuilder(17, 37)
            .appendSuper(super.hashCode())
            .append(tableName)
            .append(keyField)
            .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object rhs)
    {
        if (!(rhs instanceof ViewForm)) {
            return false;
        }
        
        if (this == rhs) {
            return true;
        }
        
        ViewForm rhsview = (ViewForm) rhs;

        // A null table name or key field equals only another null.
        return new EqualsBuilder()
            .appendSuper(super.equals(rhs))
            .append(tableName, rhsview.tableName)
            .append(keyField, rhsview.keyField)
            .isEquals();
    }

    /** Sets the key field
     * @param keyField the name of the key field
     */
    public void setKeyField(String keyField) {
        this.keyField = keyField;
    }

    /** Sets the table name
     * @param tableName the name of the table
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

}
