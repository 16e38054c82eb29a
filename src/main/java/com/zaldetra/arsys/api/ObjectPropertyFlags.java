/*
 * Defines the property masks for ObjectPropertyFlags, each a single bit at the position named by
 * its index constant. The flag state itself lives in CriteriaFlags, sized by TOTAL_PARAMS or by a
 * size the caller gives. toString, hashCode and equals add no state of their own, so they rest
 * wholly on the superclass.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;

/**
 * Flags to indicate which properties are to be used for an operation
 */
class ObjectPropertyFlags extends CriteriaFlags  implements Serializable{

    /** serial version UID*/
	private static final long serialVersionUID = -6807482570951419541L;

	/**
	 * Index constants are bit positions 0 through 10. Each mask below is 1 shifted by its index,
	 * so OWNER is 1 << 3 = 8, and NAME | STATE gives 1 | 4 = 5.
	 */
	final static int NAME_INDEX           = 0;
    final static int NEWNAME_INDEX        = 1;
    final static int STATE_INDEX          = 2;
    final static int OWNER_INDEX          = 3;
    final static int DESC_TEXT_INDEX      = 4;
    final static int TIMESTAMP_INDEX      = 5;
    final static int LAST_CHANGED_INDEX   = 6;
    final static int PROPERTY_LIST_INDEX  = 7;
    final static int OBJECT_LIST_INDEX    = 8;
    final static int BASELINE_INDEX       = 9;
    final static int CHECKPOINT_LIST_INDEX = 10;
    
    /**
     * One past the highest index, 10. A new property needs a new index, a new mask and a larger
     * count here.
     */
    final static int TOTAL_PARAMS = 11;
    
    public final static int NAME =          1 << NAME_INDEX;
    public final static int NEWNAME =       1 << NEWNAME_INDEX;
    public final static int STATE =         1 << STATE_INDEX;
    public final static int OWNER =         1 << OWNER_INDEX;
    public final static int DESC_TEXT =     1 << DESC_TEXT_INDEX;
    public final static int TIMESTAMP =     1 << TIMESTAMP_INDEX;
    public final static int LAST_CHANGED =  1 << LAST_CHANGED_INDEX;
    public final static int PROPERTY_LIST = 1 << PROPERTY_LIST_INDEX;
    public final static int OBJECT_LIST =   1 << OBJECT_LIST_INDEX;
    public final static int BASELINE =   1 << BASELINE_INDEX;
    public final static int CHECKPOINT_LIST =   1 << CHECKPOINT_LIST_INDEX;

    /**
     * Sizes the flags to hold all eleven properties.
     */
    public ObjectPropertyFlags(){
    	super(TOTAL_PARAMS);
    }
    

    

    /**
     * Create a new instance of flags with the specified number of parameters
     *
     * @param size The number of parameters required for operation
     */
    public ObjectPropertyFlags(int size)
    {
        // The size goes to CriteriaFlags unchanged, so it may differ from TOTAL_PARAMS.
        super(size);
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
        .appendSuper(super.toString())
        .toString();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37)
            .appendSuper(super.hashCode())
            .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object object)
    {
        // The instanceof test also returns false for null, before any superclass comparison runs.
        if (!(object instanceof ObjectPropertyFlags)) {
            return false;
        }
        
        if (this == object) {
            return true;
        }

        // Equality is decided entirely by CriteriaFlags.equals, which matches hashCode using only
        // the superclass hash.
        return  new EqualsBuilder()
            .appendSuper(super.equals(object))
            .isEquals();
    }

}
