package com.zaldetra.arsys.api;

import java.io.Serializable;

/**
 * Set fields filter action whose filter API service is the web service plug-in: its values come
 * from the output of a web service operation.
 */
public class SetFieldsFromWebService extends SetFieldsFromFilterAPI implements Cloneable, Serializable {
    private static final long serialVersionUID = -1964383470871153262L;

    static final String WEB_SERVICE = "ARSYS.ARF.WEBSERVICE";

    public SetFieldsFromWebService() {
        setServiceName(WEB_SERVICE);
    }
}
