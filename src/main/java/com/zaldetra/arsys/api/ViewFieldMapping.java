package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Container object specific mapping
 */
public class ViewFieldMapping extends FieldMapping
                             implements Cloneable, java.io.Serializable{
                                  
    private String m_fieldName;
    
    
    /** Serial version UID*/
	private static final long serialVersionUID = 2426098419718017528L;

	/** 
     * Default constructor
     */
    public ViewFieldMapping()
    {
    	
    }

    /** 
     * Returns a view field mapping
     *
     * @param fieldName the name of the field  
     */
    public ViewFieldMapping(String fieldName)
    {
          // A null name is accepted and kept as is.
          m_fieldName = fieldName;
    }
    
    /** 
     * Returns the field name
     *
     * @return the field-name 
     */
    public String getFieldName()
    {
          return m_fieldName;
    }
    
    /** 
     * Set the field name
     *
     * @param fieldName name of the field 
     */
    public void setFieldName(String fieldName)
    {
           m_fieldName = fieldName;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
                ViewFieldMapping obj=(ViewFieldMapping)super.clone();
                // Strings are immutable, so sharing the reference with the copy is enough.
                obj.m_fieldName = m_fieldName;
                return obj;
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
    	
        // The base fields are filled before slot 1 is read. A non-array value in slot 1 throws
        // ClassCastException.
        super.fromVariant(parameter, userRef);
        
        // Index 1 holds the field mapping struct; its first member is the field name
        Object fieldMappingList[] = (Object []) ARTypeMgr.GetAt(parameter, 1);
        
        m_fieldName = ConversionUtil.
            getStringValue(ARTypeMgr.GetAt(fieldMappingList, 0));

    }

    /** 
     * Transforms the data for sending to the AR System API.
     * 
     * @param userRef Server context for this operation
     */
    Object toVariant(ARServerUser userRef)
    {
    	// Slot 0 of the base array is replaced with the view mapping type and slot 1 with the name
    	// struct. The array needs at least two slots.
    	Object variableList[] = 
            (Object [])super.toVariant(userRef);
        
        Object fieldList[] = new Object[1];
        
        fieldList[0] = m_fieldName; 

        // mapping type for view fields
        variableList[0] = new Integer(VIEW);
        // This is a one-element list holding the field name, the same layout that fromVariant
        // reads back.
        variableList[1] = fieldList; 
               
        return variableList;
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .appendSuper(super.toString())
            .append("Field Name", m_fieldName)
            .toString();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37)
            .appendSuper(super.hashCode())
            .append(m_fieldName)
            .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object rhs)
    {
        // Null is rejected here. equals and hashCode both use the base state plus the field name.
        if (!(rhs instanceof ViewFieldMapping)) {
            return false;
        }
        
        if (this == rhs) {
            return true;
        }
        
        ViewFieldMapping mapping = (ViewFieldMapping) rhs;

        return new EqualsBuilder()
            .appendSuper(super.equals(rhs))
            .append(m_fieldName, mapping.m_fieldName)
            .isEquals();
    }
}
