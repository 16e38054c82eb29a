package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Specific properties pertaining to the fields in views
 *
 */
public class ViewFieldLimit extends FieldLimit
                             implements Cloneable, java.io.Serializable{

      
    /** Serial version UID*/
    private static final long serialVersionUID = 7046618051834719074L;
    
    /** The max length of string/text field */
    private int m_maxLength = 0;   
    
    /** 
     * Returns an instance of the view field limit
     *
     * @param  maxLength of the field
     */
    public ViewFieldLimit(int maxLength)
    {
          // The value is stored as given; no range check is made here.
          m_maxLength = maxLength;
    }
    
    /** 
     * Default constructor
     */
    public ViewFieldLimit()
    {
    }
    
    /** 
     * Sets the max length
     *
     * @param  maxLength of the string/text field  
     */
    public void setMaxLength(int maxLength)
    {
       m_maxLength = maxLength;
    }
    
    /** 
     * Returns the max length
     *
     * @return the max length of the string/text field  
     */
    public int getMaxLength()
    {
          return m_maxLength;
    }
    
    /** 
     * Initializes attributes of the instance with data passed from the server 
     *
     * @param parameter Unpacked data received from the server.
     * @param userRef Server context for this operation
     */
    void fromVariant(Object[] parameter, ARServerUser userRef)
    {
        // Index 1 holds the field limit struct, whose first member is the max length
    	
    	if (parameter == null)
    		return;
    	
        // The base fields are read first. Index 1 is then taken as an array, so a non-array value
        // there throws ClassCastException.
        super.fromVariant(parameter, userRef);
        Object fieldLimitDataList[] = 
            (Object []) ARTypeMgr.GetAt(parameter, new int []{1});
        Object maxLengthValue = 
            ARTypeMgr.GetAt(fieldLimitDataList, 0);
        // This replaces the 0 default, so after a call with a non-null parameter the length always
        // comes from the server data.
        m_maxLength = 
            ConversionUtil.getIntValue(maxLengthValue);
    }
    
    /** 
     * Transforms the data for sending to the AR System API.
     * 
     * @param userRef Server context for this operation
     */
    Object toVariant(ARServerUser userRef)
    {
    	// Slot 1 of the base array is overwritten. The base array must have at least two slots.
    	Object variablesList[] = ((Object [])super.toVariant(userRef));
        
        Object fieldLimitDatalist[] = new Object [1];
        
        // The int is autoboxed to an Integer, the one member of the limit struct.
        fieldLimitDatalist[ 0] = m_maxLength;
        
        variablesList[1] =  fieldLimitDatalist;
        
        return variablesList;
    }

    /* (non-Javadoc)
     *
     * @see com.zaldetra.arsys.api.FieldLimit#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
                return super.clone();
    }  
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
                .appendSuper(super.toString())
                .append("Max Length", m_maxLength)
                .toString();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // This uses the same fields as equals, the base state plus the max length, so equal limits
        // hash alike.
        return new HashCodeBuilder(17, 37)
            .appendSuper(super.hashCode())
            .append(m_maxLength)
            .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        // This also returns false for null. Subclass instances pass the check.
        if (!(object instanceof ViewFieldLimit)) {
            return false;
        }
        
        if (this == object) {
            return true;
        }
        
        ViewFieldLimit rhs = (ViewFieldLimit) object;

        return  new EqualsBuilder()
            .appendSuper(super.equals(object))
            .append(this.m_maxLength, rhs.m_maxLength)
            .isEquals();
    }
}
