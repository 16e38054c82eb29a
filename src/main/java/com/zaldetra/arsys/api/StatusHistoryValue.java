package com.zaldetra.arsys.api;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Status history value, which is actually a subclass of ArrayList
 * containing items of class StatusHistoryItem.
 * 
 */
public class StatusHistoryValue extends ArrayList<StatusHistoryItem> implements Cloneable, Serializable {
    private static final long serialVersionUID = 2594082708847191622L;

    public static final String  AR_DEFN_STATUS_HISTORYSEP = new String(new char[] { '\u0003' } );
    public static final String  AR_DEFN_STATUS_HISTORYCOMMA = new String(new char[] { '\u0004' } );

    public static StatusHistoryValue decode(String listStr)
    throws ARException {
        StatusHistoryValue statusHistoryValue = new StatusHistoryValue();

        if (listStr != null && listStr.length() > 0) {
            for (String item : listStr.replaceFirst(AR_DEFN_STATUS_HISTORYSEP + "$", "").split(AR_DEFN_STATUS_HISTORYSEP, -1)) {
                String       user;
                long         timestamp;
                
                if (item.length() == 0) {
                    statusHistoryValue.add(null);
                }
                else {
                    String[] parts = item.split(AR_DEFN_STATUS_HISTORYCOMMA);
                    if (parts.length != 2)
                        throw new ARException(2, 340, listStr);

                    timestamp = Long.parseLong(parts[0]);
                    user = parts[1];
                    statusHistoryValue.add(new StatusHistoryItem(user, new Timestamp(timestamp)));
                }
            }
        }
        
        return statusHistoryValue;
    }
        
    public String encode() {
        StringBuilder listStr = new StringBuilder();
        
        for (StatusHistoryItem part : this) {
            if (part != null) {
                listStr.append(new Long(part.getTimestamp().getValue()).toString());
                listStr.append(AR_DEFN_STATUS_HISTORYCOMMA);
                listStr.append(part.getUser());
            }
            
            listStr.append(AR_DEFN_STATUS_HISTORYSEP);
        }        

        return listStr.toString();
    }
    
    public Object clone() {
        StatusHistoryValue result = new StatusHistoryValue();
        
        for (StatusHistoryItem item : this) {
            StatusHistoryItem copy = null;
            try { 
                copy = item == null ? null : (StatusHistoryItem)item.clone();  
            }
            catch (CloneNotSupportedException e) {
                copy = new StatusHistoryItem(item.getUser(), item.getTimestamp());
            }
            result.add(copy);
        }
        
        return result;
    }
}
