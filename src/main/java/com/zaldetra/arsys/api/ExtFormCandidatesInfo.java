/*
 * Holds a vendor name and a table name, read from a nested server variant array.
 * buildGLESCResponse walks v[4] element by element and wraps each element into a fresh array at
 * index 4. createInstance creates the object through ARTypeMgr and passes that array to
 * fromVariant, which takes both names from element 1 of the nested array. equals, hashCode and
 * toString use both names.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ExtFormCandidatesInfo implements Cloneable, Serializable {
    private static final long serialVersionUID = 6444581431861658961L;
	private String vendorName;
	private String tableName;

	public ExtFormCandidatesInfo() {
	}
	
	public ExtFormCandidatesInfo(String vendorName, String tableName) {
		this.vendorName = vendorName;
		this.tableName = tableName;
	}
	
	public final String getTableName() {
		return this.tableName;
	}
	
	public final String getVendorName() {
		return this.vendorName;
	}

	void fromVariant(Object [] v, ARServerUser context)
	{
		if (v == null) {
			return;
		}
		// Index 4 holds a nested array whose element 1 is itself an array with the vendor name at
		// 0 and the table name at 1; for example vt = {x, {"V", "T"}} gives vendorName "V" and
		// tableName "T".
		int idx = 4;
											// struct id is at v[0]
		Object [] vt = (Object [])(ARTypeMgr.GetAt(v, idx++));
		Object[] formInfo = (Object[])vt[1];
		vendorName = (String)formInfo[0];
		tableName = (String)formInfo[1];
		
		return;
	}
	
	static ExtFormCandidatesInfo createInstance(Object[] v, ARServerUser context) {
		if (v == null) {
			return null;
		}
		
		ExtFormCandidatesInfo info = ARTypeMgr.getInstance().NewObject(ExtFormCandidatesInfo.class, context);
		// A null v[0] leaves both names null.
		if (v[0] != null) {
			info.fromVariant(v, context);
		}

		return info;
	}
	
	static List<ExtFormCandidatesInfo> buildGLESCResponse(Object[] v, ARServerUser context) {
		List<ExtFormCandidatesInfo> efcList = new ArrayList<ExtFormCandidatesInfo>();
		// A null v[4] yields an empty list. The lengths of v[5] and v[6] must match, checked
		// only when assertions are enabled.
		int size = (v[4] != null) ? ARTypeMgr.GetArrayLength(v[4]) : 0;
		
		assert size == ARTypeMgr.GetArrayLength(v[5]);
		assert size == ARTypeMgr.GetArrayLength(v[6]);
		
		for (int i = 0; i < size; ++i) {
			
			// The Integer 0 at index 0 makes createInstance call fromVariant; of the two copied
			// columns, only the one at index 4, taken from column i of v[4], is read there.
			ExtFormCandidatesInfo efc = createInstance(new Object[]  {
					Integer.valueOf(0),
					null,
					context,
					null,
					ARTypeMgr.GetAt(v, new int[] {4, i}), // formInfoList
					ARTypeMgr.GetAt(v, new int[] {5, i})  // fieldInfoList
				}, 
				context);
			
			efcList.add(efc);
		}
		
		return efcList;
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
				.append("Vendor Name", this.vendorName)
				.append("Table Name", this.tableName)
				.toString();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).
				append(this.vendorName).
				append(this.tableName).toHashCode();
	}

	public boolean equals(Object other) {
		if (!(other instanceof ExtFormCandidatesInfo)) {
			return false;
		}
		if (this == other) {
			return true;
		}

		ExtFormCandidatesInfo rhs = (ExtFormCandidatesInfo) other;

		return new EqualsBuilder()
				.append(this.vendorName, rhs.vendorName)
				.append(this.tableName, rhs.tableName)
				.isEquals();
	}

	/**
	 * Both fields are Strings, so the shallow copy from super.clone shares them.
	 */
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

}
