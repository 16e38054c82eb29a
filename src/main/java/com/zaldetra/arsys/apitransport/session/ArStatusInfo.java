package com.zaldetra.arsys.apitransport.session;

import com.zaldetra.arsys.api.StatusInfo;

import java.util.ArrayList;

/**
 * The status list of one server reply.
 */
public class ArStatusInfo extends ArrayList<StatusInfo> {
    private static final long serialVersionUID = 4102378713510853311L;

    /** True when an entry has message type 2 or above, an error. */
    public boolean hasError() {
        for (StatusInfo status : this) {
            if (status.getMessageType() >= 2) {
                return true;
            }
        }
        return false;
    }
}
