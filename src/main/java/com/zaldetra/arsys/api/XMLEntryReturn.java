package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.util.List;

/**
 *  Return information from a bulk entry operation
 *
 */

public class XMLEntryReturn extends BulkEntryReturn 
										implements Cloneable, java.io.Serializable 
{
	/** serialVersionUID */
    private static final long serialVersionUID = 8296323020231305144L;

    /**
     * The output XML document.
     */
    private String m_outputDoc;

    /**
     * Default constructor
     *
     */
    public XMLEntryReturn()
    {
        super();
        // The output document starts as null until the constructor or fromVariant sets it.
        m_outputDoc = null;
    }


    /**
     * Constructor
     * @param entryIndex The entry's index
     * @param outputDoc the XML output document. May be null.
     * @param callStatus The status list. May be null.
     */
    protected XMLEntryReturn(int entryIndex, String outputDoc,
            List<StatusInfo> callStatus)
    {
        // The status list may be null and is passed to the base constructor unchanged.
        super(entryIndex, callStatus);
        m_outputDoc = outputDoc;
    }


    /**
     * Retrieve the output document.
     * @return The output XML document
     */
    public String getOutputDoc()
    {
        return m_outputDoc;
    }
    
    /* (non-Javadoc)
     * @see com.zaldetra.arsys.api.BulkEntryReturn#clone()
     */
    public Object clone() throws CloneNotSupportedException
    {
        XMLEntryReturn obj = (XMLEntryReturn) super.clone();

        // SHALLOW COPY OK
        //
        // obj.m_outputDoc is String, which is immutable

        return obj;
    }
    
    /** 
     * Initializes attributes of the instance with data passed from the server 
     *
     * @param parameter Unpacked data received from the server.
     * @param userRef Server context for this operation
     */
    void fromVariant(Object[] parameter, ARServerUser userRef)
    {

    	if (parameter == null)
    		return;
    	
        // The base state is read first. Slot 1 then supplies the document at {1,0} and the status
        // list at {1,1}.
        super.fromVariant(parameter, userRef);
        Object outputDoc = 
        	ARTypeMgr.GetAt(parameter, new int []{1,0});
        m_outputDoc = ConversionUtil.getStringValue(outputDoc);
        
        Object list =
            ARTypeMgr.GetAt(parameter, new int []{1,1});
        
        // This assignment runs after the base call, so it overrides whatever m_callStatus the base
        // set.
        m_callStatus = ARTypeMgr.getInstance().ObjectListFromVariant(
                            StatusInfo.class, list, userRef);

       
    }
    
    /** 
     * Transforms the data for sending to the AR System API.
     * 
     * @param userRef Server context for this operation
     */
    Object toVariant(ARServerUser userRef)
    {
    	Object value[] = 
           (Object [])super.toVariant(userRef);
        
        // The layout is document at 0 and status list at 1, the same paths fromVariant reads.
        Object infoList[] = new Object [2];
        infoList[0] = m_outputDoc;
        infoList[1] =  ARTypeMgr.getInstance().ObjectListToVariant(
                m_callStatus, userRef);
        
        // Slot 1 of the base array is replaced. The array needs at least two slots.
        value[1] = infoList;

        return value;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    public String toString() 
    {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle())
            .appendSuper(super.toString())
            .append("Output Doc", m_outputDoc)
            .toString();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        return new HashCodeBuilder(17, 37)
            .appendSuper(super.hashCode())
            .append(m_outputDoc)
            .toHashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object rhs)
    {
        // Null is rejected. equals and hashCode both use the base state plus the output document.
        if (!(rhs instanceof XMLEntryReturn)) {
            return false;
        }
        
        if (this == rhs) {
            return true;
        }
        
        XMLEntryReturn other = (XMLEntryReturn) rhs;

        return new EqualsBuilder()
            .appendSuper(super.equals(rhs))
            .append(m_outputDoc, other.m_outputDoc)
            .isEquals();
    }
}
