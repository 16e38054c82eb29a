package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Base of the character menus. A menu's definition says where its items come from.
 * <p>
 * Variant slot after the common ones: 5 definition { menu type, type's struct }; type 1 a list
 * menu (struct: its items), type 2 an {@link SqlMenu} (struct: server, SQL command, label
 * indexes, value index). Change flag 9 marks a changed definition; 5 to 8 are not used by menus.
 */
public abstract class Menu extends ObjectBase {
    private static final long serialVersionUID = -1580958779836521208L;

    static final int DEFINITION_SLOT = 5;
    static final int DEFINITION_INDEX = 9;
    static final int PROPERTY_COUNT = 10;
    static final int TYPE_LIST = 1;
    static final int TYPE_SQL = 2;

    protected Menu() {
        super(PROPERTY_COUNT);
    }

    /**
     * The items of a menu that holds them itself. Menus whose items the server computes hold
     * none and return null; {@link ARServerUser#expandMenu(Menu)} gets theirs.
     */
    public List<MenuItem> getContent() {
        return null;
    }

    /** The definition variant { type, struct }. */
    Object[] definitionToVariant(ARServerUser context) {
        if (!(this instanceof SqlMenu)) {
            return null;
        }
        SqlMenu s = (SqlMenu) this;
        return new Object[] { Integer.valueOf(TYPE_SQL), new Object[] { s.getServer(), s.getSQLCommand(),
                s.getLabelIndex() == null ? null : s.getLabelIndex().toArray(), Integer.valueOf(s.getValueIndex()) } };
    }

    Object getPropertyValue(int index) {
        if (index == DEFINITION_INDEX) {
            return Integer.valueOf(Arrays.deepHashCode(definitionToVariant(null)));
        }
        return super.getPropertyValue(index);
    }

    int variantLength() {
        return DEFINITION_SLOT + 2;
    }

    Object toVariant(ARServerUser context) {
        Object[] v = (Object[]) super.toVariant(context);
        v[DEFINITION_SLOT] = definitionToVariant(context);
        return v;
    }

    static Menu createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        Class<? extends Menu> type;
        switch (ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, new int[] { DEFINITION_SLOT, 0 }))) {
        case TYPE_LIST:
            type = ListMenu.class;
            break;
        case TYPE_SQL:
            type = SqlMenu.class;
            break;
        default:
            return null;
        }
        Menu menu = ARTypeMgr.getInstance().NewObject(type, context);
        menu.fromVariant(v, context);
        return menu;
    }
}
