package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One item of a character menu: a label with the value it puts into the field, and the items of
 * its submenu, if any.
 * <p>
 * Variant: { label, value, submenu items (null when there is no submenu) }.
 */
public class MenuItem implements Cloneable, Serializable {
    private static final long serialVersionUID = -6021473694541628418L;

    private String m_label;
    private String m_value;
    private List<MenuItem> m_subMenu;

    MenuItem() {
    }

    public MenuItem(String label, String value) {
        m_label = label;
        m_value = value;
    }

    public MenuItem(String label, List<MenuItem> subMenu) {
        m_label = label;
        m_subMenu = subMenu;
    }

    public String getLabel() {
        return m_label;
    }

    public String getValue() {
        return m_value;
    }

    public List<MenuItem> getSubMenu() {
        return m_subMenu;
    }

    /** Appends item to the submenu, which it starts when this item has none. */
    public void setSubMenu(MenuItem item) {
        if (m_subMenu == null) {
            m_subMenu = new ArrayList<MenuItem>();
        }
        m_subMenu.add(item);
    }

    /**
     * Reads a character menu string: one item per line, each leading tab one level deeper, the
     * text {@code label\value} or just {@code label}. A line followed by deeper lines opens the
     * submenu they form; any other line without a value takes its label as value. A line more than
     * one level deeper than the one before it counts as one level deeper. Blank lines are skipped.
     *
     * @return the items of the top level; empty for a null or blank string
     */
    public static List<MenuItem> decode(String menu) {
        List<MenuItem> top = new ArrayList<MenuItem>();
        if (menu == null) {
            return top;
        }
        // open[d] is the last item read at depth d; implicit[d] tells whether its value is its label
        List<MenuItem> open = new ArrayList<MenuItem>();
        List<Boolean> implicit = new ArrayList<Boolean>();
        for (String line : menu.split("\r?\n")) {
            int depth = 0;
            while (depth < line.length() && line.charAt(depth) == '\t') {
                depth++;
            }
            String text = line.substring(depth);
            if (text.trim().length() == 0) {
                continue;
            }
            depth = Math.min(depth, open.size());
            int sep = text.indexOf('\\');
            MenuItem item = sep < 0 ? new MenuItem(text, text) : new MenuItem(text.substring(0, sep), text.substring(sep + 1));
            if (depth == 0) {
                top.add(item);
            } else {
                MenuItem parent = open.get(depth - 1);
                if (implicit.get(depth - 1)) {
                    // the parent turned out to open a submenu: it has no value of its own
                    parent.m_value = null;
                }
                parent.setSubMenu(item);
            }
            while (open.size() > depth) {
                open.remove(open.size() - 1);
                implicit.remove(implicit.size() - 1);
            }
            open.add(item);
            implicit.add(sep < 0);
        }
        return top;
    }

    Object toVariant(ARServerUser context) {
        Object[] sub = null;
        if (m_subMenu != null) {
            sub = new Object[m_subMenu.size()];
            for (int i = 0; i < sub.length; i++) {
                sub[i] = m_subMenu.get(i).toVariant(context);
            }
        }
        return new Object[] { m_label, m_value, sub };
    }

    static MenuItem createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        MenuItem item = ARTypeMgr.getInstance().NewObject(MenuItem.class, context);
        item.m_label = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 0));
        item.m_value = ConversionUtil.getStringValue(ARTypeMgr.GetAt(v, 1));
        Object[] sub = (Object[]) ARTypeMgr.GetAt(v, 2);
        if (sub != null) {
            item.m_subMenu = new ArrayList<MenuItem>(sub.length);
            for (Object s : sub) {
                item.m_subMenu.add(createInstance((Object[]) s, context));
            }
        }
        return item;
    }

    public Object clone() throws CloneNotSupportedException {
        MenuItem copy = (MenuItem) super.clone();
        if (m_subMenu != null) {
            copy.m_subMenu = new ArrayList<MenuItem>(m_subMenu.size());
            for (MenuItem m : m_subMenu) {
                copy.m_subMenu.add((MenuItem) m.clone());
            }
        }
        return copy;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof MenuItem)) {
            return false;
        }
        MenuItem rhs = (MenuItem) obj;
        return new EqualsBuilder().append(m_label, rhs.m_label).append(m_value, rhs.m_value)
                .append(m_subMenu, rhs.m_subMenu).isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(m_label).append(m_value).append(m_subMenu).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).append("Label", m_label)
                .append("Value", m_value).append("Sub Menu", m_subMenu).toString();
    }
}
