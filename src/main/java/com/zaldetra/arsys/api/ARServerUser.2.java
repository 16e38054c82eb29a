package com.zaldetra.arsys.api;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ARServerUser extends ApiUserContextBase
{
    private boolean m_isUserVerified;
    
    /**
     * Attempts to verify the user against the server.
     * @exception ARException thrown if the application fails to verify the user against the server.
     */
    public void verifyUser() throws ARException
    {
        getApiRecorder().recordCall("ARVerifyUser", "ver");
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		if (proxy instanceof ProxyJRpc) {
        			((ProxyJRpc) proxy).ARVerifyUser(this);
        		} else {
        			proxy.ARVerifyUser(this);
        		}
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARVerifyUser(this);
        	}
        } finally {
            m_isUserVerified = true;
            getApiRecorder().recordResult(getLastStatus(), this);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    public void createForm(Form formObject) throws ARException
    {
        createForm(formObject, null, null);
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @param userOwner User owner of the form.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    public void createForm(Form formObject, String userOwner) throws ARException
    {
        createForm(formObject, userOwner, null);
    }

    /**
     * Creates a BMC Remedy Action Request System form.
     * @param formObject The form object to create.
     * @param userOwner User owner of the form.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to create the BMC Remedy Action Request System form.
     */
    void createForm(Form formObject, String userOwner, String mergeOption) throws ARException
    {
        getApiRecorder().recordCall("ARCreateForm", "cs", formObject, userOwner, mergeOption);
        formObject.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateForm(this, formObject, userOwner, mergeOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateForm(this, formObject);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        formObject.resetChangeFlags();
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    public void deleteForm(String name, int mergeOption) throws ARException
    {
        deleteForm(name, mergeOption, null, null);
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @param customMessage Custom message.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    public void deleteForm(String name, int mergeOption, String customMessage) throws ARException
    {
        deleteForm(name, mergeOption, customMessage, null);
    }

    /**
     * Deletes the specified BMC Remedy Action Request System form.
     * @param name The form to be deleted.
     * @param mergeOption Merge option.
     * @param customMessage Custom message.
     * @param attachedFormName Attached form name.
     * @throws ARException thrown if the application fails to delete the BMC Remedy Action Request System form.
     */
    void deleteForm(String name, int mergeOption, String customMessage, String attachedFormName) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteForm", "ds", name, mergeOption, customMessage, attachedFormName);
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteForm(this, name, mergeOption, customMessage, attachedFormName);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteForm(this, name, mergeOption);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves definition information about a BMC Remedy Action Request System form.
     * @param name The name of the BMC Remedy Action Request System form to retrieve.
     * @return Form
     * @throws ARException thrown if the application fails to retrieve the BMC Remedy Action Request System form.
     */
    public Form getForm(String name) throws ARException
    {
        return getForm(name, null);
    }

    /**
     * Retrieves definition information about a BMC Remedy Action Request System form.
     * @param name The name of the BMC Remedy Action Request System form to retrieve.
     * @param criteria specifies which parts of the form to retrieve.
     * @return Form
     * @throws ARException thrown if the application fails to retrieve the BMC Remedy Action Request System form.
     */
    public Form getForm(String name, FormCriteria criteria) throws ARException
    {
        getApiRecorder().recordCall("ARGetForm", "gs", name);
        
        Form Form = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		Form = ((ProxyJRpc) proxy).ARGetForm(this, name, criteria);
        	} else if (isProxy(proxy)) {
        		Form = ((Proxy) proxy).ARGetForm(this, name, criteria);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), Form);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        Form.setName(name);
        Form.resetChangeFlags();
        Form.calculateHashCodeOnGet(criteria);
        
        return Form;
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    public void setForm(Form fm) throws ARException
    {
        setForm(fm, null, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @param userOwner User owner of the form.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    public void setForm(Form fm, String userOwner) throws ARException
    {
        setForm(fm, userOwner, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System form.
     * @param fm The form object to be set.
     * @param userOwner User owner of the form.
     * @param mergeOption Merge option.
     * @throws ARException thrown if the application fails to update the BMC Remedy Action Request System form.
     */
    void setForm(Form fm, String userOwner, String mergeOption) throws ARException
    {
        getApiRecorder().recordCall("ARSetForm", "ss", fm, userOwner, mergeOption);
        fm.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARSetForm(this, fm, userOwner, mergeOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARSetForm(this, fm);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        fm.resetChangeFlags();
    }

    /**
     * Retrieves a list of the names of all accessible BMC Remedy Action Request System forms.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm() throws ARException
    {
        return getListForm(0L);
    }

    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System display-only forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListDisplayOnlyForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1030));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System view forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListViewForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1027));
    }
   
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System vendor forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListVendorForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1032));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System join forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListJoinForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1026));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System regular forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListRegularForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1025));
    }
   
    /**
     * Retrieve a list of the names of all accessible BMC Remedy Action Request System forms.
     * @param changedSince Timestamp since the object was changed.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince) throws ARException
    {
        return(getListForm(changedSince, 1024));
    }


    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type.
     * Uplink (4) and downlink (5) types need a candidate form name and are rejected here.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType) throws ARException
    {
        if (objectListType == 4 ||
            objectListType == 5) {
            throw new IllegalArgumentException("To find uplink/downlink forms, the candidate form name must be supplied.");
        }
        return getListForm(changedSince, objectListType, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type and form name.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @param objectCandidate Candidate.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate) throws ARException
    {
        return getListForm(changedSince, objectListType, objectCandidate, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type, form name, and field IDs.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type.
     * @param objectCandidate Candidate.
     * @param idArray List of field IDs.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate, int[] idArray) throws ARException
    {
        return getListForm(changedSince, objectListType, objectCandidate, idArray, null);
    }

    /**
     * Retrieves a list of the names of accessible BMC Remedy Action Request System forms of the specified object List type, form name, field IDs, and properties.
     * @param changedSince Timestamp since the object was last changed
     * @param objectListType List type; values above 1024 carry an offset of 1024.
     * @param objectCandidate Candidate.
     * @param idArray List of field IDs.
     * @param properties Object property qualifier.
     * @return List<String>
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListForm(long changedSince, int objectListType, String objectCandidate, int[] idArray, ObjectPropertyMap properties) throws ARException
    {
        int type = objectListType;
        boolean offset = false;
        if (objectListType > 1024) {
            offset = true;
            type = objectListType - 1024;
        }
        if (getApiRecorder().isRecording()) {
            if (objectCandidate != null) {
                getApiRecorder().recordCall("ARGetListForm", "gls", changedSince, type, offset, objectCandidate, idArray, properties);
            } else {
                getApiRecorder().recordCall("ARGetListForm", "gls", changedSince, type, offset, idArray, properties);
            }
        }
        
        List<String> list = null;
        ApiProxyI proxy = null;
        try 
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListForm(this, changedSince, objectListType, objectCandidate, idArray, properties);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListForm(this, changedSince, objectListType, objectCandidate, idArray, properties);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return list;
    }

    /**
     * Returns the forms together with their aliases.
     * @param changedSince Timestamp since the object was last changed
     * @param mask List type.
     * @param formName Form name.
     * @param idArray List of field IDs.
     * @param realmQualifier Realm qualifier.
     * @return List<FormAliasInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<FormAliasInfo> getListFormAliases(long changedSince, int mask, String formName, int[] idArray, String realmQualifier) throws ARException
    {
        int tempMask = mask;
        if (tempMask > 1024) {
            tempMask = mask - 1024;
        }
        if (getApiRecorder().isRecording()) {
            if (formName != null) {
                getApiRecorder().recordCall("ARGetListFormWithAlias", "glsa", changedSince, mask, formName, idArray, realmQualifier);
            } else {
                getApiRecorder().recordCall("ARGetListFormWithAlias", "glsa", changedSince, mask, idArray, realmQualifier);
            }
        }
        
        List<FormAliasInfo> list = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListFormWithAlias(this, changedSince, mask, formName, idArray, realmQualifier);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListFormWithAlias(this, changedSince, mask, formName, idArray, realmQualifier);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return list;
    }

    /**
     * Returns the form objects matching the given list type.
     * @param changedSince Timestamp since the object was last changed
     * @param mask List type.
     * @param formName Form name.
     * @param idArray List of field IDs.
     * @param objectPropertyQualifier specifies which parts of the forms to retrieve.
     * @return List<Form>
     * @throws ARException thrown when errors occur.
     */
    public List<Form> getListFormObjects(long changedSince, int mask, String formName, int[] idArray, FormCriteria objectPropertyQualifier) throws ARException
    {
        int listType = mask;
        boolean offset = false;
        if (mask > 1024) {
            listType = mask - 1024;
            offset = true;
        }
        if (getApiRecorder().isRecording()) {
            getApiRecorder().recordCall("ARGetListFormObjects", "gms", changedSince, listType, offset, idArray);
        }
        
        List<Form> list = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		list = ((ProxyJRpc) proxy).ARGetListFormObjects(this, changedSince, mask, formName, idArray, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		list = ((Proxy) proxy).ARGetListFormObjects(this, changedSince, mask, formName, idArray, objectPropertyQualifier);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (list == null) {
            return null;
        }
        
        for (int i = 0; i < list.size(); i++)
        {
            if (list.get(i) != null) {
                ((Form) list.get(i)).resetChangeFlags();
                ((Form) list.get(i)).calculateHashCodeOnGet(objectPropertyQualifier);
            }
        }
        
        return list;
    }

    /**
     * Deletes fields from a BMC Remedy Action Request System form.
     * @param schema The form from which the fields are to be deleted.
     * @param fieldIds List of field IDs to be deleted.
     * @param otherFieldsOutsideListDeleteOption Delete option.
     * @throws ARException thrown if the application fails to delete fields from the form.
     */
    public void deleteFields(String schema, int[] fieldIds, int otherFieldsOutsideListDeleteOption) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteMultipleFields", "dmsf", schema, fieldIds, otherFieldsOutsideListDeleteOption);
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteMultipleFields(this, schema, fieldIds, otherFieldsOutsideListDeleteOption);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteMultipleFields(this, schema, fieldIds, otherFieldsOutsideListDeleteOption);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves candidate fields that can be used to create view fields in a BMC Remedy Action Request System form.
     * @param schema The form to which the candidate fields are associated.
     * @return List<ExtFieldCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFieldCandidatesInfo> getListViewFormFieldCandidates(String schema) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleExtFieldCandidates", "gmxfc", schema);
        
        List<ExtFieldCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(3), new Object[]{schema} });
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(3), new Object[]{schema} });
        	}
        } finally {
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Retrieves candidate fields that can be used to create vendor fields in a BMC Remedy Action Request System form.
     * @param schema The form to which the candidate fields are associated.
     * @param vendorName The vendor name  that identifies the vendor form.
     * @return List<ExtFieldCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFieldCandidatesInfo> getListVendorFormFieldCandidates(String schema, String vendorName) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleExtFieldCandidates", "gmxfc", schema, vendorName);
        
        List<ExtFieldCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(5), new Object[]{schema, vendorName} });
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetMultipleExtFieldCandidates(this, new Object[] { Integer.valueOf(5), new Object[]{schema, vendorName} });
        	}
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Retrieves a list of candidate forms from which a view form or vendor form can be created.
     * @param obtype Type of object.
     * @return List<ExtFormCandidatesInfo>
     * @throws ARException thrown when errors occur.
     */
    public List<ExtFormCandidatesInfo> getListExtFormCandidates(int obtype) throws ARException
    {
        getApiRecorder().recordCall("ARGetListExtFormCandidates", "glxsc", obtype);
        
        List<ExtFormCandidatesInfo> candidatesInfo = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		candidatesInfo = ((ProxyJRpc) proxy).ARGetListExtFormCandidates(this, obtype);
        	} else if (isProxy(proxy)) {
        		candidatesInfo = ((Proxy) proxy).ARGetListExtFormCandidates(this, obtype);
        	}
        } finally {
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), candidatesInfo);
        
        return candidatesInfo;
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object) throws ARException
    {
        createContainer(object, false);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object, boolean newContainerID) throws ARException
    {
        createContainer(object, newContainerID, null, null);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @param mergeType Merge type.
     * @throws ARException thrown when errors occur.
     */
    public void createContainer(Container object, boolean newContainerID, String mergeType) throws ARException
    {
        createContainer(object, newContainerID, mergeType, null);
    }

    /**
     * Creates the specified BMC Remedy Action Request System container.
     * @param object The container to create.
     * @param newContainerID Whether the container gets a new container ID.
     * @param mergeType Merge type.
     * @param propList Property list.
     * @throws ARException thrown when errors occur.
     */
    void createContainer(Container object, boolean newContainerID, String mergeType, String propList) throws ARException
    {
        getApiRecorder().recordCall("ARCreateContainer", "cco", object, newContainerID, mergeType, propList);
        object.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateContainer(this, object, newContainerID, mergeType, propList);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateContainer(this, object, newContainerID);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        object.resetChangeFlags();
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param fieldIds Delete option.
     * @throws ARException thrown when errors occur.
     */
    public void deleteContainer(String name, int fieldIds) throws ARException
    {
        deleteContainer(name, fieldIds, null, null);
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param fieldIds Delete option.
     * @param arg1 Additional argument passed to the server.
     * @throws ARException thrown when errors occur.
     */
    public void deleteContainer(String name, int fieldIds, String arg1) throws ARException
    {
        deleteContainer(name, fieldIds, arg1, null);
    }

    /**
     * Deletes a container from BMC Remedy Action Request System.
     * @param name The name of the container to delete.
     * @param fieldIds Delete option.
     * @param arg1 Additional argument passed to the server.
     * @param arg2 Additional argument passed to the server.
     * @throws ARException thrown when errors occur.
     */
    void deleteContainer(String name, int fieldIds, String arg1, String arg2) throws ARException
    {
        getApiRecorder().recordCall("ARDeleteContainer", "dco", name, fieldIds, arg1, arg2);
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARDeleteContainer(this, name, fieldIds, arg1, arg2);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARDeleteContainer(this, name, fieldIds);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves the property information about a container.
     * @param containerName The name of the container to retrieve.
     * @return Container
     * @throws ARException thrown when errors occur.
     */
    public Container getContainer(String containerName) throws ARException
    {
        return getContainer(containerName, null);
    }

    /**
     * Retrieves the property information about a container.
     * @param containerName The name of the container to retrieve.
     * @param objectPropertyQualifier Object property qualifier.
     * @return Container
     * @throws ARException thrown when errors occur.
     */
    public Container getContainer(String containerName, ContainerCriteria objectPropertyQualifier) throws ARException
    {
        getApiRecorder().recordCall("ARGetContainer", "gco", containerName);
        
        Container container = null;
        
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		container = ((ProxyJRpc) proxy).ARGetContainer(this, containerName, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		container = ((Proxy) proxy).ARGetContainer(this, containerName, objectPropertyQualifier);
        	}
        } finally {
           getApiRecorder().recordResult(getLastStatus(), container);
           ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        if (container != null) {
            container.setName(containerName);
            container.calculateHashCodeOnGet(objectPropertyQualifier);
        }
        
        return container;
    }

    /**
     * Updates the specified BMC Remedy Action Request System container, preserving its container ID.
     * @param object The container to modify.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object) throws ARException
    {
        setContainer(object, false);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object, boolean newContainerID) throws ARException
    {
        setContainer(object, newContainerID, null, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @param changeDiary Change diary.
     * @throws ARException thrown when errors occur.
     */
    public void setContainer(Container object, boolean newContainerID, String changeDiary) throws ARException
    {
        setContainer(object, newContainerID, changeDiary, null);
    }

    /**
     * Updates the specified BMC Remedy Action Request System container.
     * @param object The container to modify.
     * @param newContainerID Whether the container gets a new container ID.
     * @param changeDiary Change diary.
     * @param propList Property list.
     * @throws ARException thrown when errors occur.
     */
    void setContainer(Container object, boolean newContainerID, String changeDiary, String propList) throws ARException
    {
        getApiRecorder().recordCall("ARSetContainer", "sco", object, newContainerID, changeDiary, propList);
        object.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARSetContainer(this, object, newContainerID, changeDiary, propList);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARSetContainer(this, object, newContainerID);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        object.resetChangeFlags();
    }

    /**
     * List of container names
     * @param changedSince Timestamp since the object was last changed
     * @param containerRefList Container types.
     * @param includeHidden Whether hidden containers are included.
     * @param owners List<ContainerOwner> of owners of the containers to be returned
     * @param propQual Object property qualifier.
     * @return List<String> of container names.
     * @throws ARException thrown when errors occur.
     */
    public List<String> getListContainer(long changedSince, int[] containerRefList,
                                         boolean includeHidden,
                                         List<ContainerOwner> owners,
                                         ObjectPropertyMap propQual) throws ARException
    {
        getApiRecorder().recordCall("ARGetListContainer", "glco", changedSince, containerRefList, includeHidden, owners, propQual);
        
        List<ContainerListInfo> containerListInfo = null;
        List<String> containerNames = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerListInfo = ((ProxyJRpc) proxy).ARGetListContainer(this, changedSince, containerRefList, includeHidden, owners, propQual);
        	} else if (isProxy(proxy)) {
        		containerListInfo = ((Proxy) proxy).ARGetListContainer(this, changedSince, containerRefList, includeHidden, owners, propQual);
        	}
        	containerNames = new ArrayList<String>(containerListInfo.size());
            for (int i = 0; i < containerListInfo.size(); i++)
                containerNames.add( ((ContainerListInfo)(containerListInfo.get(i))).getKey());
        } finally {
            getApiRecorder().recordResult(getLastStatus(), containerNames);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return containerNames;
    }

    /**
     * List of container objects
     * @param changedSince Timestamp since the object was last changed
     * @param containerRefList Container types.
     * @param includeHidden Whether hidden containers are included.
     * @param owners List<ContainerOwner> of owners of the containers to be returned
     * @param propQual Object property qualifier.
     * @param objectPropertyQualifier specifies which parts of the containers to retrieve
     * @return List<Container>
     * @throws ARException thrown when errors occur.
     */
    public List<Container> getListContainerObjects(long changedSince, int[] containerRefList,
                                                  boolean includeHidden,
                                                  List<ContainerOwner> owners,
                                                  ObjectPropertyMap propQual,
                                                  ContainerCriteria objectPropertyQualifier) throws ARException
    {
        getApiRecorder().recordCall("ARGetListContainerObjects", "glco", changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        
        List<Container> containerList = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerList = ((ProxyJRpc) proxy).ARGetListContainerObjects(this, changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        	} else if (isProxy(proxy)) {
        		containerList = ((Proxy) proxy).ARGetListContainerObjects(this, changedSince, containerRefList, includeHidden, owners, propQual, objectPropertyQualifier);
        	}
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        getApiRecorder().recordResult(getLastStatus(), containerList);
        
        if (containerList == null || containerList.isEmpty()) {
            return containerList;
        }
        
        Iterator<Container> iter = containerList.iterator();
        while (iter.hasNext()) {
        	Container c = (Container)iter.next();
            if (c != null) {
             c.calculateHashCodeOnGet(objectPropertyQualifier);
            }
        }
        
        return containerList;
    }

    /**
     * Retrieves container definitions and properties for a specified list of containers.
     * @param containerName Names of the containers to retrieve.
     * @return List<Container>
     * @throws ARException thrown when errors occur.
     */
    public List<Container> getListContainerObjects(List<String> containerName) throws ARException
    {
        getApiRecorder().recordCall("ARGetMultipleContainerObjects", "gmco", containerName);
                
        List<Container> containerList = null;
        ContainerCriteria criteria = new ContainerCriteria();
        criteria.setRetrieveAll(true);
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		containerList = ((ProxyJRpc) proxy).ARGetMultipleContainerObjects(this, 0, containerName, true, null, null, null, criteria);
        	} else if (isProxy(proxy)) {
        		containerList = ((Proxy) proxy).ARGetMultipleContainerObjects(this, 0, containerName, true, null, null, null, criteria);
        	}
        } finally {
            getApiRecorder().recordResult(getLastStatus(), containerList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (containerList == null || containerList.isEmpty()) {
            return containerList;
        }
        
        Iterator<Container> iter = containerList.iterator();
        while (iter.hasNext()) 
        {
        	Container c = (Container)iter.next();
            if (c != null) {
            	c.calculateHashCodeOnGet(criteria);
            }
        }
        
        return containerList;
    }
    
    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * @param menu BMC Remedy Action Request System menu.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu) throws ARException
    {
        return expandMenu(menu, null, null);
    }

    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * @param menu BMC Remedy Action Request System menu.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu, Entry menuItemBeg, Entry menuItemEnd) throws ARException
    {
        return(expandMenu(menu, menuItemBeg, menuItemEnd, 0, null));
    }

    /**
     * Retrieves the content items of a BMC Remedy Action Request System menu.
     * List menus return their own content without contacting the server.
     * @param menu BMC Remedy Action Request System menu.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @param max Maximum number.
     * @param numItems Receives the number of items.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(Menu menu, Entry menuItemBeg, Entry menuItemEnd, int max, OutputInteger numItems) throws ARException
    {
        if (getApiRecorder().isRecording()) {
            if (menu instanceof ServerSideMenu) {
                String qualifier = "";
                String server = ((ServerSideMenu) menu).getServer();
                getApiRecorder().recordCall("ARExpandMenu", "ec", menu, menuItemBeg, menuItemEnd, 0, server, "");
            } else {
                getApiRecorder().recordCall("ARExpandMenu", "ec", menu);
            }
        }
        
        List<MenuItem> ret = null;
        ApiProxyI proxy = null;
        try
        {
            if (menu instanceof ListMenu)
                ret = menu.getContent();
            else
            {
            	proxy = ProxyManager.getProxyManager().getProxy(this);
	        	if (isProxyJRpc(proxy)) {
	        		ret = ((ProxyJRpc) proxy).ARExpandMenu(this, menu, menuItemBeg, menuItemEnd, max, numItems);
	        	} else if (isProxy(proxy)) {
	        		ret = ((Proxy) proxy).ARExpandMenu(this, menu, menuItemBeg, menuItemEnd);
	        	}
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), ret);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return ret;
    }

    /**
     * Retrieves the content items of the named BMC Remedy Action Request System menu.
     * @param menuName Name of the menu to expand.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(String menuName) throws ARException
    {
        return expandMenu(menuName, null, null);
    }

    /**
     * Retrieves the content items of the named BMC Remedy Action Request System menu.
     * @param menuName Name of the menu to expand.
     * @param menuItemBeg Start item.
     * @param menuItemEnd End item.
     * @return List<MenuItem>
     * @throws ARException thrown when errors occur.
     */
    public List<MenuItem> expandMenu(String menuName, Entry menuItemBeg, Entry menuItemEnd) throws ARException
    {
        MenuCriteria criteria = new MenuCriteria();
        criteria.setRetrieveAll(true);
        Menu menu = getMenu(menuName, criteria);
        return expandMenu(menu, menuItemBeg, menuItemEnd);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @throws ARException thrown when errors occur.
     */
    public void createMenu(Menu menu) throws ARException
    {
        createMenu(menu, null, null);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @param compareMode Compare menu modes.
     * @throws ARException thrown when errors occur.
     */
    public void createMenu(Menu menu, String compareMode) throws ARException
    {
        createMenu(menu, compareMode, null);
    }

    /**
     * Creates a BMC Remedy Action Request System menu.
     * @param menu The menu object to create.
     * @param compareMode Compare menu modes.
     * @param userOwner User owner.
     * @throws ARException thrown when errors occur.
     */
    void createMenu(Menu menu, String compareMode, String userOwner) throws ARException
    {
        getApiRecorder().recordCall("ARCreateMenu", "cc", menu, compareMode, userOwner);
        menu.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
        	if (isProxyJRpc(proxy)) {
        		((ProxyJRpc) proxy).ARCreateMenu(this, menu, compareMode, userOwner);
        	} else if (isProxy(proxy)) {
        		((Proxy) proxy).ARCreateMenu(this, menu);
        	}
        } finally {
            getApiRecorder().recordStatus(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        menu.resetChangeFlags();
    }

    /**
     * Deletes a BMC Remedy Action Request System menu.
     * @param name The name of the menu to delete.
     * @param rebuildOption Delete option.
     * @throws ARException thrown when errors occur.
     */
    public void deleteMenu(String name, int rebuildOption) throws ARException
    {
        deleteMenu(name, rebuildOption, null, null);
    }

    /**
     * Deletes a BMC Remedy Action Request System menu.
     * @param name The name of the menu to delete.
     * @param rebuildOption Delete option.
     * @param compareMode Compare menu modes.
     * @throws ARException thrown when errors occur.
     */
    public void deleteMenu(String name, int rebuildOption, String compareMode) throws ARException
    {
        deleteMenu(name, rebuildOption, compareMode, null);
    }
}
