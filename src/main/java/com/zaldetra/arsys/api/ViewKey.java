package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * The unique representation of a view
 * <p>
 * A View key is composed of a formName and vuiId of a unique view
 *
 */
public class ViewKey implements Cloneable, java.io.Serializable
{
    /** Serial version UID */
    private static final long serialVersionUID = 3874896645520828660L;


    /** The name of the form */
    private String m_formName;
     
    
    /** The VUI id of the view */
    private int m_vuiId;
    
    /**
	 * Create a view key
	 */
    public ViewKey()
    {
    	
    }
    
	/** 
     * Construct a unique view
     *
     * @param formName of the view
     * @param vUIId of the view
     */
     public ViewKey(String formName, int vUIId)
     {
    	 // The form name and VUI id together identify a view.
    	 m_formName = formName;
         m_vuiId = vUIId;
     }
      
     /** 
      * @return The vUIId
      */
     public int getVUIId()
     {
       return m_vuiId;
     }
     
     /** 
      * Set the vUI Id for view
      *
      * @param vId The id for view field
      */
     public void setVUIId(int vId)
     {
    	 m_vuiId = vId;
     }
     
     /** 
      * 
      * Get the form name for the view key
      * @return the formName of the Key
      */
     public String getFormName()
     {
       return m_formName;
     }
     
     /** 
      * 
      * Set the form name for the view key
      * @param formName the form name for the key
      */
     public void setFormName(String formName)
     {
    	 m_formName = formName;
     }
     
     /* (non-Javadoc)
      * @see java.lang.Object#clone()
      */
	public Object clone() throws CloneNotSupportedException 
	{
		// This is a shallow copy. The fields are a String and an int, so nothing is shared that
		// can change.
		return super.clone();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object object) 
	 {
	    // Only the form name and VUI id are compared. appendSuper is left out because
	    // Object.equals is identity. A key that changes while inside a hashed collection can no
	    // longer be found there.
	    if (!(object instanceof ViewKey)) {
	        return false;
	    }
	    
	    if (this == object) {
	        return true;
	    }
	    ViewKey vkey = (ViewKey) object;
	    
	    return new EqualsBuilder()
	        .append(m_formName, vkey.m_formName)
	        .append(m_vuiId, vkey.m_vuiId)
	        .isEquals();
	 }

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode()
	 {
	        // This hashes exactly the two fields equals compares, so equal keys hash alike.
	        return new HashCodeBuilder(17, 37)
	        .append(m_formName)
	        .append(m_vuiId)
	        .toHashCode();
	 }

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() 
	 {
	  return new ToStringBuilder(this,
	         Config.getInstance().getToStringStyle())
	        .append("Form Name", m_formName)
	        .append("Vui Id", m_vuiId)
	        .toString();
	 }
     
}
