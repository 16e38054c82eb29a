/*
 * Holds one view of a form and converts it to and from the positional Object[] variant, on top of
 * ObjectBase's common slots. The setters for locale, VUI type and display properties also mark
 * their property in the inherited change flags, while form and VUI id are plain fields that
 * together make the ViewKey. toVariant fills the array built by the superclass, and fromVariant
 * lets the superclass read its slots first.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * A view (VUI) of a form. Variant: ObjectBase's slots 0-4, then 5 form, 6 VUI id, 7 locale,
 * 8 VUI type, 9 display properties, 10 change mask.
 */
public class View extends ObjectBase {
    private static final long serialVersionUID = 6045297810735926458L;

    /**
     * These are property indexes for the change flags and getPropertyValue, not variant slots:
     * locale is property 5 but slot 7, VUI type 6 but slot 8, display properties 7 but slot 9;
     * PROPERTY_COUNT also sizes ViewCriteria.
     */
    static final int LOCALE_INDEX = 5;
    static final int VUI_TYPE_INDEX = 6;
    static final int DISPLAY_PROPERTIES_INDEX = 7;
    static final int PROPERTY_COUNT = 8;

    /**
     * Form and VUI id have no property index, so their setters set no change flag.
     */
    private String m_form;
    private int m_vuiId;
    private String m_locale;
    private int m_vuiType;
    private ViewDisplayPropertyMap m_displayProperties;

    public View() {
        super(PROPERTY_COUNT);
    }

    public String getForm() {
        return m_form;
    }

    public void setForm(String form) {
        m_form = form;
    }

    public int getVUIId() {
        return m_vuiId;
    }

    public void setVUIId(int vuiId) {
        m_vuiId = vuiId;
    }

    public String getLocale() {
        return m_locale;
    }

    public void setLocale(String locale) {
        m_locale = locale;
        m_changeFlags.setParameter(LOCALE_INDEX, true);
    }

    public int getVUIType() {
        return m_vuiType;
    }

    public void setVUIType(int vuiType) {
        m_vuiType = vuiType;
        m_changeFlags.setParameter(VUI_TYPE_INDEX, true);
    }

    public ViewDisplayPropertyMap getDisplayProperties() {
        return m_displayProperties;
    }

    public void setDisplayProperties(ViewDisplayPropertyMap displayProperties) {
        m_displayProperties = displayProperties;
        m_changeFlags.setParameter(DISPLAY_PROPERTIES_INDEX, true);
    }

    public ViewKey getKey() {
        return new ViewKey(m_form, m_vuiId);
    }

    /**
     * Answers properties 5 to 7 here and hands every other index to the superclass; index 6, for
     * example, gives the VUI type boxed as an Integer.
     */
    Object getPropertyValue(int index) {
        switch (index) {
        case LOCALE_INDEX:
            return m_locale;
        case VUI_TYPE_INDEX:
            return Integer.valueOf(m_vuiType);
        case DISPLAY_PROPERTIES_INDEX:
            return m_displayProperties;
        default:
            return super.getPropertyValue(index);
        }
    }

    /**
     * Eleven slots, 0 to 10, of which this class writes 5 to 9.
     */
    int variantLength() {
        return 11;
    }

    Object toVariant(ARServerUser context) {
        // The superclass array must have at least ten slots, or the writes below throw
        // ArrayIndexOutOfBoundsException; slots 0 to 4 and 10 keep what the superclass put there.
        Object[] v = (Object[]) super.toVariant(context);
        v[5] = m_form;
        v[6] = Integer.valueOf(m_vuiId);
        v[7] = m_locale;
        v[8] = Integer.valueOf(m_vuiType);
        // The display map is converted through ARTypeMgr rather than stored as the object itself.
        v[9] = ARTypeMgr.getInstance().ObjectToVariant(m_displayProperties, context);
        return v;
    }

    void fromVariant(Object[] v, ARServerUser context) {
        // A null variant leaves every field as it was.
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        // Slots are read by direct index, so an array shorter than ten throws before all fields
        // are set.
        m_form = ConversionUtil.getStringValue(v[5]);
        m_vuiId = ConversionUtil.getIntValue(v[6]);
        m_locale = ConversionUtil.getStringValue(v[7]);
        m_vuiType = ConversionUtil.getIntValue(v[8]);
        m_displayProperties = ARTypeMgr.getInstance().ObjectFromVariant(ViewDisplayPropertyMap.class, v[9], context);
    }

    public Object clone() throws CloneNotSupportedException {
        View copy = (View) super.clone();
        // The display map is cloned so that changes to the copy's map do not reach the original;
        // the strings are immutable and can be shared.
        if (m_displayProperties != null) {
            copy.m_displayProperties = (ViewDisplayPropertyMap) m_displayProperties.clone();
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof View)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        View rhs = (View) obj;
        // Equal only when the superclass finds them equal and all five own fields match; hashCode
        // mixes the same fields, so equal views hash alike.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_form, rhs.m_form)
                .append(m_vuiId, rhs.m_vuiId).append(m_locale, rhs.m_locale).append(m_vuiType, rhs.m_vuiType)
                .append(m_displayProperties, rhs.m_displayProperties).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_form).append(m_vuiId)
                .append(m_locale).append(m_vuiType).append(m_displayProperties).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Form", m_form).append("VUI Id", m_vuiId).append("Locale", m_locale)
                .append("VUI Type", m_vuiType).append("Display Properties", m_displayProperties).toString();
    }
}
