// Stand-in for the application server: serves forms, fields and views.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps forms, fields and views in memory and answers their calls.
 */
public class SchemaCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
