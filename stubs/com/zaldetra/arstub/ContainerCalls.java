// Stand-in for the application server: serves containers, images, support files and definitions.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Keeps containers, images, support files and definitions in memory and answers their calls.
 */
public class ContainerCalls implements ArStubCalls {
    public Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control,
            Object[] args) throws ArStubError {
        switch (procedure) {
        default:
            return NOT_SERVED;
        }
    }
}
