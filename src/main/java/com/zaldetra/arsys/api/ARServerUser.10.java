package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.session.SessionPropertyManager;
import com.zaldetra.arsys.apitransport.ApiConfigI;
import com.zaldetra.arsys.apitransport.ApiPropertyManagerI;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import java.util.List;

/**
 * A class representing a specific context to an ARSystem server.
 */
public class ARServerUser extends ApiUserContextBase
{
  /**
   * This property manager is static, so every ARServerUser shares one instance;
   * getApiPropertyManager and getApiConfig read from it.
   */
  private static ApiPropertyManagerI apiPropMgr = new SessionPropertyManager(
      "APIPROPERTYMANAGER");
  /**
   * These fields are filled lazily by isProxy and isProxyJRpc and stay null until a class lookup
   * succeeds.
   */
  private Class<ApiProxyI> proxyClass = null;
  private Class<ApiProxyI> proxyJRpcClass = null;

  private class SpecialCommandIds
  {
    public static final int ARAPP_APPLIC_2_QUAL = 2;
    public static final int ARAPP_APPLIC_2_QUAL_FILTER = 3;
    public static final int ARAPP_APPLIC_2_QUAL_SFIELDS = 4;
    public static final int ARAPP_APPLIC_2_NAME_TO_ID = 6;
    public static final int ARAPP_APPLIC_2_ID_TO_NAME = 7;
    public static final int ARAPP_APPLIC_2_VAL_SFIELDS = 8;
    public static final int ARAPP_APPLIC_2_FMT_QUAL = 9;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_FLTR = 10;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_SFLD = 11;
    public static final int ARAPP_APPLIC_2_FMT_VAL_SFLD = 12;
    public static final int ARAPP_APPLIC_2_QUAL_L = 20;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_L = 21;
    public static final int ARAPP_APPLIC_2_NAME_TO_ID_L = 22;
    public static final int ARAPP_APPLIC_2_ID_TO_NAME_L = 23;
    public static final int ARAPP_APPLIC_2_FMT_QUAL_ID = 24;
    public static final int ARAPP_APPLIC_2_GET_FORM_ALIAS = 28;
    public static final int ARAPP_APPLIC_2_GET_FORM_NAME = 29;
    public static final int ARAPP_APPLIC_2_GET_LOCALE_VUIID = 36;
    public static final int ARAPP_APPLIC_2_QUAL_SFIELDS_L = 37;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetFilterQual.
   *
   * @return QualifierInfo
   */
  public QualifierInfo wfdGetFilterQual() throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetFilterQual", "dbgq", new Object[0]);

    QualifierInfo result = null;
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Dispatch rule used by most wrappers: a JRpc proxy runs the call, a plain Proxy gets
      // ARException(2, 98), and a proxy of neither type does nothing, leaving the result at its
      // initial value.
      if (this.isProxyJRpc(theProxy)) {
        result = ((ProxyJRpc)theProxy).ARWfdGetFilterQual(this); 
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      // Status is recorded and the proxy is released even when the call throws. releaseProxy may
      // receive null if getProxy itself failed.
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
    return result;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdSetQualifierResult.
   *
   * @param aResult
   */
  public void wfdSetQualifierResult(boolean aResult) throws ARException
  {
    getApiRecorder().recordCall("ARWFDSetQualifierResult", "dbsq",
        Boolean.valueOf(aResult));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy).ARWfdSetQualifierResult(this, 
          aResult); 
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdTerminateAPI.
   *
   * @param terminationAction
   */
  public void wfdTerminateAPI(int terminationAction) throws ARException
  {
    getApiRecorder()
      .recordCall("ARWFDTerminateAPI", "dbta",
        Integer.valueOf(terminationAction));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy)
          .ARWfdTerminateAPI(this, terminationAction);
      }
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetKeywordValue.
   *
   * @param keywordID
   * @return Value
   */
  public Value wfdGetKeywordValue(int keywordID) throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetKeywordValue", "dbkw",
      Integer.valueOf(keywordID));

    // Starts as an empty Value rather than null, so a proxy of neither type still returns a
    // non-null object.
    Value returnValue = new Value();
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);

      if (this.isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARWfdGetKeywordValue(this, 
          keywordID);
      } else {
        if (this.isProxy(theProxy)) {
          throw new ARException(
            2, 
            98);
        }
      }
    }
    finally
    {
      // Here only the release is in the finally block. The status below is recorded only after a
      // normal return, so an exception skips it.
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // This runs after release, so it reads the last status once the proxy has been handed back.
    getApiRecorder().recordStatus(getLastStatus());

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdGetUserContext.
   *
   * @param theUserId
   * @return WfdUserContext
   */
  public WfdUserContext wfdGetUserContext(int theUserId)
    throws ARException
  {
    getApiRecorder().recordCall("ARWFDGetUserContext", "dbuc",
      Integer.valueOf(theUserId));

    // Starts as an empty WfdUserContext, so the neither-type path returns a non-null object.
    WfdUserContext returnValue = new WfdUserContext();
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy))
        returnValue = 
          ((ProxyJRpc)theProxy).ARWfdGetUserContext(this, 
          theUserId);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdSetBreakpoint.
   *
   * @param bpnum
   * @param bp
   */
  public void wfdSetBreakpoint(int bpnum, WfdBreakpoint bp) throws ARException
  {
    getApiRecorder().recordCall("ARWFDSetBreakpoint", "dbsb", bp);

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);

      if (this.isProxyJRpc(theProxy))
        ((ProxyJRpc)theProxy).ARWfdSetBreakpoint(this, bp);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdClearBreakpoint.
   *
   * @param bpnum
   */
  public void wfdClearBreakpoint(int bpnum) throws ARException
  {
    getApiRecorder().recordCall("ARWFDClearBreakpoint", "dbcb",
      Integer.valueOf(bpnum));

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) 
        ((ProxyJRpc)theProxy).ARWfdClearBreakpoint(this, bpnum);
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdListBreakpoints.
   *
   * @return List&lt;WfdBreakpoint&gt;
   */
  public List<WfdBreakpoint> wfdListBreakpoints()
    throws ARException
  {
    getApiRecorder().recordCall("ARWFDListBreakpoints", "dblb", new Object[0]);

    ApiProxyI theProxy = null;
    List returnValue = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (this.isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARWfdListBreakpoints(this);
      }
      else if (this.isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARWfdClearAllBreakpoints.
   *
   */
  public void wfdClearAllBreakpoints() throws ARException
  {
    getApiRecorder().recordCall("ARWFDClearAllBreakpoints", "dbca",
      new Object[0]);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy)) {
        ((ProxyJRpc)theProxy).ARWfdClearAllBreakpoints(this);
      }
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }
    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    getApiRecorder().recordStatus(getLastStatus());
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARGetCacheEvent.
   *
   * @param schemaList
   * @param cacheID
   * @param timestampList
   * @return List&lt;Integer&gt;
   */
  public List<Integer> getCacheEvent(int[] schemaList, int cacheID, OutputInteger timestampList)
    throws ARException
  {
    getApiRecorder()
      .recordCall("ARGetCacheEvent", "gce", schemaList,
        Integer.valueOf(cacheID));

    ApiProxyI theProxy = null;
    List returnValue = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy)) {
        returnValue = ((ProxyJRpc)theProxy).ARGetCacheEvent(this, 
          schemaList, cacheID, timestampList);
      }
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      // Runs before the release and also on failure, so the transaction state is reset whenever
      // the last status shows an error.
      resetTransactionOnError();
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // Records both the status and the returned list, and only on a normal return.
    getApiRecorder().recordResult(getLastStatus(), returnValue);

    return returnValue;
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARRunEscalation.
   *
   * @param name
   */
  public void runEscalation(String name) throws ARException
  {
    getApiRecorder().recordCall("ARRunEscalation", "resc", name);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (isProxyJRpc(theProxy))
        ((ProxyJRpc)theProxy).ARRunEscalation(this, name);
      else if (isProxy(theProxy)) {
        throw new ARException(
          2, 
          98);
      }

    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARValidateFormCache.
   *
   * @param formName
   * @param changeTime
   * @param requestTime
   * @param timeFieldValue
   * @return ValidateFormCacheInfo
   */
  public ValidateFormCacheInfo getValidateFormCache(String formName, Timestamp changeTime, Timestamp requestTime, Timestamp timeFieldValue)
    throws ARException
  {
    getApiRecorder().recordCall("ArValidateFormCache", "vfc",
      changeTime, requestTime, timeFieldValue);

    ValidateFormCacheInfo returnValue = null;
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Unlike most wrappers, this throws for any proxy that is not JRpc, including one of neither
      // type.
      if (!isProxyJRpc(theProxy)) 
    	  throw new ARException(
          2, 
          98);
      returnValue = ((ProxyJRpc)theProxy)
          .ARValidateFormCache(this, formName, changeTime, requestTime, timeFieldValue);
    }
    finally
    {
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }

    // Reached only on success; an exception from the proxy skips recording entirely.
    getApiRecorder().recordResult(getLastStatus(), returnValue);

    return returnValue;
  }

  /**
   * Retrieves the api config that is associated with this instance.
   *
   * @return an instance of an Api config
   */
  public ApiConfigI getApiConfig() {
    // The config is stored in the shared property manager under the key "ARApiConfig" and cast to
    // ApiConfigI on each call.
    return (ApiConfigI)getApiPropertyManager().get("ARApiConfig");
  }

  /**
   * Returns the shared ApiPropertyManager.
   *
   * @return ApiPropertyManager object
   */
  public ApiPropertyManagerI getApiPropertyManager() {
    return apiPropMgr;
  }

  /**
   * Checks whether the given object is an instance of the Proxy class.
   *
   * @param proxy
   *  Instance of the proxy object
   * @return true
   *  If it is a Proxy, false otherwise or if the class cannot be loaded
   */
  private boolean isProxy(Object proxy) {
    // The class is loaded by name at most once per instance. The null check is repeated under the
    // instance lock so that two threads racing here still assign the field only once.
    if (null == this.proxyClass) {
      // Locking on this instance means the class lookup is shared per ARServerUser, not across
      // instances.
      synchronized (this) {
        if (null == this.proxyClass) {
          try {
            // On failure the field stays null, so a later call tries to load the class again
            // instead of caching the failure; this call reports false.
            this.proxyClass = ((Class<ApiProxyI>)Class.forName(getProxyClazzName()));
          }
          catch (Exception ex)
          {
            return false;
          }
        }
      }
    }
    // Reached only once proxyClass is set. A null proxy gives false, because Class.isInstance
    // returns false for null.
    return this.proxyClass.isInstance(proxy);
  }

  /**
   * Checks whether the given object is an instance of the ProxyJRpc class.
   *
   * @param proxy
   *  Instance of the proxy object
   * @return true
   *  If it is a ProxyJRpc, false otherwise or if the class cannot be loaded
   */
  private boolean isProxyJRpc(Object proxy) {
    // Same lazy, per-instance class lookup as isProxy, but for the JRpc proxy class name.
    if (null == this.proxyJRpcClass) {
      synchronized (this) {
        if (null == this.proxyJRpcClass) {
          try {
            this.proxyJRpcClass = 
              ((Class<ApiProxyI>)Class.forName(getProxyJrpcClazzName()));
          }
          catch (Exception ex)
          {
            // A load failure reports false and leaves the field null, so the lookup is retried on
            // the next call.
            return false;
          }
        }
      }
    }
    return this.proxyJRpcClass.isInstance(proxy);
  }

  /**
   * Wrapper of com.zaldetra.arsys.api.ARSetGetEntry.
   *
   * @param schemaName
   * @param queries
   *  Queries separated by '|'
   * @param fieldsToUpdate
   * @param timeout
   * @param queryFromIndex
   * @param fieldIdsToRetrieve
   * @return Entry
   */
  public Entry setGetEntry(String schemaName, String queries, Entry fieldsToUpdate, Timestamp timeout, int queryFromIndex,
      int[] fieldIdsToRetrieve) throws ARException
  {
	  // The queries are split on '|' only for the recorder, while the proxy receives the raw
	  // string. For example, "a|b" is recorded as ["a", "b"]. Trailing empty parts are dropped by
	  // String.split, so "a|b|" also gives two entries. A null string is recorded as an empty
	  // array.
	  getApiRecorder().recordCall("ARSetGetEntry","sge", schemaName, (queries != null) ? queries.split("\\|") : new String[0], fieldsToUpdate, timeout, queryFromIndex, fieldIdsToRetrieve);
	  ApiProxyI theProxy = null;
	  Entry result = null;
	  try
	  {
		 theProxy = ProxyManager.getProxyManager().getProxy(this);
	     // This wrapper is the only one here that supports both proxy types. A proxy of neither
	     // type leaves result null.
	     if(isProxyJRpc(theProxy))
	      result = ((ProxyJRpc)theProxy).ARSetGetEntry(this, schemaName, queries, fieldsToUpdate, timeout, queryFromIndex, fieldIdsToRetrieve);
	     else if(isProxy(theProxy))
			    result = ((Proxy)theProxy).ARSetGetEntry( this, schemaName, queries, fieldsToUpdate, timeout,queryFromIndex, fieldIdsToRetrieve);	         
	  }
	  finally
	  {
	    // The status is recorded here even on failure. On success it is recorded again, together
	    // with the result, by recordResult below.
	    getApiRecorder().recordStatus(getLastStatus());
	    // Runs after the status is recorded and before the proxy is released.
	    resetTransactionOnError();
	    ProxyManager.getProxyManager().releaseProxy(theProxy,this);
	  }
	  // Reached only on a normal return.
	  getApiRecorder().recordResult(getLastStatus(), result);
	  return result;
  }
  
  /**
   * Create an empty task.
   *
   * @param taskName
   *  The name of the task to create
   * @param owner
   *  The name of the owner of the task
   */
  void createTask(String taskName, String owner) throws ARException
  {
    getApiRecorder().recordCall("ARCreateTask", "tkcr", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      // Task and checkpoint operations require the JRpc proxy. Any other proxy, including one of
      // neither type, throws before the call is made.
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateTask(this, taskName, owner, null, null);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Create a task that contains objects.
   *
   * @param taskName
   *  The name of the task to create
   * @param owner
   *  The name of the owner of the task
   * @param ownerObject
   *  The object properties of the task
   * @param objectList
   *  The list of objects
   */
  void createTask(String taskName, String owner, ObjectPropertyMap ownerObject, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARCreateTask", "tkcr", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateTask(this, taskName, owner, ownerObject, objectList);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Set the property details of a task.
   *
   * @param task
   *  The modified task
   */  
  void setTask(TaskObject task) throws ARException
  {
    getApiRecorder().recordCall("ARSetTask", "tkset", task, task.getName());

    // Change flags must be computed before the call, so the proxy sends only the modified
    // properties.
    task.calculateChangeFlagsOnSet();    
    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARSetTask(this, task);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    
    // Reached only on success. If the call throws, the flags are kept, so a retry sends the same
    // changes.
    task.resetChangeFlags();
  }

  /**
   * Delete the specified task and remove associations.
   *
   * @param taskName
   *  The name of the task to delete
   */
  void deleteTask(String taskName) throws ARException
  {
    getApiRecorder().recordCall("ARDeleteTask", "tkdel", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARDeleteTask(this, taskName);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Commit the objects in the task.
   *
   * @param taskName
   *  The name of the task to commit
   * @param options
   *  The commit options
   */
  void commitTask(String taskName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARCommitTask", "tkcmt", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCommitTask(this, taskName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Roll back the task and return it to its original state.
   *
   * @param taskName
   *  The name of the task to roll back
   * @param options
   *  Rollback options
   */
  void rollbackTask(String taskName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARRollbackTask", "tkrb", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARRollbackTask(this, taskName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Create a checkpoint in the task
   *
   * @param taskName
   *  The name of the task containing the checkpoint to create
   * @param checkpointName
   *  The name of the checkpoint to create
   * @param options
   *  Options for creating a checkpoint
   * @param checkpointObject
   *  The object properties of the checkpoint
   */
  void createCheckpoint(String taskName, String checkpointName, String options, ObjectPropertyMap checkpointObject) throws ARException
  {
    getApiRecorder().recordCall("ARCreateCheckpoint", "tkccp", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARCreateCheckpoint(this, taskName, checkpointName, options, checkpointObject);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Delete a checkpoint in the task
   *
   * @param taskName
   *  The name of the task containing the checkpoint to delete
   * @param checkpointName
   *  The name of the checkpoint to delete
   */     
  void deleteCheckpoint(String taskName, String checkpointName) throws ARException
  {
    getApiRecorder().recordCall("ARDeleteCheckpoint", "tkdcp", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARDeleteCheckpoint(this, taskName, checkpointName);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }

  /**
   * Roll back the task to a checkpoint.
   *
   * @param taskName
   *  The name of the task to roll back
   * @param checkpointName
   *  The name of the checkpoint to roll back to
   * @param options
   *  Rollback options
   */
  void rollbackToCheckpoint(String taskName, String checkpointName, String options) throws ARException
  {
    getApiRecorder().recordCall("ARRollbackCheckpoint", "tkrbc", taskName, checkpointName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(!this.isProxyJRpc(theProxy))
        throw new ARException(2,98);
      ((ProxyJRpc)theProxy).ARRollbackToCheckpoint(this, taskName, checkpointName, options);
    }
    finally
    {
      this.getApiRecorder().recordStatus(this.getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
  }
  
  /**
   * Add the existing objects to the task.
   *
   * @param taskName
   *  The name of the task
   * @param objectList
   *  The list of objects
   */
  void addObjects(String taskName, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARAddObjects", "tkado", taskName, objectList);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARAddObjects(this, taskName, objectList);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }
  
  /**
   * Remove the existing objects from the task.
   *
   * @param taskName
   *  The name of the task
   * @param objectList
   *  The list of objects
   */
  void removeObjects(String taskName, List<ARVercntlObject> objectList) throws ARException
  {
    getApiRecorder().recordCall("ARRemoveObjects", "tkrmo", taskName, objectList);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARRemoveObjects(this, taskName, objectList);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Get the task and all associated objects.
   *
   * @param taskName
   *  The name of the task
   * @param task
   *  The task object to fill
   * @param objectFlags
   *  bitmask flags of object properties to be fetched
   */
  void getTask(String taskName, TaskObject task, ObjectPropertyFlags objectFlags) throws ARException
  {
    getApiRecorder().recordCall("ARGetTask", "tkget", taskName);

    ApiProxyI theProxy = null;
    try
    {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if (!this.isProxyJRpc(theProxy)) {
        throw new ARException(
          2,
          98);
      }
      ((ProxyJRpc) theProxy).ARGetTask(this, taskName, task, objectFlags);
    }
    finally
    {
      getApiRecorder().recordStatus(getLastStatus());
      ProxyManager.getProxyManager().releaseProxy(theProxy, this);
    }
  }

  /**
   * Get a list of tasks that match criteria you specify.
   *
   * @param owner
   *  The owner of the tasks
   * @param fromListLimit
   *  The lowest value to return in the list
   * @param toListLimit
   *  The highest value to return in the list
   * @param objectFlags
   *  bitmask flags of object properties to be fetched
   * @return List
   *  List of tasks
   */
  List getListTask(String owner, int fromListLimit, int toListLimit,
      ObjectPropertyFlags objectFlags) throws ARException {

    List returnValue = null;
    getApiRecorder().recordCall("ARGetListTask", "tkgl", 
        owner, 
        fromListLimit, 
        toListLimit);

    // The version check comes after recordCall but before a proxy is taken. A failing check is
    // therefore recorded as a call but holds no proxy.
    requireServerVersion75();

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(this.isProxyJRpc(theProxy))
        returnValue = ((ProxyJRpc) theProxy).ARGetListTask(
            this, owner, fromListLimit, toListLimit, returnValue, objectFlags);
      else if(this.isProxy(theProxy))
        throw new ARException(2, 98);
    } finally {
      // The result is recorded in the finally block, so a failed call records a null list.
      getApiRecorder().recordResult(getLastStatus(), returnValue);
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    return  returnValue;
  }

  /**
   * Get a list of checkpoints that match criteria you specify.
   *
   * @param taskName
   *  The name of the task
   * @param toListLimit
   *  The highest value to return in the list
   * @param checkpointFilter
   *  Filter for the checkpoint
   * @return List
   */
  List getListCheckpoint(String taskName, int toListLimit,
      CheckpointFilter checkpointFilter) throws ARException {

    List returnValue = null;
    getApiRecorder().recordCall("ARGetListCheckpoint", "tkglc", 
        taskName, 
        toListLimit);

    // Same ordering as getListTask: the call is recorded, then the version is checked, then a
    // proxy is acquired.
    requireServerVersion75();

    ApiProxyI theProxy = null;
    try {
      theProxy = ProxyManager.getProxyManager().getProxy(this);
      if(this.isProxyJRpc(theProxy))
        returnValue = ((ProxyJRpc) theProxy).ARGetListCheckpoint(
            this, taskName, toListLimit, returnValue, checkpointFilter);
      else if(this.isProxy(theProxy))
        throw new ARException(2, 98);
    } finally {
      getApiRecorder().recordResult(getLastStatus(), returnValue);
      ProxyManager.getProxyManager().releaseProxy(theProxy,this);
    }
    return returnValue;
  }

	/**
	* Creates an overlay of the given object.
	* 
	* @param overlaid The object that is being overlaid
	* 
	* @return The newly generated object(overlay)
	* 
	* @throws ARException If there is an error 
	*/
  public OverlayPropInfo createOverlay(OverlaidInfo overlaid) throws ARException
  {
	OverlayPropInfo result = null;

	getApiRecorder().recordCall("ARCreateOverlay", "co", overlaid);

	ApiProxyI theProxy = null;
	try {
		theProxy = ProxyManager.getProxyManager().getProxy(this);
		if(!this.isProxyJRpc(theProxy))
			throw new ARException(2, 98);
		// Only the JRpc proxy can create overlays; any other proxy throws first.
		result = ((ProxyJRpc) theProxy).ARCreateOverlay(this,overlaid);
	} finally {
		getApiRecorder().recordStatus(getLastStatus());
		ProxyManager.getProxyManager().releaseProxy(theProxy, this);
	}
	return result;
  }

	/**
	* Creates an overlay of the given object from an existing object.
	*
	* @param overlaid The object that is being overlaid
	* @param overlay The existing object(overlay)
	* 
	* @return The newly generated object(overlay) 
	*
	* @throws ARException if there is an error
	*/
  	public OverlayPropInfo createOverlayFromObject(OverlaidInfo overlaid, OverlaidInfo overlay) throws ARException
  	{
		// commandIndex is not read anywhere in this method.
		int commandIndex = 0;
		int overlaidIndex = 0;
		int overlayIndex = 0;
		// This stays empty when overlay is null, so the recorder always gets a non-null name.
		String overlayName = "";
		OverlayPropInfo result = null;

		// A null argument leaves its type index at 0, which the branches below treat as absent.
		if(overlaid != null)
		  	overlaidIndex = overlaid.getObjType();

		if(overlay != null) {
			overlayIndex = overlay.getObjType();
			overlayName = overlay.getObjectModificationLogLabel();
		}

		// Recorder mode depends on which object types are set. Mode 2 means both are non-zero, and
		// mode 1 means only the overlay is non-zero. Mode 3 covers every other case, including
		// both being zero or null.
		if(overlaidIndex != 0 && overlayIndex != 0) {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(2), overlaid, overlay, overlayName);
		}else if(overlayIndex != 0) {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(1), overlay, overlayName);
		}else {
	  		getApiRecorder().recordCall("ARCreateOverlay", "cofo", Integer.valueOf(3), overlaid, overlayName);
		}
		ApiProxyI theProxy = null;

		try {
	  		theProxy = ProxyManager.getProxyManager().getProxy(this);
	  		if(!this.isProxyJRpc(theProxy)) {
		  		throw new ARException(2, 98);
		  	}
			// Both arguments are passed unchanged, including nulls; the index checks above affect
			// only what is recorded.
			result = ((ProxyJRpc) theProxy).ARCreateOverlayFromObject(this,overlaid,overlay);
		} finally {
	  		getApiRecorder().recordStatus(getLastStatus());
	  		ProxyManager.getProxyManager().releaseProxy(theProxy, this);
		}
		return result;
  	}
	
  /**
   * Kind of actions to execute: SetFields actions or RunProcess actions.
   *
   */
  public enum ExecuteProcessActionType
  {
	   /**
	    * The ints are the wire values returned by intValue. There is no value 1, so the values are
	    * not ordinal positions.
	    */
	   Unknown(0),
	   SetFields(2),
	   RunProcess(3), ;

	   private int value;

	   private ExecuteProcessActionType(int value)
	   {
	     this.value = value;
	   }

	   /**
	    * Returns the int value of this ExecuteProcessActionType
	    * 
	    * @return The int value for this enum
	    */
	   public int intValue()
	   {
	     // Callers should use this value rather than ordinal(), because ordinal() would give 0, 1,
	     // 2 instead of 0, 2, 3.
	     return value;
	   }
  }
}
