package com.zaldetra.arsys.arrpc.xdr;

import com.zaldetra.arsys.arrpc.ArControlStruct12;

import org.acplt.oncrpc.XdrAble;

/**
 * Request of a call: the control struct first, then the call's own arguments.
 */
public abstract class ArRpcXdrIn implements XdrAble {
    public ArControlStruct12 control = new ArControlStruct12();

    public ArRpcControlStruct getControl() {
        return control;
    }

    public void setControl(ArControlStruct12 control) {
        this.control = control;
    }
}
