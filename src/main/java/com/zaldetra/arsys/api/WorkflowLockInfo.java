package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ARStructMemTypeInfo;
import com.zaldetra.arsys.api.internal.ARStructTypeInfo;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 *  WorkflowLockInfo represents information about an object that has a workflow lock
 * placed on it: the lock type and the lock key.
 *
 */
@ARStructTypeInfo(Name = "ARWorkflowLockStruct", NumberOfMembers = 2)
public class WorkflowLockInfo implements Cloneable, Serializable {

    /** serialVersionUID */
    private static final long serialVersionUID = 5305910998068688135L;

    
    /**
     * The type of lock
     */
    @ARStructMemTypeInfo(Name = "lockType", Offset = 0)
    private int m_lockType;

    
    /**
     * A unique id that identifies the object.
     */
    @ARStructMemTypeInfo(Name = "lockKey", Offset = 1)
    private String m_lockKey;
    
    
    /**
     * Private default constructor.
     */
    private WorkflowLockInfo()
    {
    }
    
    
    /**
     * Constructs a workflow lock info with the given lock type and lock key.
     * @param lockType The type of lock
     * @param lockKey  A unique id that identifies the object.
     */
    public WorkflowLockInfo(int lockType, String lockKey)
    {
        // The struct members are lockType at offset 0 and lockKey at offset 1. The default
        // constructor is private, so callers outside this class must give both values here.
        m_lockType = lockType;
        m_lockKey = lockKey;
    }


    /**
     * Retrieve the lock key.
     * @return A unique id that identifies the object.
     */
    public String getLockKey()
    {
        return m_lockKey;
    }


    /**
     * Set the lock key.
     * @param lockKey  A unique id that identifies the object. 
     */
    public void setLockKey(String lockKey)
    {
        m_lockKey = lockKey;
    }


    /**
     * Retrieve the lock type.
     * @return The type of lock
     */
    public int getLockType()
    {
        return m_lockType;
    }


    /**
     * Set the lock type.
     * @param lockType The type of lock
     */
    public void setLockType(int lockType)
    {
        // Any int is accepted; the value is not checked.
        m_lockType = lockType;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        // The key is an immutable String and the type is a primitive, so a shallow copy is enough.
        WorkflowLockInfo obj = (WorkflowLockInfo) super.clone();
        obj.m_lockKey = m_lockKey;
        return obj;
    }
    
    
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        if (!(object instanceof WorkflowLockInfo)) {
            return false;
        }

        if (this == object) {
            return true;
        }

        WorkflowLockInfo rhs = (WorkflowLockInfo) object;

        // Only the two fields are compared. There is no appendSuper because Object.equals would
        // compare identity and make distinct equal locks unequal. Two null keys are equal.
        return new EqualsBuilder().append(m_lockType, rhs.m_lockType)
                .append(m_lockKey, rhs.m_lockKey).isEquals();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // This hashes the same two fields equals compares.
        return new HashCodeBuilder(17, 37).append(m_lockType).append(
                m_lockKey).toHashCode();
    }
    

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        return new ToStringBuilder(this, Config.getInstance()
                .getToStringStyle()).append("Lock Type", m_lockType).append(
                "Lock Key", m_lockKey).toString();
    }
}
