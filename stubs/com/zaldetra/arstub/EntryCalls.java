// Stand-in for the application server: serves entries, transactions, XML and services.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps entries, transactions, XML and services in memory and answers their calls.
 */
public class EntryCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
