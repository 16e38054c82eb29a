package com.zaldetra.arsys.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The entries of a diary field. Encoded form: per entry "seconds\u0004user\u0004text" followed
 * by \u0003; neither separator may occur in a user or a text.
 */
public class DiaryListValue extends ArrayList<DiaryItem> implements Cloneable, Serializable {
    private static final long serialVersionUID = -5850307474217591163L;

    static final String ITEM_SEP = "\u0003";
    static final String PART_SEP = "\u0004";

    /** Parses an encoded diary; null or "" gives an empty list; a malformed entry gives 341. */
    public static DiaryListValue decode(String encoded) throws ARException {
        DiaryListValue list = new DiaryListValue();
        if (encoded == null || encoded.length() == 0) {
            return list;
        }
        if (!encoded.endsWith(ITEM_SEP)) {
            throw new ARException(2, 341, encoded);
        }
        for (String item : encoded.substring(0, encoded.length() - 1).split(ITEM_SEP, -1)) {
            String[] parts = item.split(PART_SEP, -1);
            if (parts.length != 3) {
                throw new ARException(2, 341, encoded);
            }
            try {
                list.add(new DiaryItem(parts[1], new Timestamp(Long.parseLong(parts[0])), parts[2]));
            } catch (NumberFormatException e) {
                throw new ARException(2, 341, encoded);
            }
        }
        return list;
    }

    public String encode() {
        StringBuilder sb = new StringBuilder();
        for (DiaryItem item : this) {
            sb.append(item.getTimestamp().getValue()).append(PART_SEP).append(item.getUser()).append(PART_SEP)
                    .append(item.getText()).append(ITEM_SEP);
        }
        return sb.toString();
    }
}
