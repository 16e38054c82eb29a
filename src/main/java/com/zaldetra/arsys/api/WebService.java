package com.zaldetra.arsys.api;

/**
 * Container object with type Web Service
 *
 */
public class WebService extends Container
                          implements java.io.Serializable 
{
    private static final long serialVersionUID = -8414206226770908002L;

/** 
     * Initializes attributes of the instance with data passed from the server 
     *
     * @param parameter Unpacked data received from the server.
     * @param userRef Server context for this operation
     */
    void fromVariant(Object[] parameter, ARServerUser userRef)
    {
    	// A null parameter leaves the instance unchanged. Otherwise all state comes from
    	// Container, since this class adds no fields.
    	if (parameter == null)
    		return;
    	
        super.fromVariant(parameter, userRef);
    }
    
}
