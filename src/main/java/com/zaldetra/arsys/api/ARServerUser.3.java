package com.zaldetra.arsys.api;
import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import com.zaldetra.arsys.apitransport.session.ArStatusInfo;
import java.util.List;

/**
 * An ARServerUser object identifies a single user of the BMC Remedy Action Request System (AR System).
 * 
 * For example, the following code retrieves a menu by its name.
 * 
 * <pre>
 * Menu menu = context.getMenu(menuName, new MenuCriteria());
 * ...
 * ...
 * </pre>
 */
public class ARServerUser extends ApiUserContextBase
{
    /**
     * Menu operations
     */
    
    void deleteMenu(
            String objectName,
            int advisibility,
            String fieldName,
            String menuKeyword) throws ARException
    {
        // The recorder call is started first and ended in finally. Each startCall is therefore
        // paired with an endCall even when getProxy or the server call throws. The same shape is
        // used by the methods below.
        this.getApiRecorder().startCall("ARDeleteMenu", "dc", objectName, Integer.valueOf(advisibility), fieldName, menuKeyword);

        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // The proxy type decides which signature is used. The Proxy path sends only objectName
            // and advisibility, so fieldName and menuKeyword reach the server only through
            // ProxyJRpc.
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteMenu(this, objectName, advisibility, fieldName, menuKeyword);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteMenu(this, objectName, advisibility);
            }
        }
        finally {
            this.getApiRecorder().endCall(this.getLastStatus());
            // Every proxy taken from ProxyManager is handed back here, on failure as well as
            // success. If getProxy itself threw, proxy is still null at this point.
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves a Menu structure from this server.
     * 
     * @param objectName - the name of the menu to retrieve
     * @param criteria - Specification of the property fragments to return
     * 
     * @return The Menu object that was retrieved.
     * 
     * @throws ARException If an error occurs while attempting to load the Menu.
     */
    public Menu getMenu(
            String objectName, 
            MenuCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetMenu", "gc", objectName);

        Menu menu = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                menu = ((ProxyJRpc)proxy).ARGetMenu(this, objectName, criteria);
            } else if (this.isProxy(proxy)) {
                menu = ((Proxy)proxy).ARGetMenu(this, objectName, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menu);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Runs outside finally, so no hash is computed when the call throws. The hash is tied to
        // the criteria used for this retrieval.
        menu.calculateHashCodeOnGet(criteria);
        return menu;
    }

    /**
     * Updates a menu based on the specified Menu object.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     *            The name of the menu to update is contained in the Menu object.
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    public void setMenu(Menu menu) throws ARException
    {
        // Both names are null, so the JRpc call carries no existing name or changed item.
        this.setMenu(menu, null, null);
    }

    /**
     * Updates a menu based on the specified Menu object.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     * @param existingMenuName - Specifies the name of the menu that is changed.
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    public void setMenu(
            Menu menu, 
            String existingMenuName) throws ARException
    {
        // A null changedItemName means no field or keyword change is passed on.
        this.setMenu(menu, existingMenuName, null);
    }
    
    /**
     * setMenu call that passes through the change field 
     * for field and keyword if a dynamic menu is changed.
     * 
     * @param menu - A Menu object that contains the new information for the menu to update.
     * @param existingMenuName - Specifies the name of the menu that is changed.
     * @param changedItemName - Specifies the field / keyword name that is changed
     * 
     * @throws ARException If an error occurs while attempting to update the
     *             menu.
     */
    void setMenu(
            Menu menu, 
            String existingMenuName, 
            String changedItemName) throws ARException
    {
        this.getApiRecorder().startCall("ARSetMenu", "sc", menu, existingMenuName, changedItemName);
        // Change flags are calculated before the proxy is fetched, so they reflect the menu as
        // handed in. They are reset only after a normal return, so a failed set leaves them in
        // place for a retry.
        menu.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            // Only ProxyJRpc receives existingMenuName and changedItemName. Proxy is given the
            // menu alone, so a rename or item change is carried only on the JRpc path.
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetMenu(this, menu, existingMenuName, changedItemName);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetMenu(this, menu);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        // Skipped when the call throws, which keeps the pending changes marked.
        menu.resetChangeFlags();
    }

    /**
     * Retrieves a list of menu names.
     * 
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * 
     * @return An array of String objects containing the names of the menus that fit
     *         the criteria.
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     * 
     * @see #getListMenu(long, List, List, ObjectPropertyMap) 
     */
    public List<String> getListMenu(long menuType, List<String> nameMatch, List<String> excludeMatch) throws ARException
    {
        // Null filters means no subclass filtering is requested.
        return this.getListMenu(menuType, nameMatch, excludeMatch, null);
    }

    /**
     * Retrieves a list of menu names.
     *  
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * @param filters Server-side filtering for subclasses
     * 
     * @return An array of String objects containing the names of the menus that fit
     *         the criteria.
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menu.
     */
    public List<String> getListMenu(long menuType, List<String> nameMatch, List<String> excludeMatch, ObjectPropertyMap filters) throws ARException
    {
        // The recorder receives the arguments as passed, including a null filters map.
        this.getApiRecorder().startCall("ARGetListMenu", "glc", Long.valueOf(menuType), nameMatch, excludeMatch, filters);
        List<String> rc = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                rc = ((ProxyJRpc)proxy).ARGetListMenu(this, menuType, nameMatch, excludeMatch, filters);
            } else if (this.isProxy(proxy)) {
                rc = ((Proxy)proxy).ARGetListMenu(this, menuType, nameMatch, excludeMatch, filters);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), rc);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        return rc;
    }

    /**
     * Retrieves a list of Menu objects.
     * 
     * @param menuType - Specifies the type of menu entities to retrieve.
     * @param nameMatch - Specifies strings to select a subset of menu forms that match
     *            the specified strings. Use an asterisk (*) as the wildcard.
     * @param excludeMatch - Specifies strings to select a subset of menu forms that do
     *            not match the specified strings. Use an asterisk (*) as the
     *            wildcard. This parameter is used only if the nameMatch parameter
     *            is specified.
     * @param criteria - Specification of the object fragments to return
     * 
     * @return An array of Menu objects that fit the criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     */
    public List<Menu> getListMenuObjects(
            long menuType, 
            List<String> nameMatch, 
            List<String> excludeMatch, 
            MenuCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetListMenuObjects", "gmc", Long.valueOf(menuType), nameMatch, excludeMatch);

        // criteria is defaulted after startCall, so in this overload the recorder never sees it. A
        // non-null criteria is needed both by the proxy call and by calculateHashCodeOnGet below.
        if (null == criteria)
        {
            criteria = new MenuCriteria();
        }
        
        List<Menu> menuObjectList = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                menuObjectList = ((ProxyJRpc)proxy).ARGetListMenuObjects(this, menuType, nameMatch, excludeMatch, criteria);
            } else if (this.isProxy(proxy)) {
                menuObjectList = ((Proxy)proxy).ARGetListMenuObjects(this, menuType, nameMatch, excludeMatch, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menuObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // A null list from the proxy is returned as null, not converted to an empty list.
        if (menuObjectList == null)
        {            
            return null;
        }
        
        for (int idx = 0; idx < menuObjectList.size(); idx++)
        {
            // Null entries are left in place and skipped. Each non-null menu comes back with
            // cleared change flags and a hash computed with the same criteria that was sent to the
            // server.
            if (menuObjectList.get(idx) != null)
            {
                menuObjectList.get(idx).resetChangeFlags();
                menuObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return menuObjectList;
    }

    /**
     * Retrieves a list of Menu object values from this server.
     * 
     * @param menuType - The type of menu entities to retrieve.
     * @param realMatch - Name of objects to return, matching pattern. An asterisk (*)
     *            is a wildcard character.
     * @param criteria - Specification of the object fragments to return
     * 
     * @return An array of Menu objects that fit the criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of menus.
     */
    public List<Menu> getListMenuObjects(
            long menuType, 
            List<String> realMatch,
            MenuCriteria criteria) throws ARException
    {
        // Unlike the four-argument overload, criteria is recorded as passed, possibly null, before
        // it is defaulted below.
        this.getApiRecorder().startCall("ARGetListMenuObjects", "gmc", Long.valueOf(menuType), realMatch, criteria);

        if (null == criteria)
        {
            criteria = new MenuCriteria();
        }
        
        ApiProxyI proxy = ProxyManager.getProxyManager().getProxy(this);
        List<Menu> menuObjectList = null;
        try
        {
            if (this.isProxyJRpc(proxy)) {
                menuObjectList = ((ProxyJRpc)proxy).ARGetListMenuObjects(this, menuType, realMatch, criteria);
            } else if (this.isProxy(proxy)) {
                menuObjectList = ((Proxy)proxy).ARGetListMenuObjects(this, menuType, realMatch, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), menuObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (menuObjectList == null)
        {            
            return null;
        }
        
        for (int idx = 0; idx < menuObjectList.size(); idx++)
        {
            // Same post-processing as the four-argument overload. Null entries stay in the list
            // untouched.
            if (menuObjectList.get(idx) != null)
            {
                menuObjectList.get(idx).resetChangeFlags();
                menuObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return menuObjectList;
    }
    
    /**
     * Creates a new field in an existing form in this server.
     * 
     * @param field - A Field object containing the value to use when creating the field. Upon
     *            successful completion, the key of the Field object
     *            is updated with the id of this new field.
     * @param partialCreate - Specifies whether partial objects should be allowed to be
     *            created.
     * 
     * @throws ARException If an error occurs while attempting to create the field.
     */
    public void createField(
            Field field, 
            boolean partialCreate) throws ARException
    {
        // The recorder receives the field before its display instance is replaced below.
        this.getApiRecorder().startCall("ARCreateField", "csf", field, Boolean.valueOf(partialCreate));
        
        Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
        // The display instance makes a round trip: it becomes a variant, is fixed for the server,
        // and is turned back into a DisplayInstanceMap that replaces the field's own. The fixup's
        // result is not kept, so it has effect only through v. This happens before
        // calculateChangeFlagsOnSet, so the flags are computed on the replaced display instance.
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
        field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
        // Flags are computed after the display instance is replaced, so they cover the converted
        // value.
        field.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        int fieldId = 0;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldId = ((ProxyJRpc)proxy).ARCreateField(this, field, partialCreate);
            } else if (this.isProxy(proxy)) {
                fieldId = ((Proxy)proxy).ARCreateField(this, field, partialCreate);
            }
            // The key is built from the field's form and the ID returned by the server. It is
            // assigned only when the proxy call did not throw.
            field.setKey(new FieldKey(field.getForm(), fieldId));
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Reached only on success. A failed create leaves the change flags set.
        field.resetChangeFlags();
    }

    /**
     * This method is used to create multiple fields. The Fields will be sent
     * to the server in the order specified in the argument. This must be
     * taken into account when adding/creating inter-related fields.
     * 
     * @param fieldList - array of fields to create
     * 
     * @throws ARException
     */
    public void createMultipleFields(List<Field> fieldList) throws ARException
    {
        this.getApiRecorder().startCall("ARCreateMultipleField", "cmsf", fieldList);
        
        // Every field is converted and flagged before any request is sent, and the whole list then
        // goes to the server in one call, in the given order. If a conversion throws part way, the
        // earlier fields already hold converted display instances but the server is never
        // contacted.
        for (Field field : fieldList)
        {
            Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
            DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
            field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
            
            field.calculateChangeFlagsOnSet();
        }
        
        List<Integer> fieldIds = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldIds = ((ProxyJRpc)proxy).ARCreateMultipleFields(this, fieldList);
            } else if (this.isProxy(proxy)) {
                fieldIds = ((Proxy)proxy).ARCreateMultipleFields(this, fieldList);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        for (int idx = 0; idx < fieldList.size(); idx++)
        {
            // Server-assigned IDs are paired with fields purely by index. fieldIds must be in the
            // same order as fieldList and at least as long. This loop runs only when the proxy
            // call returns normally. On an exception no field receives a key and every field keeps
            // its change flags.
            fieldList.get(idx).setKey(new FieldKey(fieldList.get(idx).getForm(), fieldIds.get(idx).intValue()));
            fieldList.get(idx).resetChangeFlags();
        }
    }

    /**
     * Deletes a field from an existing form in this server.
     * 
     * @param schemaName - Name of the form containing the field to delete
     * @param fieldId - Field to delete
     * @param deleteOption - Specifies if BMC Remedy AR System should perform all deletions
     *            (AR_ALL_OBJECTS), or the minimum (AR_OBJECT_DEFN_ONLY). Valid
     *            values are AR_ALL_OBJECTS and AR_OBJECT_DEFN_ONLY.
     * 
     * @throws ARException
     */
    public void deleteField(
            String schemaName, 
            int fieldId, 
            int deleteOption) throws ARException
    {
        this.getApiRecorder().startCall("ARDeleteField", "dsf", schemaName, Integer.valueOf(fieldId), Integer.valueOf(deleteOption));

        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteField(this, schemaName, fieldId, deleteOption);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteField(this, schemaName, fieldId, deleteOption);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves all parts of a field from this server.
     * 
     * @param schemaName - Name of the form containing the field to retrieve
     * @param fieldId - Field to retrieve
     * 
     * @throws ARException
     * 
     * @see #getField(String, int, FieldCriteria)
     */
    public Field getField(
            String schemaName, 
            int fieldId) throws ARException
    {
        // The criteria asks for every part of the field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getField(schemaName, fieldId, criteria);
    }
    
    /**
     * Retrieves parts of a field from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schemaName - Name of the form containing the field to retrieve
     * @param fieldId - Field to retrieve
     * @param criteria - Specification of the fragments of the object to return 
     * 
     * @return retrieved Field object
     * 
     * @throws ARException
     */
    public Field getField(
            String schemaName, 
            int fieldId, 
            FieldCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetField", "gsf", schemaName, Integer.valueOf(fieldId));
        
        Field fieldObject = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObject = ((ProxyJRpc)proxy).ARGetField(this, schemaName, fieldId, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObject = ((Proxy)proxy).ARGetField(this, schemaName, fieldId, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), fieldObject);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Post-processing runs only after a normal return. Change flags are cleared first, then
        // the display properties are converted back from the server form. The hash is computed
        // last so that it reflects the object as the caller receives it.
        fieldObject.resetChangeFlags();
        DisplayInstanceMap.fixARDisplayProps(fieldObject.getDisplayInstance());
        fieldObject.calculateHashCodeOnGet(criteria);
        return fieldObject;
    }

    /**
     * Updates an existing field in a form. This operation modifies only those properties
     * whose internal change flags are set. See ChangeFlags
     * for more information about change flag management.
     * 
     * @param field - A Field object that contains the field properties to use when modifying
     *            the existing field.
     * 
     * @see #getField(String, int, FieldCriteria)
     * 
     * @throws ARException If an error occurs while attempting to update the field.
     */
    public void setField(Field field) throws ARException
    {
        this.getApiRecorder().startCall("ARSetField", "ssf", field);
        // A null display instance is left alone. Only a present one is converted for the server.
        if (field.getDisplayInstance() != null)
        {
            Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
            DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
            field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
        }
        
        // Flags are computed after any conversion above, on the field as it will be sent.
        field.calculateChangeFlagsOnSet();
        
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetField(this, field);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetField(this, field);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Skipped when the call throws, so the unsent changes stay flagged.
        field.resetChangeFlags();
    }

    /**
     * Updates multiple fields in a form on this server.
     * 
     * @param fieldList - List of fields to update
     * 
     * @throws ARException If an error occurs while attempting to update the multiple fields.
     */
    public void setMultipleFields(List<Field> fieldList) throws ARException
    {
        this.getApiRecorder().startCall("ARSetMultipleFields", "smsf", fieldList);

        // All fields are converted and flagged first, then sent together in a single request.
        for (Field field : fieldList)
        {
            // A field without a display instance is sent as is. Only a present display instance
            // goes through the conversion round trip.
            if (field.getDisplayInstance() != null)
            {
                Object v = ARTypeMgr.getInstance().ObjectToVariant(field.getDisplayInstance(), this);
                DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v);
                field.setDisplayInstance(ARTypeMgr.getInstance().ObjectFromVariant(DisplayInstanceMap.class, v, this));
            }
            
            field.calculateChangeFlagsOnSet();
        }

        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetMultipleFields(this, fieldList);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetMultipleFields(this, fieldList);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // only fields that were updated without error get their change flags reset
        for (int idx = 0; idx < fieldList.size(); idx++)
        {
            Field field = fieldList.get(idx);
            // Status entries are matched to fields by list position. getMultiLastStatus() must
            // therefore hold one ArStatusInfo per field, in the same order as fieldList. A field
            // whose entry reports an error keeps its change flags set, so a later
            // setMultipleFields call sends those properties again.
            if (!((ArStatusInfo) this.getMultiLastStatus().get(idx)).hasError())
            {
                field.resetChangeFlags();
            }
        }
    }

    /**
     * Retrieves a list of the field IDs in the specified form that match the specified criteria.
     *
     * @param schemaName - Name of the form from which to retrieve the IDs
     * @param fieldType - A bitmask that specifies the criteria by which to select the
     *            field IDs
     * @param fieldOption - Specifies criteria by which to select the field IDs
     * 
     * @return List of field IDs in the form that match the fieldType and fieldOption criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list of field IDs.
     */
    public List<Integer> getListField(
            String schemaName, 
            int fieldType, 
            long fieldOption) throws ARException
    {
        // Null filters means no subclass filtering is requested.
        return getListField(schemaName, fieldType, fieldOption, null);
    }
    
    /**
     * Retrieves a list of the field IDs in the specified form that match the specified criteria.
     *
     * @param schemaName - Name of the form from which to retrieve the IDs
     * @param fieldType - A bitmask that specifies the criteria by which to select the
     *            field IDs
     * @param fieldOption - Specifies criteria by which to select the field IDs
     * @param filters filters to select particular subclasses
     * 
     * @return List of field IDs in the form that match the fieldType and fieldOption criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list of field IDs.
     */
    public List<Integer> getListField(
            String schemaName, 
            int fieldType, 
            long fieldOption,
            ObjectPropertyMap filters) throws ARException
    {
        // The recorder receives fieldOption before fieldType, the reverse of the parameter order.
        this.getApiRecorder().startCall("ARGetListField", "glsf", schemaName, Long.valueOf(fieldOption), Integer.valueOf(fieldType), filters);

        List<Integer> rc = null;
        ApiProxyI proxy = null;
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc is given filters. With Proxy, the field list is not filtered by
                // subclass on the server.
                rc = ((ProxyJRpc)proxy).ARGetListField(this, schemaName, fieldType, fieldOption, filters);
            } else if (this.isProxy(proxy)) {
                rc = ((Proxy)proxy).ARGetListField(this, schemaName, fieldType, fieldOption);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), rc);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        return rc;
    }

    /**
     * Retrieves a list of Field object values from this server.
     * 
     * @param schemaName - the form to retrieve the fields from.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(String schemaName) throws ARException
    {
        // Uses a fixed fieldType of 511 and fieldOption 0. Through the three-argument overload, it
        // also uses a criteria that retrieves every part.
        return this.getListFieldObjects(schemaName, 511, 0L);
    }

    /**
     * Retrieves a list of Field object values from this server.
     * The fieldType is used to further limit the fields that are retrieved.
     * 
     * @param schemaName - the form to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE_* value to limit the types of fields that are to
     *            be returned.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     * 
     * @see #getListField(String, int, long)
     */
    public List<Field> getListFieldObjects(
            String schemaName, 
            int fieldType) throws ARException
    {
        // fieldOption 0 places no option restriction. The three-argument overload then supplies a
        // full-retrieval criteria.
        return this.getListFieldObjects(schemaName, fieldType, 0L);
    }
        
    /**
     * Retrieves a list of Field object values from this server.
     * 
     * @param schemaName - the schema to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE value to limit the types of fields that are to
     *            be returned.
     * @param fieldOption - Used to request specific kinds of fields for the specified schema.
     *            Can specify fields that are 'locked', 'unlocked', 'hidden',
     *            'non-hidden'. See the api documentation for how these flags
     *            work.
     * 
     * @return List of Field objects containing field information

     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schemaName, 
            int fieldType, 
            long fieldOption) throws ARException
    {
        // The criteria asks for every part of each field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getListFieldObjects(schemaName, fieldType, fieldOption, criteria);
    }
    
    /**
     * Retrieves a list of Field object values from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldType - an AR_FIELD_TYPE value to limit the types of fields that are to
     *            be returned.  See the api documentation for how this flag works.
     * @param fieldOption - Used to request specific kinds of fields for the specified schema
     *            Can specify fields that are 'locked', 'unlocked', 'hidden',
     *            'non-hidden'. See the api documentation for how these flags
     *            work.
     * @param criteria - Specification of the fragments of the object to return
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldType, 
            long fieldOption,
            FieldCriteria criteria) throws ARException
    {
        // Recorded under the same call name as the ID-based overload, with fieldOption ahead of
        // fieldType.
        this.getApiRecorder().startCall("ARGetMultipleFields", "gmsf", schema, Long.valueOf(fieldOption), Integer.valueOf(fieldType));

        List<Field> fieldObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObjectList = ((ProxyJRpc)proxy).ARGetListFieldObjects(this, schema, fieldType, fieldOption, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObjectList = ((Proxy)proxy).ARGetListFieldObjects(this, schema, fieldType, fieldOption, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), fieldObjectList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        if (fieldObjectList == null)
        {            
            return null;
        }
        
        // criteria is not defaulted here, so a null value reaches both the proxy and
        // calculateHashCodeOnGet. Null entries are skipped. Every non-null field has its flags
        // cleared and its hash computed with the same criteria.
        for (int idx = 0; idx < fieldObjectList.size(); idx++)
        {
            if (fieldObjectList.get(idx) != null)
            {
                fieldObjectList.get(idx).resetChangeFlags();
                fieldObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        
        return fieldObjectList;
    }

    /**
     * Retrieves all parts of the specified fields from this server.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldIds - specifies the fields to return.
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     * 
     * @see #getListFieldObjects(String, int[], FieldCriteria)
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldIds[]) throws ARException
    {
        // The criteria asks for every part of each requested field.
        FieldCriteria criteria = new FieldCriteria();
        criteria.setRetrieveAll(true);
        return this.getListFieldObjects(schema, fieldIds, criteria);
    }

    /**
     * Retrieves a list of Field object values from this server.
     * Criteria is used with this method to determine the parts of the
     * Field that will be retrieved.
     * 
     * @param schema - the schema to retrieve the fields from.
     * @param fieldIds - specifies the fields to return.
     * @param criteria - Specification of the fragments of the object to return
     * 
     * @return List of Field objects containing field information
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of fields.
     */
    public List<Field> getListFieldObjects(
            String schema, 
            int fieldIds[],
            FieldCriteria criteria) throws ARException
    {
        // The recorder gets the fieldIds array but not the criteria.
        this.getApiRecorder().startCall("ARGetMultipleFields", "gmsf", schema, fieldIds);
        
        List<Field> fieldObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                fieldObjectList = ((ProxyJRpc)proxy).ARGetMultipleFields(this, schema, fieldIds, criteria);
            } else if (this.isProxy(proxy)) {
                fieldObjectList = ((Proxy)proxy).ARGetMultipleFields(this, schema, fieldIds, criteria);
            }
        }
        finally
        {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        this.getApiRecorder().endCall(this.getLastStatus(), fieldObjectList);
        
        if (fieldObjectList == null)
        {            
            return null;
        }
        
        // Same post-processing as the type-based overload. Null entries are skipped, and each
        // non-null field is hashed with the criteria used for the request.
        for (int idx = 0; idx < fieldObjectList.size(); idx++)
        {
            if (fieldObjectList.get(idx) != null)
            {
                fieldObjectList.get(idx).resetChangeFlags();
                fieldObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
      
        return fieldObjectList;
    }

    /**
     * Creates a new view on a form.
     * 
     * @param view - Contains the information needed to create the view
     * 
     * @throws ARException If an error occurs while attempting to create the view.
     */
    public void createView(View view) throws ARException
    {
        this.getApiRecorder().startCall("ARCreateView", "cv", view);
        Object v = ARTypeMgr.getInstance().ObjectToVariant(view.getDisplayProperties(), this);
        // View display properties are wrapped in a two-element array with 0 first, whereas the
        // field paths pass the variant directly. The return value of the fixup is not kept and v
        // is converted back on the next line, so the fixup only has effect through changes made
        // inside v itself.
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayPropertyMap", new Object[] { 0, v });
        view.setDisplayProperties(ARTypeMgr.getInstance().ObjectFromVariant(ViewDisplayPropertyMap.class, v, this));
        view.calculateChangeFlagsOnSet();
        int createdId = 0;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                createdId = ((ProxyJRpc)proxy).ARCreateView(this, view);
            } else if (this.isProxy(proxy)) {
                createdId = ((Proxy)proxy).ARCreateView(this, view);
            }
            view.setVUIId(createdId);
        }
        finally
        {
            // The recorded result is whatever VUI ID the view holds at this point. After success
            // that is the new ID. If the proxy throws, it is the ID the view carried before the
            // call, because setVUIId runs only after the proxy returns.
            this.getApiRecorder().endCall(this.getLastStatus(), Integer.valueOf(view.getVUIId()));
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Reached only on success. A failed create leaves the flags set.
        view.resetChangeFlags();
    }

    /**
     * Deletes an existing view from a form.
     * 
     * @param schemaName - The name of the form that contains the view to be deleted
     * @param viewId - The ID of the view to be deleted
     * 
     * @throws ARException
     */
    public void deleteView(
            String schemaName, 
            int viewId) throws ARException
    {
        this.getApiRecorder().startCall("ARDeleteView", "dv", schemaName, Integer.valueOf(viewId));
        
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARDeleteView(this, schemaName, viewId);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARDeleteView(this, schemaName, viewId);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
    }

    /**
     * Retrieves View property information from this server.
     * 
     * @param schemaName - The form name that contains the view whose properties to retrieve
     * @param viewId - The ID of the view whose properties are to be retrieved
     *
     * @return The property information for the requested view
     * 
     * @throws ARException If an error occurs while attempting to retrieve the view properties
     */
    public View getView(
            String schemaName, 
            int viewId) throws ARException
    {
        // A null criteria is passed through without defaulting, unlike getListMenuObjects, which
        // replaces null with a new MenuCriteria.
        return this.getView(schemaName, viewId, null);
    }
        
    /**
     * Retrieves View property information from this server using the input criteria.
     *
     * @param schemaName The form name that contains the view whose properties to retrieve
     * @param viewId The ID of the view whose properties are to be retrieved
     * @param criteria The property fragment specification to apply to the return object
     *
     * @return The property information for the requested view
     *
     * @throws ARException If an error occurs while attempting to retrieve the view properties
     */
    public View getView(
            String schemaName, 
            int viewId,
            ViewCriteria criteria) throws ARException
    {
        this.getApiRecorder().startCall("ARGetView", "gv", schemaName, Integer.valueOf(viewId));

        View view = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                view = ((ProxyJRpc)proxy).ARGetView(this, schemaName, viewId, criteria);
            } else if (this.isProxy(proxy)) {
                view = ((Proxy)proxy).ARGetView(this, schemaName, viewId, criteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), view);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Flags are cleared before the hash is computed. A null criteria, as passed by the
        // two-argument overload, goes unchanged to both the proxy and calculateHashCodeOnGet.
        view.resetChangeFlags();
        view.calculateHashCodeOnGet(criteria);
        
        return view;
    }

    /**
     * Updates the property information for a view.  This operation modifies
     * only those properties whose internal change flags are set. See ChangeFlags.
     *
     * @param view The input view object with the properties to update for the already existing view
     *
     * @throws ARException If an error occurs while attempting to update the view
     *             properties.
     */
    public void setView(View view) throws ARException
    {
        this.getApiRecorder().startCall("ARSetView", "sv", view);
        // Same round trip as createView. The view display properties are wrapped with 0 first, and
        // the fixup works through v, which is converted back on the next line.
        Object v = ARTypeMgr.getInstance().ObjectToVariant(view.getDisplayProperties(), this);
        DisplayInstanceMap.fixDisplayPropsForAR("DisplayPropertyMap", new Object[]{ 0, v });
        view.setDisplayProperties(ARTypeMgr.getInstance().ObjectFromVariant(ViewDisplayPropertyMap.class, v, this));
        // Flags are computed after the display properties are replaced, so they cover the
        // converted value.
        view.calculateChangeFlagsOnSet();
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                ((ProxyJRpc)proxy).ARSetView(this, view);
            } else if (this.isProxy(proxy)) {
                ((Proxy)proxy).ARSetView(this, view);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus());
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        // Skipped when the call throws, so the view keeps its change flags for a retry.
        view.resetChangeFlags();
    }

    /**
     * Retrieves a list of view IDs that satisfy the input criteria from a form.
     * 
     * @param schema - The name of the form to search for view IDs matching criteria
     * @param viewCriteria - A bitmask that describes the view IDs that are to be returned
     * 
     * @return list of View IDs that satisfy the given input criteria
     * 
     * @throws ARException If an error occurs while attempting to get the list of view IDs
     */
    public List<Integer> getListView(
            String schema, 
            long viewCriteria) throws ARException
    {
        // Null filters means no restriction on the returned properties.
        return getListView(schema, viewCriteria, null);
    }
    
    /**
     * Retrieves a list of view IDs that satisfy the input criteria from a form.
     * 
     * @param schema The name of the form on which to search for view IDs.
     * @param viewCriteria A bitmask that describes the view IDs that are to be returned.
     * Valid values are AR_VIEW_CRITERIA_TYPE_*. See the api documentation for
     * how views are used.
     * @param filters Restricted specification of the properties to return
     *
     * @return list of View IDs that satisfy the given input criteria
     *
     * @throws ARException If an error occurs while attempting to get the list of view IDs
     */
    
    public List<Integer> getListView(
            String schema, 
            long viewCriteria, 
            ObjectPropertyMap filters) throws ARException
    {
        this.getApiRecorder().startCall("ARGetListView", "glsv", schema, Long.valueOf(viewCriteria));

        List<Integer> viewList = null;
        ApiProxyI proxy = null;
            
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc is given filters. With Proxy, the filters argument has no effect
                // on the returned IDs.
                viewList = ((ProxyJRpc)proxy).ARGetListView(this, schema, viewCriteria, filters);
            } else if (this.isProxy(proxy)) {
                viewList = ((Proxy)proxy).ARGetListView(this, schema, viewCriteria);
            }
        }
        finally
        {
            this.getApiRecorder().endCall(this.getLastStatus(), viewList);
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }
        
        return viewList;
    }

    /**
     * Retrieves a list of View object values from this server.
     * 
     * @param schema - The name of the form on which to search for the view objects.
     * @param viewCriteria - A bitmask that describes the view objects that are to be returned
     * @param criteria - Specification of the object fragments to return
     * 
     * @return list of View objects that satisfy the given input criteria
     * 
     * @throws ARException If an error occurs while attempting to retrieve the list
     *             of views.
     */
    public List<View> getListViewObjects(
            String schema, 
            long viewCriteria,
            ViewCriteria criteria) throws ARException
    {
        // A null viewIds means the views are selected by viewCriteria.
        return getListViewObjects(schema, viewCriteria, null, criteria);
    }
    
    /**
     * Retrieves a list of View object values from this server.
     * 
     * @param schema The name of the form on which to search for the view objects.
     * @param viewCriteria A bitmask that describes the view objects that are to be returned.
     * Valid values are AR_VIEW_CRITERIA_TYPE_*. See the api documentation for
     * how views are used.
     * @param viewIds if not null, specifies which views to return. If null criteria is used.
     * @param criteria Specification of the object fragments to return
     *
     * @return list of View objects that satisfy the given input criteria
     *
     * @throws ARException If an error occurs while attempting to retrieve the
     *            list of views.
     */
    public List<View> getListViewObjects(
            String schema, 
            long viewCriteria,
            int[] viewIds,
            ViewCriteria criteria) throws ARException
    {
        // The recorder gets criteria but not viewIds.
        this.getApiRecorder().startCall("ARGetListViewObjects", "gmv", schema, Long.valueOf(viewCriteria), criteria);

        List<View> viewObjectList = null;
        ApiProxyI proxy = null;
        
        try
        {
            proxy = ProxyManager.getProxyManager().getProxy(this);
            
            if (this.isProxyJRpc(proxy)) {
                // Only ProxyJRpc receives viewIds. With Proxy, the views are chosen by
                // viewCriteria alone, even when viewIds is given.
                viewObjectList = ((ProxyJRpc)proxy).ARGetListViewObjects(this, schema, viewCriteria, viewIds, criteria);
            } else if (this.isProxy(proxy)) {
                viewObjectList = ((Proxy)proxy).ARGetListViewObjects(this, schema, viewCriteria, criteria); 
            }
        }
        finally 
        {
            ProxyManager.getProxyManager().releaseProxy(proxy, this);
        }

        this.getApiRecorder().endCall(this.getLastStatus(), viewObjectList);
        
        if (viewObjectList==null)
        {            
            return null;
        }
        
        // reset the change flags so that consumers won't have to do it.
        for (int idx = 0; idx < viewObjectList.size(); idx++)
        {
            // Null entries are skipped. Each non-null view also gets its hash computed with the
            // same criteria that selected its fragments.
            if (viewObjectList.get(idx)!=null)
            {
                viewObjectList.get(idx).resetChangeFlags();
                viewObjectList.get(idx).calculateHashCodeOnGet(criteria);
            }
        }
        return viewObjectList;
    }
    
    /**
     * Encodes a list of Diary entries with the timestamp and user attributes.
     * 
     * @param diary Diary data value to encode
     * 
     * @return Encoded diary list
     * 
     * @throws ARException
     */
    public static String encodeDiary(DiaryListValue diary) throws ARException
    {
        // Static, so it can be called without a server user. The encoding itself is done by
        // DiaryListValue.
        return diary.encode();
    }

    /**
     * Decodes a string containing AR System character field diary entries into a list of diary objects.
     * 
     * @param encodedDiary Encoded diary to parse into objects
     * 
     * @return a decoded diary value
     * 
     * @throws ARException
     */
    public DiaryListValue decodeDiary(String encodedDiary) throws ARException
    {
        // Uses no state of this user. Parsing is done entirely by DiaryListValue.decode.
        return DiaryListValue.decode(encodedDiary);
    }

    /**
     * This method parses a flat qualification string into a QualifierInfo
     * object using a default 'false' value for the boolean parameter.
     * @see #parseQualification(String, List, List, int, boolean)
     */
    public QualifierInfo parseQualification(
            String qualString,
            List<Field> queryFromList,
            List<Field> dataDictionary,
            int parsePos) throws ARException
    {
        return this.parseQualification(qualString, queryFromList, dataDictionary, parsePos, false);
    }
}
