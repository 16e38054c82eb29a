/*
 * Models a form for transfer to and from the server. It adds a form type, entry list fields, a
 * sort list and a default view to the properties kept by ObjectBase. Each setter marks its
 * property index in the change flags. toVariant builds a flat array whose layout depends on the
 * current operation, and fromVariant reads the full layout back by fixed positions. createInstance
 * checks the form type nested in slot 4 to choose between Form and ViewForm before filling the
 * object.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * A form. Variant: 0 name, 1 new name, 2 owner, 3 help text, 4 form type {Integer type, type
 * struct}, 5 properties, 6 entry list fields, 7 sort list, 8 default view, 9 change mask. A create
 * ("ARCreateSchema") sends no new name, so from the owner on every slot is one lower. Type 3 comes
 * back as a {@link ViewForm}, whose struct is {table name, key field}.
 */
public class Form extends ObjectBase {
    private static final long serialVersionUID = -1590226963566232582L;

    public static final int REGULAR = 1;
    public static final int JOIN = 2;
    public static final int VIEW = 3;
    public static final int VENDOR = 4;
    public static final int DISPLAY_ONLY = 5;

    /**
     * These are property indices, used for the change flags and by getPropertyValue; they are not
     * variant slots. PROPERTY_COUNT is one more than the highest index used here.
     */
    static final int ENTRY_LIST_FIELDS_INDEX = 5;
    static final int SORT_LIST_INDEX = 6;
    static final int DEFAULT_VUI_INDEX = 7;
    static final int FORM_TYPE_INDEX = 8;
    static final int PROPERTY_COUNT = 9;

    private int m_formType;
    private List<EntryListFieldInfo> m_entryListFields;
    private List<SortInfo> m_sortList;
    private String m_defaultVUI;

    public Form() {
        super(PROPERTY_COUNT);
        // ViewForm also runs this constructor, so the instanceof check lets a view start as VIEW
        // while a plain Form starts as REGULAR.
        m_formType = this instanceof ViewForm ? VIEW : REGULAR;
    }

    /** One of REGULAR, JOIN, VIEW, VENDOR, DISPLAY_ONLY. */
    public int getFormType() {
        return m_formType;
    }

    public void setFormType(int formType) {
        m_formType = formType;
        // The flag set here feeds the change mask that toVariant sends as its last slot.
        m_changeFlags.setParameter(FORM_TYPE_INDEX, true);
    }

    public List<EntryListFieldInfo> getEntryListFields() {
        return m_entryListFields;
    }

    public void setEntryListFields(List<EntryListFieldInfo> entryListFields) {
        m_entryListFields = entryListFields;
        m_changeFlags.setParameter(ENTRY_LIST_FIELDS_INDEX, true);
    }

    public List<SortInfo> getSortList() {
        return m_sortList;
    }

    public void setSortList(List<SortInfo> sortList) {
        m_sortList = sortList;
        m_changeFlags.setParameter(SORT_LIST_INDEX, true);
    }

    public String getDefaultVUI() {
        return m_defaultVUI;
    }

    public void setDefaultVUI(String defaultVUI) {
        m_defaultVUI = defaultVUI;
        m_changeFlags.setParameter(DEFAULT_VUI_INDEX, true);
    }

    /**
     * Indices owned by this class are answered here; any other index falls through to ObjectBase.
     */
    Object getPropertyValue(int index) {
        switch (index) {
        case ENTRY_LIST_FIELDS_INDEX:
            return m_entryListFields;
        case SORT_LIST_INDEX:
            return m_sortList;
        case DEFAULT_VUI_INDEX:
            return m_defaultVUI;
        case FORM_TYPE_INDEX:
            return Integer.valueOf(m_formType);
        default:
            return super.getPropertyValue(index);
        }
    }

    int variantLength() {
        return PROPERTY_COUNT + 1;
    }

    Object toVariant(ARServerUser context) {
        ARTypeMgr mgr = ARTypeMgr.getInstance();
        // variantLength only sets the initial capacity; the length of the returned array depends
        // on how many values are added.
        List<Object> v = new ArrayList<Object>(variantLength());
        v.add(m_name);
        // A create leaves out the new-name slot, so the array has 9 entries instead of 10 and the
        // owner moves from slot 2 to slot 1. With no context, the new name is always included.
        if (context == null || !"ARCreateSchema".equals(context.getCurrentOp())) {
            v.add(m_newName);
        }
        v.add(m_owner);
        v.add(m_helpText);
        // The form type is sent as a {type, null} pair, with the struct slot left null.
        v.add(new Object[] { Integer.valueOf(m_formType), null });
        v.add(mgr.ObjectToVariant(m_properties, context));
        v.add(mgr.ObjectListToVariant(m_entryListFields, context));
        v.add(mgr.ObjectListToVariant(m_sortList, context));
        v.add(m_defaultVUI);
        // The result of toMask is narrowed to int before it goes into the array.
        v.add(Integer.valueOf((int) m_changeFlags.toMask()));
        return v.toArray();
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        ARTypeMgr mgr = ARTypeMgr.getInstance();
        m_name = ConversionUtil.getStringValue(v[0]);
        // These reads assume the full 10-slot layout, with the new name in slot 1. The change mask
        // in slot 9 is not read.
        m_newName = ConversionUtil.getStringValue(v[1]);
        m_owner = ConversionUtil.getStringValue(v[2]);
        m_helpText = ConversionUtil.getStringValue(v[3]);
        // GetAt with the path {4, 0} reaches into the type pair in slot 4 and takes its type code.
        m_formType = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, new int[] { 4, 0 }));
        m_properties = mgr.ObjectFromVariant(ObjectPropertyMap.class, v[5], context);
        m_entryListFields = mgr.ObjectListFromVariant(EntryListFieldInfo.class, v[6], context);
        m_sortList = mgr.ObjectListFromVariant(SortInfo.class, v[7], context);
        m_defaultVUI = ConversionUtil.getStringValue(v[8]);
    }

    static Form createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        // For example, a variant whose slot 4 is {3, struct} yields a ViewForm, while {1, null} or
        // {2, null} yields a plain Form.
        boolean view = ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, new int[] { 4, 0 })) == VIEW;
        Class<? extends Form> clazz = view ? ViewForm.class : Form.class;
        Form form = ARTypeMgr.getInstance().NewObject(clazz, context);
        form.fromVariant(v, context);
        return form;
    }

    public Object clone() throws CloneNotSupportedException {
        // super.clone copies references, so both lists are rebuilt here. The copy can then add or
        // remove entries on its own, but the elements themselves are still shared with the
        // original.
        Form copy = (Form) super.clone();
        if (m_entryListFields != null) {
            copy.m_entryListFields = new ArrayList<EntryListFieldInfo>(m_entryListFields);
        }
        if (m_sortList != null) {
            copy.m_sortList = new ArrayList<SortInfo>(m_sortList);
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof Form)) {
            return false;
        }
        if (this == obj) {
            return true;
        }
        Form rhs = (Form) obj;
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_formType, rhs.m_formType)
                .append(m_entryListFields, rhs.m_entryListFields).append(m_sortList, rhs.m_sortList)
                .append(m_defaultVUI, rhs.m_defaultVUI).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_formType)
                .append(m_entryListFields).append(m_sortList).append(m_defaultVUI).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Form Type", m_formType).append("Entry List Fields", m_entryListFields)
                .append("Sort List", m_sortList).append("Default VUI", m_defaultVUI).toString();
    }
}
