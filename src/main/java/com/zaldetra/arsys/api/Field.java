/*
 * Models one form field: its key of form name and field id, data type, options, default value,
 * limit, per-view display properties and mapping. Setters for tracked properties raise the
 * matching change flag inherited from ObjectBase, and getPropertyValue serves those same indices.
 * Form and data type have no property index and set no flag. toVariant and fromVariant extend
 * ObjectBase's slots 0-4 with slots 5-13, and createInstance reads the data type slot to choose
 * between Field and SelectionField before filling the object.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A field of a form. Variant: ObjectBase's slots 0-4, then 5 form, 6 field id, 7 data type,
 * 8 field option, 9 create mode, 10 default value, 11 field limit, 12 display instance,
 * 13 field mapping; a subclass' own slots follow from 14; the last slot is the change mask.
 * An ENUM field comes back as a {@link SelectionField}.
 */
public class Field extends ObjectBase {
    private static final long serialVersionUID = -6392315016187526549L;

    /**
     * These are property indices, not variant slots. The slot is index + 1 for the field id (5 to
     * 6) and index + 2 for the rest; for example field option, index 6, sits in slot 8. This is
     * because form and data type take slots 5 and 7 without having an index.
     */
    static final int FIELD_ID_INDEX = 5;
    static final int FIELD_OPTION_INDEX = 6;
    static final int CREATE_MODE_INDEX = 7;
    static final int DEFAULT_VALUE_INDEX = 8;
    static final int FIELD_LIMIT_INDEX = 9;
    static final int DISPLAY_INSTANCE_INDEX = 10;
    static final int FIELD_MAP_INDEX = 11;
    static final int PROPERTY_COUNT = 12;
    /** Slots of a Field variant before a subclass' own slots and the mask. */
    static final int FIELD_VARIANT_SLOTS = 14;

    private String m_form;
    private int m_fieldId;
    private int m_dataType;
    private int m_fieldOption;
    private int m_createMode;
    private Value m_defaultValue;
    private FieldLimit m_fieldLimit;
    private DisplayInstanceMap m_displayInstance;
    private FieldMapping m_fieldMap;

    /**
     * Tracks 12 properties, indices 0 to 11, the last of which is the field mapping.
     */
    public Field() {
        super(PROPERTY_COUNT);
    }

    /** For subclasses that track more properties. */
    protected Field(int propertyCount) {
        super(propertyCount);
    }

    public String getForm() {
        return m_form;
    }

    /**
     * Sets no change flag, unlike the setters of indexed properties.
     */
    public void setForm(String form) {
        m_form = form;
    }

    public int getFieldID() {
        return m_fieldId;
    }

    public void setFieldID(int fieldId) {
        m_fieldId = fieldId;
        m_changeFlags.setParameter(FIELD_ID_INDEX, true);
    }

    /** The {@link DataType} code. */
    public int getDataType() {
        return m_dataType;
    }

    public void setDataType(int dataType) {
        // Also sets no change flag; toVariant writes the data type to slot 7 in every case.
        m_dataType = dataType;
    }

    public int getFieldOption() {
        return m_fieldOption;
    }

    public void setFieldOption(int fieldOption) {
        m_fieldOption = fieldOption;
        m_changeFlags.setParameter(FIELD_OPTION_INDEX, true);
    }

    public int getCreateMode() {
        return m_createMode;
    }

    public void setCreateMode(int createMode) {
        m_createMode = createMode;
        m_changeFlags.setParameter(CREATE_MODE_INDEX, true);
    }

    public Value getDefaultValue() {
        return m_defaultValue;
    }

    /**
     * Marks property 8, the default value, as changed even when null is set.
     */
    public void setDefaultValue(Value defaultValue) {
        m_defaultValue = defaultValue;
        m_changeFlags.setParameter(DEFAULT_VALUE_INDEX, true);
    }

    public FieldLimit getFieldLimit() {
        return m_fieldLimit;
    }

    public void setFieldLimit(FieldLimit fieldLimit) {
        m_fieldLimit = fieldLimit;
        m_changeFlags.setParameter(FIELD_LIMIT_INDEX, true);
    }

    public DisplayInstanceMap getDisplayInstance() {
        return m_displayInstance;
    }

    public void setDisplayInstance(DisplayInstanceMap displayInstance) {
        m_displayInstance = displayInstance;
        m_changeFlags.setParameter(DISPLAY_INSTANCE_INDEX, true);
    }

    public FieldMapping getFieldMap() {
        return m_fieldMap;
    }

    public void setFieldMap(FieldMapping fieldMap) {
        m_fieldMap = fieldMap;
        m_changeFlags.setParameter(FIELD_MAP_INDEX, true);
    }

    /**
     * Builds a new FieldKey on each call from the current form and field id.
     */
    public FieldKey getKey() {
        return new FieldKey(m_form, m_fieldId);
    }

    /** Sets form and field id, as a create returns them; no change flag. */
    public void setKey(FieldKey key) {
        // Leaves the field id's change flag untouched, unlike setFieldID.
        m_form = key.getFormName();
        m_fieldId = key.getFieldID();
    }

    /**
     * Form and data type cannot be reached here; indices below 5 and any other unlisted index go
     * to ObjectBase.
     */
    Object getPropertyValue(int index) {
        switch (index) {
        case FIELD_ID_INDEX:
            return Integer.valueOf(m_fieldId);
        case FIELD_OPTION_INDEX:
            return Integer.valueOf(m_fieldOption);
        case CREATE_MODE_INDEX:
            return Integer.valueOf(m_createMode);
        case DEFAULT_VALUE_INDEX:
            return m_defaultValue;
        case FIELD_LIMIT_INDEX:
            return m_fieldLimit;
        case DISPLAY_INSTANCE_INDEX:
            return m_displayInstance;
        case FIELD_MAP_INDEX:
            return m_fieldMap;
        default:
            return super.getPropertyValue(index);
        }
    }

    int variantLength() {
        // Returns 15: the 14 Field slots plus the change mask slot after them.
        return FIELD_VARIANT_SLOTS + 1;
    }

    Object toVariant(ARServerUser context) {
        // Writes into the array that ObjectBase built, which needs at least 14 slots; otherwise
        // the writes below throw ArrayIndexOutOfBoundsException.
        Object[] v = (Object[]) super.toVariant(context);
        ARTypeMgr mgr = ARTypeMgr.getInstance();
        v[5] = m_form;
        v[6] = Integer.valueOf(m_fieldId);
        v[7] = Integer.valueOf(m_dataType);
        v[8] = Integer.valueOf(m_fieldOption);
        v[9] = Integer.valueOf(m_createMode);
        // The object members are converted through ARTypeMgr, and their slot order must match the
        // reads in fromVariant.
        v[10] = mgr.ObjectToVariant(m_defaultValue, context);
        v[11] = mgr.ObjectToVariant(m_fieldLimit, context);
        v[12] = mgr.ObjectToVariant(m_displayInstance, context);
        v[13] = mgr.ObjectToVariant(m_fieldMap, context);
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        // A null variant leaves the field as it was.
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        ARTypeMgr mgr = ARTypeMgr.getInstance();
        // Slots are indexed directly, so a variant shorter than 14 slots throws
        // ArrayIndexOutOfBoundsException.
        m_form = ConversionUtil.getStringValue(v[5]);
        m_fieldId = ConversionUtil.getIntValue(v[6]);
        m_dataType = ConversionUtil.getIntValue(v[7]);
        m_fieldOption = ConversionUtil.getIntValue(v[8]);
        m_createMode = ConversionUtil.getIntValue(v[9]);
        m_defaultValue = mgr.ObjectFromVariant(Value.class, v[10], context);
        m_fieldLimit = mgr.ObjectFromVariant(FieldLimit.class, v[11], context);
        m_displayInstance = mgr.ObjectFromVariant(DisplayInstanceMap.class, v[12], context);
        m_fieldMap = mgr.ObjectFromVariant(FieldMapping.class, v[13], context);
    }

    static Field createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // The data type is read before construction to pick the class: a value equal to
        // DataType.ENUM.toInt() creates a SelectionField, and any other value a plain Field. Both
        // are then filled by the same fromVariant call.
        boolean selection = ConversionUtil.getIntValue(v[7]) == DataType.ENUM.toInt();
        Class<? extends Field> clazz = selection ? SelectionField.class : Field.class;
        Field field = ARTypeMgr.getInstance().NewObject(clazz, context);
        field.fromVariant(v, context);
        return field;
    }

    /**
     * Deep-copies the four object members when they are set; the form is an immutable String and
     * the rest are ints.
     */
    public Object clone() throws CloneNotSupportedException {
        Field copy = (Field) super.clone();
        if (m_defaultValue != null) {
            copy.m_defaultValue = (Value) m_defaultValue.clone();
        }
        if (m_fieldLimit != null) {
            copy.m_fieldLimit = (FieldLimit) m_fieldLimit.clone();
        }
        if (m_displayInstance != null) {
            // TreeMap.clone is shallow, so the copy gets a new view map whose DisplayPropertyMap
            // entries are shared with the original.
            copy.m_displayInstance = (DisplayInstanceMap) m_displayInstance.clone();
        }
        if (m_fieldMap != null) {
            copy.m_fieldMap = (FieldMapping) m_fieldMap.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Field)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Field rhs = (Field) obj;
        // Equality covers all nine Field members plus ObjectBase's.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_form, rhs.m_form)
                .append(m_fieldId, rhs.m_fieldId).append(m_dataType, rhs.m_dataType)
                .append(m_fieldOption, rhs.m_fieldOption).append(m_createMode, rhs.m_createMode)
                .append(m_defaultValue, rhs.m_defaultValue).append(m_fieldLimit, rhs.m_fieldLimit)
                .append(m_displayInstance, rhs.m_displayInstance).append(m_fieldMap, rhs.m_fieldMap).isEquals();
    }

    public int hashCode() {
        // Hashes the same members that equals compares, which keeps the two consistent.
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_form).append(m_fieldId)
                .append(m_dataType).append(m_fieldOption).append(m_createMode).append(m_defaultValue)
                .append(m_fieldLimit).append(m_displayInstance).append(m_fieldMap).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Form", m_form).append("Field Id", m_fieldId).append("Data Type", m_dataType)
                .append("Field Option", m_fieldOption).append("Create Mode", m_createMode)
                .append("Default Value", m_defaultValue).append("Field Limit", m_fieldLimit)
                .append("Display Instance", m_displayInstance).append("Field Map", m_fieldMap).toString();
    }
}
