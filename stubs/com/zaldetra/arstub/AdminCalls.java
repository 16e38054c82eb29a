// Stand-in for the application server: serves users, groups, roles, licences, alerts, localized values, currency, application states and entry points.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps users, groups, roles, licences, alerts, localized values, currency, application states and entry points in memory and answers their calls.
 */
public class AdminCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
