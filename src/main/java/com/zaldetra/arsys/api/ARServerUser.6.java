package com.zaldetra.arsys.api;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;

import java.io.IOException;
import java.util.List;

/**
 * <p>The ARServerUser class represents a user of the AR Server API.
 *
 * <p>Each call is recorded, then sent through the proxy that the proxy manager hands out for this
 * user, and the proxy is released again afterwards.
 */
public class ARServerUser extends ApiUserContextBase {

    /**
     * Retrieves several escalations at once.
     * 
     * @param names - the names of the escalations
     * @param changedSince - only escalations changed since this time are retrieved
     * @param criteria - which parts of each escalation to retrieve
     * @return - returns a List of Escalation objects
     * @throws ARException
     */
    @SuppressWarnings("unchecked")
    public List<Escalation> getListEscalationObjects(List<String> names, long changedSince, EscalationCriteria criteria)
            throws ARException {
        // Set before the call is recorded, as the create and set calls also do.
        setCurrentObj(9);
        getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", Long.valueOf(changedSince), names, criteria);

        List<Escalation> list = null;
        ApiProxyI proxy = null;
        try {
            // A proxy is taken from the shared manager for each call. If it is neither a ProxyJRpc
            // nor a Proxy, no request is sent and null is returned.
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetMultipleEscalations(this, changedSince, names, criteria);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetMultipleEscalations(this, changedSince, names, criteria);
                
            }
        } finally {
            // Runs even when getProxy throws, in which case the proxy handed back is still null.
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // This result is recorded after the finally block, not inside it. A thrown ARException
        // therefore leaves no result record for this call, and the proxy has already been released
        // by then.
        getApiRecorder().recordResult(getLastStatus(), list);
        // A null or empty list is returned unchanged. Null elements inside the list are skipped
        // rather than dereferenced.
        if (list != null && !list.isEmpty()) {
            for (Escalation escalation : list) {
                if (escalation != null) {
                    // Each hash code is computed from the same criteria that limited the fetch, so
                    // it covers only the parts that were retrieved.
                    escalation.calculateHashCodeOnGet(criteria);
                }
            }
        }
        return list;
    }

    public void createEscalation(Escalation escalation) throws ARException {
        // Forwards with null serverName and null password.
        createEscalation(escalation, null, null);
    }

    public void createEscalation(Escalation escalation, String serverName) throws ARException {
        // Forwards with a null password.
        createEscalation(escalation, serverName, null);
    }

    /**
     * Package-private, so only callers in this package can supply a password. The public overloads
     * pass null for it.
     */
    void createEscalation(Escalation escalation, String serverName, String password) throws ARException {
        setCurrentObj(9);
        getApiRecorder().recordCall("ARCreateEscalation", "ces", escalation, serverName, password);

        // The action list and the else list are both fixed against this user before the change
        // flags are computed or anything is sent.
        Action.fixFieldAssignments(escalation.getActionList(), this);
        Action.fixFieldAssignments(escalation.getElseList(), this);

        // Change flags are computed after both lists have been fixed, so they reflect the
        // assignments that are actually sent. They must be computed before the proxy call, which
        // sends them with the escalation.
        escalation.calculateChangeFlagsOnSet();

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets the
            // escalation alone, so both values are dropped on that path.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARCreateEscalation(this, escalation, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARCreateEscalation(this, escalation);
            }
        } finally {
            // Inside finally, so the status is recorded whether the proxy call succeeded or threw.
            // It is recorded before the proxy is released.
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Change flags are cleared only after the proxy call returns normally. If the call throws,
        // the flags computed above stay set on the escalation, so calling create again sends the
        // same changes.
        escalation.resetChangeFlags();
    }

    public void deleteEscalation(String name, int nameType) throws ARException {
        // Forwards with null serverName and null password.
        deleteEscalation(name, nameType, null, null);
    }

    public void deleteEscalation(String name, int nameType, String serverName) throws ARException {
        deleteEscalation(name, nameType, serverName, null);
    }

    void deleteEscalation(String name, int nameType, String serverName, String password) throws ARException {
        getApiRecorder().recordCall("ARDeleteEscalation", "des", name, Integer.valueOf(nameType), serverName, password);

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets just the
            // name and name type.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARDeleteEscalation(this, name, nameType, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARDeleteEscalation(this, name, nameType);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    public void setEscalation(Escalation escalation) throws ARException {
        // Forwards with null serverName and null password.
        setEscalation(escalation, null, null);
    }

    public void setEscalation(Escalation escalation, String serverName) throws ARException {
        setEscalation(escalation, serverName, null);
    }

    void setEscalation(Escalation escalation, String serverName, String password) throws ARException {
        setCurrentObj(9);
        getApiRecorder().recordCall("ARSetEscalation", "ses", escalation, serverName, password);

        // The action list and the else list are both fixed against this user before the change
        // flags are computed, the same order create uses.
        Action.fixFieldAssignments(escalation.getActionList(), this);
        Action.fixFieldAssignments(escalation.getElseList(), this);

        // Change flags are computed after both lists are fixed and before the proxy call, so they
        // describe what is actually sent.
        escalation.calculateChangeFlagsOnSet();

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only the JRpc proxy receives serverName and password. The other proxy gets the
            // escalation alone.
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetEscalation(this, escalation, serverName, password);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetEscalation(this, escalation);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Change flags are cleared only after the proxy call returns normally. If it throws, the
        // flags stay set, so calling set again resends the same changes.
        escalation.resetChangeFlags();
    }

    /**
     * Retrieves several entry points at once.
     * 
     * @param changedSince     only entry points changed since this time are retrieved.
     * @param point            the names of the entry points.
     * @param criterion        the ids of the fields to retrieve.
     * @param point_type       the type of entry point.
     * @param entry_point_type passed on to the server with the request.
     * @param criteria_type    passed on to the server with the request.
     * @return Returns a list of EntryPointInfo structures.
     */
    public List<EntryPointInfo> getListEntryPoint(long changedSince, List<String> point, int[] criterion,
            int point_type, String entry_point_type, boolean criteria_type) throws ARException {
        // The recorded argument order differs from the proxy call: entry_point_type is recorded
        // before point_type.
        getApiRecorder().recordCall("ARGetMultipleEntryPoints", "gmep", Long.valueOf(changedSince), point, criterion,
                entry_point_type, Integer.valueOf(point_type), Boolean.valueOf(criteria_type));
        List<EntryPointInfo> list = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                // Both proxy types receive the same arguments here, including entry_point_type and
                // criteria_type.
                list = ((ProxyJRpc) proxy).ARGetMultipleEntryPoints(this, changedSince, point, criterion,
                        point_type, entry_point_type, criteria_type);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetMultipleEntryPoints(this, changedSince, point, criterion,
                    point_type, entry_point_type, criteria_type);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return list;
    }

    /**
     * Retrieves information about a server.
     * @param fields       Structure used to retrieve Server information.
     * @return serverMap   Name, value pairs for the server information.
     */
    public ServerInfoMap getServerInfo(int[] fields) throws ARException {
        // The int array is wrapped so the recorder receives it as exactly one argument.
        getApiRecorder().recordCall("ARGetServerInfo", "gsi", new Object[]{fields});

        ServerInfoMap map = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                map = ((ProxyJRpc) proxy).ARGetServerInfo(this, fields);
            } else if (isProxy(proxy)) {
            map = ((Proxy) proxy).ARGetServerInfo(this, fields);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), map);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return map;
    }

    /**
     * Sets information about a server.
     * @param map    Name, value, information to set.
     */
    public void setServerInfo(ServerInfoMap map) throws ARException {
        getApiRecorder().recordCall("ARSetServerInfo", "ssi", map);

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetServerInfo(this, map);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetServerInfo(this, map);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves server statistics.
     * 
     * @param fields    Structure used to retrieve server-statistics information.
     * @return A Map containing the retrieved server-statistics information.
     */
    public ServerInfoMap getServerStatistics(int[] fields) throws ARException {
        // The int array is wrapped so the recorder receives it as exactly one argument.
        getApiRecorder().recordCall("getServerStatistics", "gss", new Object[]{fields});

        ServerInfoMap map = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                map = ((ProxyJRpc) proxy).ARGetServerStatistics(this, fields);
            } else if (isProxy(proxy)) {
            map = ((Proxy) proxy).ARGetServerStatistics(this, fields);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), map);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return map;
    }

    /**
     * Creates the support file.
     * @param file      Structure containing the support file information.
     * @return The API returns fileId if successful.
     */
    public int createSupportFile(SupportFile file) throws ARException, IOException {
        getApiRecorder().recordCall("ARCreateSupportFile", "cfl", file);
        // Stays 0 when the proxy matches neither type, so 0 is then returned. It is also the value
        // recorded when the call throws.
        int fileId = 0;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                fileId = ((ProxyJRpc) proxy).ARCreateSupportFile(this, file);
            } else if (isProxy(proxy)) {
                fileId = ((Proxy) proxy).ARCreateSupportFile(this, file);
            }
        } finally {
            // Inside finally, so the recorded file ID is 0 whenever the proxy call did not
            // complete.
            getApiRecorder().recordLabeledResult(getLastStatus(), "File ID : ", new Object[]{Integer.valueOf(fileId)});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return fileId;
    }

    /**
     * Deletes the support file from the server.
     * @param key contains the data fields used to identify the support file.
     */
    public void deleteSupportFile(SupportFileKey key) throws ARException {
        getApiRecorder().recordCall("ARDeleteSupportFile", "dfl", key);
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARDeleteSupportFile(this, key);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARDeleteSupportFile(this, key);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name          The name of the form or filter.
     * @param fileId        Unique identifier for the support file.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId) throws ARException {
        // Forwards with a null serverName, which then goes through the overload that supplies type
        // 1 and index 0.
        return getSupportFile(name, fileId, null);
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name          The name of the form or filter.
     * @param fileId        Unique identifier for the support file.
     * @param serverName    passed on to the server with the request.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId, String serverName) throws ARException {
        // Forwards with type 1 and index 0.
        return getSupportFile(name, fileId, 1, 0, serverName);
    }

    /**
     * Retrieves the support file from the server.
     * 
     * @param name              The name of the form or filter.
     * @param fileId            Unique identifier for the support file.
     * @param type              The type of the object that owns the support file.
     * @param index             The identifier of the object that owns the support file.
     * @param serverName        passed on to the server with the request.
     * @return a support file structure if successful.
     */
    public SupportFile getSupportFile(String name, int fileId, int type, int index, String serverName)
            throws ARException {
        // The recorded argument order is type, name, index, fileId, serverName, which differs from
        // the order passed to the proxy.
        getApiRecorder().recordCall("ARGetSupportFile", "gfl", Integer.valueOf(type), name, Integer.valueOf(index),
                Integer.valueOf(fileId), serverName);

        SupportFile file = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                // Both proxy types receive serverName here, unlike the escalation create, set and
                // delete calls.
                file = ((ProxyJRpc) proxy).ARGetSupportFile(this, name, fileId, type, index, serverName);
            } else if (isProxy(proxy)) {
            file = ((Proxy) proxy).ARGetSupportFile(this, name, fileId, type, index, serverName);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), file);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return file;
    }

    /**
     * Sets the support file in the server.
     * @param file      Structure containing the support file to set on the server.
     */
    public void setSupportFile(SupportFile file) throws ARException {
        getApiRecorder().recordCall("ARSetSupportFile", "sfl", file);
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetSupportFile(this, file);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetSupportFile(this, file);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /** 
     * Retrieves a list of support file ids.
     * @param object_type      The type of the object that owns the support files.
     * @param name             The name of the form or filter for which support files must be retrieved.
     * @param object_id        The identifier of the object that owns the support files.
     * @param last_changed     only support files changed since this time are retrieved.
     * @return The list of support file ids.
     */
    public List<Integer> getListSupportFile(int object_type, String name, int object_id, long last_changed)
            throws ARException {
        getApiRecorder().recordCall("ARGetListSupportFile", "glfl", Integer.valueOf(object_type), name,
                Integer.valueOf(object_id), Long.valueOf(last_changed));

        List<Integer> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListSupportFile(this, object_type, name, object_id, last_changed);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListSupportFile(this, object_type, name, object_id, last_changed);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of objects for support files.
     * @param object_type      The type of the object that owns the support files.
     * @param name             The name of the form or filter for which support files must be retrieved.
     * @param object_id        The identifier of the object that owns the support files.
     * @param last_changed     only support files changed since this time are retrieved.
     * @return A List of support file objects.
     */
    public List<SupportFile> getListSupportFileObjects(int object_type, String name, int object_id, long last_changed)
            throws ARException {
        // This call goes straight to the proxy. Nothing is recorded before or after it, and the
        // proxy is still released in finally.
        List<SupportFile> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListSupportFileObjects(this, object_type, name, object_id,
                        last_changed);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListSupportFileObjects(this, object_type, name, object_id,
                    last_changed);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves the sets of currency ratios effective on the given dates.
     * 
     * @param timestamp_list   The list of dates for which currency ratios are retrieved
     * @return one currency ratio set per date.
     */
    public List<String> getMultipleCurrencyRatioSets(List<Timestamp> timestamp_list) throws ARException {
        // The whole timestamp list is recorded as one argument. The result holds one entry per
        // timestamp when the call succeeds.
        getApiRecorder().recordCall("ARGetMultipleCurrencyRatioSets", "gmcrs", timestamp_list);

        List<String> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetMultipleCurrencyRatioSets(this, timestamp_list);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetMultipleCurrencyRatioSets(this, timestamp_list);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of the groups that the specified user is a member of.
     * 
     * @param user_name    The name of a user.
     * @param password     The user's password.
     * @return The groups of the user.
     */
    public List<GroupInfo> getListGroup(String user_name, String password) throws ARException {
        // A null user name is recorded as "F" with no name or password arguments.
        if (user_name == null) {
            getApiRecorder().recordCall("ARGetListGroup", "glg", "F");
        } else {
            // Only a placeholder goes to the recorder in place of the password, while the real
            // password is still passed to the proxy below. The "T" flag marks that a user name was
            // given.
            getApiRecorder().recordCall("ARGetListGroup", "glg", "T", user_name, "<password here>");
        }

        List<GroupInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListGroup(this, user_name, password);
            } else if (isProxy(proxy)) {
            list = ((Proxy) proxy).ARGetListGroup(this, user_name, password);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of application roles for the named user.
     * 
     * @param app_name      Name of the application.
     * @param user_name     The name of a user.
     * @param password      The user's password.
     * @return The application roles of the user.
     */
    public List<RoleInfo> getListRole(String app_name, String user_name, String password) throws ARException {
        // A null user name records only the application name and "F".
        if (user_name == null) {
            getApiRecorder().recordCall("ARGetListRole", "glr", app_name, "F");
        } else {
            // The application name is recorded first, then "T", the user name and a placeholder in
            // place of the password. The real password still goes to the proxy.
            getApiRecorder().recordCall("ARGetListRole", "glr", app_name, "T", user_name, "<password here>");
        }

        List<RoleInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListRole(this, app_name, user_name, password);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListRole(this, app_name, user_name, password);
            } 
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser() throws ARException {
        // Forwards with user type 2. That overload then passes 0 for last_changed.
        return getListUser(2);
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser(int user_type) throws ARException {
        // Forwards with 0 for last_changed.
        return getListUser(user_type, 0L);
    }

    /**
     * Retrieves a list of users defined in a User form.  
     * @return  The list of users.
     */
    public List<UserInfo> getListUser(int user_type, long last_changed) throws ARException {
        // Both arguments are boxed so they are recorded as objects.
        getApiRecorder().recordCall("ARGetListUser", "glu", Integer.valueOf(user_type), Long.valueOf(last_changed));

        List<UserInfo> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListUser(this, user_type, last_changed);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListUser(this, user_type, last_changed);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /** 
     * Retrieves list of host IDs.
     * @return     The List of host IDs.
     * @throws ARException 
     */
    public List<String> getAllLocalHostIDs() throws ARException {
        // Nothing is recorded for this call. The result is null whenever the Proxy branch is not
        // taken.
        List<String> retList = null;
        ApiProxyI proxy = null;
        try {
       
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // A JRpc proxy has no such operation. On that path nothing is sent and null is
            // returned, while the proxy is still released below.
            if (isProxyJRpc(proxy)) {
                //JRPC does not support this operation
            } else if (isProxy(proxy)) {
            retList = ((Proxy) proxy).ARGetAllLocalHostIDs(this);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return retList;
    }
    
    /**
     * Retrieves a list of all application states.
     * @return the returned application state list
     */
    public List<String> getListApplicationState() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetListApplicationState", "glas", new Object[0]);

        List<String> list = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                list = ((ProxyJRpc) proxy).ARGetListApplicationState(this);
            } else if (isProxy(proxy)) {
                list = ((Proxy) proxy).ARGetListApplicationState(this);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), list);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return list;
    }

    /**
     * Gets the data of a single application state.
     * @param application_state_name name of the application state.
     * @return the application state as is on the server
     */
    public String getApplicationState(String application_state_name) throws ARException {
        getApiRecorder().recordCall("ARGetApplicationState", "gas", application_state_name);

        String data = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                data = ((ProxyJRpc) proxy).ARGetApplicationState(this, application_state_name);
            } else if (isProxy(proxy)) {
                data = ((Proxy) proxy).ARGetApplicationState(this, application_state_name);
            }
        } finally {
            // Inside finally, so null data is recorded under this label when the call throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "Application State Data: ", new Object[]{data});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return data;
    }

    /**
     * Sets a single application state.
     * @param application_state_name name of the application state
     * @param data Data to be put in the state
     */
    public void setApplicationState(String application_state_name, String data) throws ARException {
        getApiRecorder().recordCall("ARSetApplicationState", "sas", application_state_name, data);

        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARSetApplicationState(this, application_state_name, data);
            } else if (isProxy(proxy)) {
            ((Proxy) proxy).ARSetApplicationState(this, application_state_name, data);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }
    /**
     * Retrieves license information.
     * @param license_type         The license information to be retrieved.
     * @return The List of the license information.
     */
    public List<LicenseInfo> getListLicense(String license_type) throws ARException {
        getApiRecorder().recordCall("ARGetListLicense", "gll", license_type);

        List<LicenseInfo> lics = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                lics = ((ProxyJRpc) proxy).ARGetListLicense(this, license_type);
            } else if (isProxy(proxy)) {
            lics = ((Proxy) proxy).ARGetListLicense(this, license_type);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), lics);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return lics;
    }

    /**
     * Retrieves a list of the users registered to receive alert messages from the server.
     * @return Returns the users that are registered for alerts. 
     */
    public List<String> getListAlertUser() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetListAlertUser", "glau", new Object[0]);

        List<String> users = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                users = ((ProxyJRpc) proxy).ARGetListAlertUser(this);
            } else if (isProxy(proxy)) {
            users = ((Proxy) proxy).ARGetListAlertUser(this);
            }
        } finally {
            // Inside finally, so a null users list is recorded under this label when the call
            // throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "users List: \n", new Object[]{users});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return users;
    }

    /**
     * Retrieves the text associated with a specified error number.
     * @param messageNum the error number
     * @return The API returns message text.
     */
    public String getTextForErrorMessage(int messageNum) throws ARException {
        getApiRecorder().recordCall("ARGetTextForErrorMessage", "gem", Integer.valueOf(messageNum));

        String error = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                error = ((ProxyJRpc) proxy).ARGetTextForErrorMessage(this, messageNum);
            } else if (isProxy(proxy)) {
            error = ((Proxy) proxy).ARGetTextForErrorMessage(this, messageNum);
            }
        } finally {
            // Inside finally, so null text is recorded under this label when the call throws.
            getApiRecorder().recordLabeledResult(getLastStatus(), "Error Text : ", new Object[]{error});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return error;
    }

    /**
     * Retrieves the character set used by the server.
     */
    public String getServerCharSet() throws ARException {
        // An empty array records the call with no arguments.
        getApiRecorder().recordCall("ARGetServerCharSet", "gscs", new Object[0]);

        String charSet = null;
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                charSet = ((ProxyJRpc) proxy).ARGetServerCharSet(this);
            } else if (isProxy(proxy)) {
            charSet = ((Proxy) proxy).ARGetServerCharSet(this);
            }
        } finally {
            // The character set is wrapped in an array before recording. Null is recorded when the
            // call throws or no proxy type matched.
            getApiRecorder().recordResult(getLastStatus(), new Object[]{charSet});
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return charSet;
    }

    /**
     * Changes this connection so it works as if the user is another user.
     * 
     * @param userName the user to impersonate.
     */
    public void impersonateUser(String userName) throws ARException {
        // No call or result is recorded for this operation. Only the proxy call and its release
        // happen here.
        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                 ((ProxyJRpc) proxy).ARSetImpersonatedUser(this, userName);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARSetImpersonatedUser(this, userName);
            }
        } finally {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves statistics information.
     */
    public List<StatisticsResultInfo> getEntryStatistics(String form_name, QualifierInfo qualifier,
            ArithmeticOrRelationalOperand ops, int stat_type, int[] group_by_field_list_ids)
            throws ARException {
        getApiRecorder().recordCall("ARGetEntryStatistics", "stat", form_name, qualifier, 
                ops, Integer.valueOf(stat_type), group_by_field_list_ids);

        List<StatisticsResultInfo> statResultList = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                statResultList = ((ProxyJRpc) proxy).ARGetEntryStatistics(this, form_name, qualifier, 
                        ops, stat_type, group_by_field_list_ids);
            } else if (isProxy(proxy)) {
                statResultList = ((Proxy) proxy).ARGetEntryStatistics(this, form_name, qualifier, 
                        ops, stat_type, group_by_field_list_ids);
            }

        } finally {
            // resetTransactionOnError runs on every exit, whether the call returns normally or
            // throws, and before the proxy is released.
            resetTransactionOnError();
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        // Recorded only after a normal return. An exception from the proxy skips this record.
        getApiRecorder().recordResult(getLastStatus(), statResultList);
        return statResultList;
    }

    /**
     * Runs an SQL command on the server and returns its result.
     */
    public SQLResult getListSQL(String form_name, int max_return_len, boolean change_since) throws ARException {
        // The boolean is boxed so it is recorded as an object, alongside the form name and the
        // maximum return length.
        getApiRecorder().recordCall("ARGetListSQL", "glsql", form_name, Integer.valueOf(max_return_len), 
                Boolean.valueOf(change_since));

        SQLResult result = null;
        ApiProxyI proxy = null;

        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                result = ((ProxyJRpc) proxy).ARGetListSQL(this, form_name, max_return_len, change_since);
            } else if (isProxy(proxy)) {
                result = ((Proxy) proxy).ARGetListSQL(this, form_name, max_return_len, change_since);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus(), result);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return result;
    }

    /**
     * Registers to receive alert messages.
     * 
     * @param type            the registration mode.
     * @param alert_threshold passed on to the server with the request.
     */
    public void registerForAlerts(int type, int alert_threshold) throws ARException {
        // Both integers are boxed before recording. The status is recorded in finally, whether or
        // not registration succeeds.
        getApiRecorder().recordCall("ARRegisterForAlerts", "rfa", Integer.valueOf(type), Integer.valueOf(alert_threshold));

        ApiProxyI proxy = null;
        try {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (isProxyJRpc(proxy)) {
                ((ProxyJRpc) proxy).ARRegisterForAlerts(this, type, alert_threshold);
            } else if (isProxy(proxy)) {
                ((Proxy) proxy).ARRegisterForAlerts(this, type, alert_threshold);
            }
        } finally {
            getApiRecorder().recordResult(getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }
}
