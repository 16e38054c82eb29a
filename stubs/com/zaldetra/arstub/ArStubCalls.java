// Stand-in for the application server: one area of the calls it serves.
package com.zaldetra.arstub;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

/**
 * Serves the calls of one area from the memory it keeps; ArStubState holds one instance of each.
 */
public interface ArStubCalls {
    /** What handle answers for a procedure that is not of its area. */
    Object NOT_SERVED = new Object();

    Object handle(ArStubState state, ArStubConnection conn, int procedure, ArControlStruct12 control, Object[] args)
            throws ArStubError;
}
