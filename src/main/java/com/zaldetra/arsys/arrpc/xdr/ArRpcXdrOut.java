package com.zaldetra.arsys.arrpc.xdr;

import com.zaldetra.arsys.arrpc.ArStatusList;

import org.acplt.oncrpc.XdrAble;

/**
 * Reply of a call: the control struct, the call's own results and the status list.
 */
public abstract class ArRpcXdrOut implements XdrAble {
    public ArRpcControlStruct control = new ArRpcControlStruct();
    public ArStatusList status = new ArStatusList();

    public ArRpcControlStruct getControl() {
        return control;
    }
}
