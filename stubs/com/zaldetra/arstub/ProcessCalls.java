// Stand-in for the application server: serves server information, SQL, processes, application commands and the workflow debugger.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps server information, SQL, processes, application commands and the workflow debugger in memory and answers their calls.
 */
public class ProcessCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
