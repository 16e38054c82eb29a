package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Defines a wait action with an optional continue button title
 *
 */
@ARStructTypeInfo(Name="ARWaitStruct",
                  NumberOfMembers=1)
public class WaitAction extends Action 
                       implements ActiveLinkAction, 
                                  Cloneable,
                                  Serializable
                                  
{
    /** serialVersionUID */
    private static final long serialVersionUID = 8591683496977448402L;

    
    /**
     * The title of the continue button
     */
    @ARStructMemTypeInfo(Name="continueButtonTitle",
                         Offset=0)
    private String m_continueButtonTitle;

    
    /**
     * Create an empty wait action.
     */
    public WaitAction()
    {
    }
    
    
    /**
     * Create a wait action with the given continue button title. 
     * @param continueButtonTitle optional continue button title
     */
    public WaitAction(String continueButtonTitle)
    {
        // The title is optional, and null is stored as given.
        m_continueButtonTitle = continueButtonTitle;    
    }


    /**
     * Retrieve the continue button title. 
     * @return optional continue button title
     */
    public String getContinueButtonTitle()
    {
        return m_continueButtonTitle;
    }


    /**
     * Set the continue button title.
     * @param continueButtonTitle optional continue button title
     */
    public void setContinueButtonTitle(String continueButtonTitle)
    {
        m_continueButtonTitle = continueButtonTitle;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {

		// The struct has a single member at offset 0, the continue button title, as the class
		// annotations declare.
		WaitAction obj = (WaitAction)super.clone();
		// The String is immutable, so the copy shares it.
		obj.m_continueButtonTitle = m_continueButtonTitle;
		return obj;
	}
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object) {
        if (!(object instanceof WaitAction)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        WaitAction rhs = (WaitAction) object;

        // The base action state is compared as well. Two null titles are equal.
        return new EqualsBuilder().appendSuper(super.equals(object)).append(
                m_continueButtonTitle, rhs.m_continueButtonTitle).isEquals();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // This uses the same fields as equals, so equal actions hash alike.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(
                m_continueButtonTitle).toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return new ToStringBuilder(this, Config.getInstance()
                .getToStringStyle()).appendSuper(super.toString()).append(
                "Continue Button Title", m_continueButtonTitle).toString();
    }
}
