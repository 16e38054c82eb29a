// Stand-in for the application server: serves active links, filters, escalations and menus.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps active links, filters, escalations and menus in memory and answers their calls.
 */
public class WorkflowCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
