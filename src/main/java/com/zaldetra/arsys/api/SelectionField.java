package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A field of type ENUM: its items by name, the value of an item being its position (from 0).
 * Every view shows the items by these names. Variant: Field's, with the item names in slot 14.
 */
public class SelectionField extends Field {
	private static final long serialVersionUID = 2711396409531713829L;

	static final int ENUM_ITEMS_INDEX = PROPERTY_COUNT;

	private List<String> m_enumItems;

	public SelectionField() {
		super(PROPERTY_COUNT + 1);
		setDataType(DataType.ENUM.toInt());
	}

	public List<String> getEnumItems() {
		return m_enumItems;
	}

	public void setEnumItems(List<String> enumItems) {
		m_enumItems = enumItems;
		m_changeFlags.setParameter(ENUM_ITEMS_INDEX, true);
	}

	/**
	 * The value (as text) of the item named alias in view vuiId, or null if there is none.
	 */
	public String getEnumValueFromAlias(int vuiId, String alias) {
		int i = m_enumItems == null ? -1 : m_enumItems.indexOf(alias);
		return i < 0 ? null : String.valueOf(i);
	}

	/**
	 * The name of the item with value enumValue in view vuiId, or null if there is none.
	 */
	public String getEnumAliasFromValue(int vuiId, int enumValue) {
		return m_enumItems == null || enumValue < 0 || enumValue >= m_enumItems.size() ? null : m_enumItems.get(enumValue);
	}

	Object getPropertyValue(int index) {
		return index == ENUM_ITEMS_INDEX ? m_enumItems : super.getPropertyValue(index);
	}

	int variantLength() {
		return FIELD_VARIANT_SLOTS + 2;
	}

	Object toVariant(ARServerUser context) {
		Object[] v = (Object[]) super.toVariant(context);
		v[FIELD_VARIANT_SLOTS] = m_enumItems == null ? null : m_enumItems.toArray();
		return v;
	}

	void fromVariant(Object[] v, ARServerUser context) {
		if (v == null) {
			return;
		}
		super.fromVariant(v, context);
		m_enumItems = v.length > FIELD_VARIANT_SLOTS + 1
				? ARTypeMgr.getInstance().ObjectListFromVariant(String.class, v[FIELD_VARIANT_SLOTS], context)
				: null;
	}

	public Object clone() throws CloneNotSupportedException {
		SelectionField copy = (SelectionField) super.clone();
		if (m_enumItems != null) {
			copy.m_enumItems = new ArrayList<String>(m_enumItems);
		}
		return copy;
	}

	public boolean equals(Object obj) {
		if (!(obj instanceof SelectionField)) {
			return false;
		}
		return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_enumItems, ((SelectionField) obj).m_enumItems)
				.isEquals();
	}

	public int hashCode() {
		return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_enumItems).toHashCode();
	}

	public String toString() {
		return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
				.append("Enum Items", m_enumItems).toString();
	}
}
