package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Setting this action in a guide object instructs the system to "exit" the guide. When the guide is exited, it is
 * removed from the stack of running guides on the user's view. For example, if guide P runs guide Q as the final
 * action of guide P (a CallGuide action is placed before this action) and the ExitGuide action is set to "FALSE" in
 * guide Q, guide P will remain open in the user's view. If the ExitGuide action in guide Q is set to "TRUE", guide P
 * will be removed from the stack of running guides and the user's view will close.
 */
@ARStructTypeInfo(Name="ARExitGuideStruct", NumberOfMembers=1)
public class ExitGuideAction extends Action implements // -->
	ActiveLinkAction,
	FilterAction,
	Cloneable,
	Serializable
// <--
{
    private static final long serialVersionUID = -7455758165423373895L;
	/**
	 * These annotations bind the field to member closeAll at offset 0 of ARExitGuideStruct.
	 * NumberOfMembers=1 on the class must change if a member is added.
	 */
	@ARStructMemTypeInfo(Name="closeAll", Offset=0)
	private boolean m_closeAll;
	
	/**
	 * Constructs an {@link ExitGuideAction}. The default value of the {@code closeAll} indicator is {@code false}.
	 */
	public ExitGuideAction()
	{
	}
	
	/**
	 * Constructs an {@link ExitGuideAction} with the specified {@code closeAll} indicator.
	 * 
	 * @param closeAll
	 *            The {@code closeAll} indicator
	 */
	public ExitGuideAction(boolean closeAll)
	{
		m_closeAll = closeAll;
	}

	
	/**
	 * Returns the {@code closeAll} indicator. When multiple guides are running in a user's window, this action controls
	 * whether only the current guide is exited or whether all guides are exited. If the property is {@code true} for a
	 * guide and it is running as the result of the {@link CallGuideAction}, both the calling and the called guides are
	 * closed. Otherwise, if the property of the called guide is set to {@code false}, both the calling guide and the
	 * called guide remain open.
	 * 
	 * @return The {@code closeAll} indicator
	 */
	public boolean isCloseAll() {
        return m_closeAll;
    }

    /**
	 * Sets the {@code closeAll} indicator. When multiple guides are running in a user's window, this action controls
	 * whether only the current guide is exited or whether all guides are exited. If the property is {@code true} for a
	 * guide and it is running as the result of the {@link CallGuideAction}, both the calling and the called guides are
	 * closed. Otherwise, if the property of the called guide is set to {@code false}, both the calling guide and the
	 * called guide remain open.
	 * 
	 * @param closeAll
	 *            The new indicator value
	 */
	public void setCloseAll(boolean closeAll) {
        m_closeAll = closeAll;
    }

	public Object clone()
	throws CloneNotSupportedException
	{
	    // A shallow copy is enough because the only field this class declares is a boolean.
	    return super.clone();
	}

    public boolean equals(Object other) {
        if (other instanceof ExitGuideAction == false) {
    	    return false;
    	}
    	if(this == other) { return true; }
    	ExitGuideAction rhs = (ExitGuideAction)other;
    	// Includes super.equals, so two actions with the same flag still differ if their Action
    	// state differs. A null argument fails the instanceof test and gives false.
    	return new EqualsBuilder()
        .appendSuper(super.equals(other))
        .append(m_closeAll, rhs.m_closeAll)
        .isEquals();
    }
    
    public int hashCode() {
        // Mirrors equals, including the superclass hash, so equal actions hash alike.
        return new HashCodeBuilder(17, 37)
        .appendSuper(super.hashCode())
        .append(m_closeAll)
        .toHashCode();
    }

	public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
                .appendSuper(super.toString())
				.append("Close All", m_closeAll).toString();
	}
}
