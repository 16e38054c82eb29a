/*
 * Carries a field mapping, a field limit and a data type, built either by the package constructor
 * or from server variant arrays. buildGMEFCResponse walks three parallel arrays at v[4], v[5] and
 * v[6] and, for each index, wraps one element of each into a new array. createInstance then
 * creates the object through ARTypeMgr and hands that array to fromVariant, which reads the three
 * values back from index 4 onward. equals, hashCode and toString all use the same three fields.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtFieldCandidatesInfo implements  Cloneable,
                                                Serializable {
    private static final long serialVersionUID = -8875452887144715517L;
	private FieldMapping mapping;
	private FieldLimit fieldLimit;
	private DataType dataType;

	public ExtFieldCandidatesInfo() {
	}
	
	/**
	 * Clones the given mapping and limit so that later changes to the caller's objects do not show
	 * through this instance; a null argument stays null, and dataTypeId is turned into a DataType
	 * first.
	 */
	ExtFieldCandidatesInfo(FieldMapping mapping, FieldLimit fieldLimit,
			int dataTypeId) {

		dataType = DataType.toDataType(dataTypeId);

		try {
			if (mapping == null) {
				this.mapping = null;
			} else {
				this.mapping = (FieldMapping) mapping.clone();
			}
	
			if (fieldLimit == null) {
				this.fieldLimit = null;
			} else {
				this.fieldLimit = (FieldLimit) fieldLimit.clone();
			}
		} catch (CloneNotSupportedException ex) {
			// All child classes are cloneable and we should never get here
			throw new InternalError("Clone not supported");
		}
	}
	
	public FieldMapping getFieldMappingInfo() {
		return this.mapping;
	}
	
	public FieldLimit getFieldLimitInfo() {
		return this.fieldLimit;
	}
	
	public DataType getDataType() {
		return this.dataType;
	}

	void fromVariant(Object [] v, ARServerUser context)
	{
		if (v == null) {
			return;
		}
		// Reads start at index 4, where buildGMEFCResponse places the payload; idx advances after
		// each read, so mapping, limit and data type must be read in that order.
		int idx = 4;
											// struct id is at v[0]
		this.mapping = FieldMapping.createInstance((Object[])(ARTypeMgr.GetAt(v, idx++)), context);
		this.fieldLimit = FieldLimit.createInstance((Object[])(ARTypeMgr.GetAt(v, idx++)), context);
		this.dataType = DataType.toDataType(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, idx++)));
		
		return;
	}
	
	static ExtFieldCandidatesInfo createInstance(Object[] v, ARServerUser context) {
		if (v == null) {
			return null;
		}
		
		ExtFieldCandidatesInfo info = ARTypeMgr.getInstance().NewObject(ExtFieldCandidatesInfo.class, context);
		// A null v[0] gives an instance whose fields are all null.
		if (v[0] != null) {
			info.fromVariant(v, context);
		}

		return info;
	}
	
	static List<ExtFieldCandidatesInfo> buildGMEFCResponse(Object[] v, ARServerUser context) {
		List<ExtFieldCandidatesInfo> efcList = new ArrayList<ExtFieldCandidatesInfo>();
		// v must be non-null. v[4], v[5] and v[6] are parallel arrays of equal length, checked
		// only when assertions are enabled. A null v[4] yields an empty list.
		int size = (v[4] != null) ? ARTypeMgr.GetArrayLength(v[4]) : 0;
		
		assert size == ARTypeMgr.GetArrayLength(v[5]);
		assert size == ARTypeMgr.GetArrayLength(v[6]);
		
		for (int i = 0; i < size; ++i) {
			
			// The leading Integer 0 makes v[0] non-null, so createInstance always runs
			// fromVariant; column i of v[4], v[5] and v[6] lands at indexes 4, 5 and 6 of the new
			// array.
			ExtFieldCandidatesInfo efc = createInstance(new Object[]  {
					Integer.valueOf(0),
					null,
					context,
					null,
					ARTypeMgr.GetAt(v, new int[] {4, i}), // fieldMappingInfo
					ARTypeMgr.GetAt(v, new int[] {5, i}), // fieldLimitInfo
					ARTypeMgr.GetAt(v, new int[] {6, i})  // dataType
				}, 
				context);
			
			efcList.add(efc);
		}
		
		return efcList;
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
				.append("Mapping", this.mapping)
				.append("Field Limit", this.fieldLimit)
				.append("Data Type", this.dataType)
				.toString();
	}

	/**
	 * Hashes the same three fields that equals compares, so equal objects hash alike.
	 */
	public int hashCode() {
		return new HashCodeBuilder(17, 37).
				append(this.mapping).
				append(this.fieldLimit).
				append(this.dataType).
				toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof ExtFieldCandidatesInfo)) {
			return false;
		}
		if (this == other) {
			return true;
		}

		ExtFieldCandidatesInfo rhs = (ExtFieldCandidatesInfo) other;

		return new EqualsBuilder()
				.append(this.mapping, rhs.mapping)
				.append(this.fieldLimit, rhs.fieldLimit)
				.append(this.dataType, rhs.dataType)
				.isEquals();
	}

	/**
	 * Mapping and limit are cloned, but dataType is the same reference in the copy.
	 */
	public Object clone() throws CloneNotSupportedException {
		ExtFieldCandidatesInfo clone = (ExtFieldCandidatesInfo)super.clone();
	    if (this.mapping != null) {
	    	clone.mapping = (FieldMapping)this.mapping.clone();
	    }
	
	    if (this.fieldLimit != null) {
	    	clone.fieldLimit = (FieldLimit)this.fieldLimit.clone();
	    }
	    
	    return clone;
	}
}
