/*
 * A menu whose items are held in the object itself as a list of MenuItem. It is sent as the
 * list-type definition { TYPE_LIST, item variants } in the Menu definition slot. setContent marks
 * the definition as changed, and definitionToVariant and fromVariant convert the list in each
 * direction through MenuItem. clone, equals, hashCode and toString extend the Menu base with the
 * list.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu whose items are part of its definition.
 */
public class ListMenu extends Menu implements Cloneable, Serializable {
    private static final long serialVersionUID = 3394913706937911208L;

    private List<MenuItem> m_content;

    public ListMenu() {
    }

    public List<MenuItem> getContent() {
        return m_content;
    }

    /**
     * The list is stored by reference, not copied, so later edits the caller makes to it show up
     * in this menu. The flag tells a set to send the definition.
     */
    public void setContent(List<MenuItem> content) {
        m_content = content;
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }

    Object[] definitionToVariant(ARServerUser context) {
        // A null list becomes a null items slot rather than an empty array, so null and empty
        // content stay distinct in the variant. Menu.getPropertyValue hashes this array to detect
        // definition changes.
        Object[] items = null;
        if (m_content != null) {
            items = new Object[m_content.size()];
            for (int i = 0; i < items.length; i++) {
                items[i] = m_content.get(i).toVariant(context);
            }
        }
        return new Object[] { Integer.valueOf(TYPE_LIST), items };
    }

    void fromVariant(Object[] v, ARServerUser context) {
        if (v == null) {
            return;
        }
        super.fromVariant(v, context);
        // Reads slot 1 of the definition struct at DEFINITION_SLOT. Slot 0 there holds the menu
        // type, which Menu.createInstance uses to pick this class.
        Object[] items = (Object[]) ARTypeMgr.GetAt(v, new int[] { DEFINITION_SLOT, 1 });
        // The field is cleared first, so a missing items array leaves the menu with null content
        // instead of the list it held before.
        m_content = null;
        if (items != null) {
            m_content = new ArrayList<MenuItem>(items.length);
            for (Object item : items) {
                m_content.add(MenuItem.createInstance((Object[]) item, context));
            }
        }
    }

    public Object clone() throws CloneNotSupportedException {
        // Deep copy: the list and every item are cloned, so changing the copy's items leaves the
        // original untouched.
        ListMenu copy = (ListMenu) super.clone();
        if (m_content != null) {
            copy.m_content = new ArrayList<MenuItem>(m_content.size());
            for (MenuItem m : m_content) {
                copy.m_content.add((MenuItem) m.clone());
            }
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ListMenu)) {
            return false;
        }
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_content, ((ListMenu) obj).m_content)
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_content).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Content", m_content).toString();
    }
}
