package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import java.util.Iterator;
import java.util.List;

/**
 * ARServerUser's active link, filter and escalation calls all follow one shape: record the call,
 * borrow a proxy, dispatch on its type, then record the outcome and release the proxy in finally.
 */
public class ARServerUser extends ApiUserContextBase{
	public com.zaldetra.arsys.api.SQLResult getListSQLForActiveLink(String activeLinkName,
			int actionIndex, int actionType, Timestamp timestamp,
				java.util.List<com.zaldetra.arsys.api.Value> keywords, java.util.List<com.zaldetra.arsys.api.Value> parameters,
				int maxRetrieve, boolean retrieveTotalMatches) throws com.zaldetra.arsys.api.ARException {
		getApiRecorder().recordCall("ARGetListSQLForActiveLink", "sqlal", activeLinkName,
				actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
		com.zaldetra.arsys.api.SQLResult rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			// ProxyJRpc is tested before Proxy. If the proxy is neither type, no call is made and
			// rv stays null, so null is returned.
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetListSQLForActiveLink(
								this, activeLinkName, actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetListSQLForActiveLink(
								this, activeLinkName, actionIndex, actionType, timestamp, keywords, parameters, maxRetrieve, retrieveTotalMatches);
			}
		} finally {
			// This runs in finally, so it also runs when the proxy call throws; rv is then still
			// null.
			getApiRecorder().recordResult(getLastStatus(), rv);

			// proxyI starts as null, so the finally block hands back whatever getProxy returned,
			// or null if getProxy itself threw.
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public com.zaldetra.arsys.api.ActiveLink getActiveLink(String name) throws com.zaldetra.arsys.api.ARException {
		return getActiveLink(name, null);
	}

	public com.zaldetra.arsys.api.ActiveLink getActiveLink(String name, com.zaldetra.arsys.api.ActiveLinkCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		// Get, create and set calls for active links pass 6, filters pass 5 and escalations pass
		// 9. The delete and name-list calls do not call setCurrentObj.
		setCurrentObj(6);

		getApiRecorder().recordCall("ARGetActiveLink", "gal", name);
		com.zaldetra.arsys.api.ActiveLink rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetActiveLink(
					this, name, criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
					.ARGetActiveLink(this, name, criteria, null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// The action list and the else list are each parsed only when present: 60016 for the
		// action list, 60017 for the else list.
		if (rv.getActionList() != null) {
			rv.parseOpenWindowSampleInfo(60016);
		}
		if (rv.getElseList() != null) {
			rv.parseOpenWindowSampleInfo(60017);
		}
		// criteria is null when reached through getActiveLink(String).
		rv.calculateHashCodeOnGet(criteria);
		// This is the read-side counterpart of the fixFieldAssignments calls in createActiveLink
		// and setActiveLink, applied to the same two lists.
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public java.util.List<String> getListActiveLink() throws com.zaldetra.arsys.api.ARException {
		// changedSince 0L is the default in every overload that omits it.
		return getListActiveLink(null, 0L);
	}

	public java.util.List<String> getListActiveLink(String formName) throws com.zaldetra.arsys.api.ARException {
		return getListActiveLink(formName, 0L);
	}

	public java.util.List<String> getListActiveLink(long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListActiveLink(null, changedSince);
	}

	public java.util.List<String> getListActiveLink(String formName, long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListActiveLink(formName, changedSince, null);
	}

	public java.util.List<String> getListActiveLink(String formName, long changedSince, com.zaldetra.arsys.api.ObjectPropertyMap properties)
			throws com.zaldetra.arsys.api.ARException {
		// "T"/"F" tells whether a form name follows
		if (formName != null) {
			// The two branches record a different number of arguments, so whoever reads the
			// recording needs the "T"/"F" marker to tell them apart.
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "T",
					formName, changedSince, properties);
		} else {
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "F", changedSince, properties);
		}
		java.util.List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListActiveLink(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetListActiveLink(this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(String formName)
			throws com.zaldetra.arsys.api.ARException {
		return getListActiveLinkObjects(formName, 0L);
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(String formName, long changedSince)
			throws com.zaldetra.arsys.api.ARException {
		ActiveLinkCriteria criteria = new ActiveLinkCriteria();
		// Overloads without a criteria argument always ask for every part of each object.
		criteria.setRetrieveAll(true);
		return getListActiveLinkObjects(formName, changedSince, criteria);
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(String formName, long changedSince,
			com.zaldetra.arsys.api.ActiveLinkCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(6);

		if (formName != null) {
			// The object fetch is recorded under the name-list call, with null in the properties
			// slot.
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "T",
					formName, changedSince, null);
		} else {
			getApiRecorder().recordCall("ARGetListActiveLink", "glal", "F", changedSince, null);
		}
		java.util.List<ActiveLink> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListActiveLinkObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListActiveLinkObjects(this, formName, changedSince, criteria);
			}
		} finally {
			// Unlike most methods here, the result is recorded after the finally block. If the
			// proxy call throws, only the call is recorded.
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		getApiRecorder().recordResult(getLastStatus(), rv);
		// Null entries are skipped, and the loop leaves an empty or null result untouched.
		if (rv != null && !rv.isEmpty()) {
			Iterator it = rv.iterator();
			while (it.hasNext()) {
				// The open-window parsing and hash step here match getActiveLink for each link.
				// Action.prepareFieldAssignments is not applied to list results.
				ActiveLink link = (ActiveLink) it.next();
				if (link != null) {
					if (link.getActionList() != null) {
						link.parseOpenWindowSampleInfo(60016);
					}
					if (link.getElseList() != null) {
						link.parseOpenWindowSampleInfo(60017);
					}
					link.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects() throws com.zaldetra.arsys.api.ARException {
		// This takes two server round trips, one for the names and one for the objects. Each round
		// trip borrows and releases its own proxy.
		return getListActiveLinkObjects(getListActiveLink());
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(java.util.List<String> names)
			throws com.zaldetra.arsys.api.ARException {
		ActiveLinkCriteria criteria = new ActiveLinkCriteria();
		criteria.setRetrieveAll(true);
		return getListActiveLinkObjects(names, criteria);
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(java.util.List<String> names,
			com.zaldetra.arsys.api.ActiveLinkCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		return getListActiveLinkObjects(names, 0L, criteria);
	}

	public java.util.List<ActiveLink> getListActiveLinkObjects(java.util.List<String> names,
			long changedSince, com.zaldetra.arsys.api.ActiveLinkCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(6);

		// criteria is passed to the proxy but not recorded.
		getApiRecorder().recordCall("ARGetMultipleActiveLinks", "gmal", changedSince, names);
		java.util.List<ActiveLink> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetMultipleActiveLinks(this, changedSince, names, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetMultipleActiveLinks(this, changedSince, names, criteria);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		if (rv != null && !rv.isEmpty()) {
			Iterator it = rv.iterator();
			while (it.hasNext()) {
				ActiveLink link = (ActiveLink) it.next();
				if (link != null) {
					if (link.getActionList() != null) {
						link.parseOpenWindowSampleInfo(60016);
					}
					if (link.getElseList() != null) {
						link.parseOpenWindowSampleInfo(60017);
					}
					link.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public void createActiveLink(com.zaldetra.arsys.api.ActiveLink link)
			throws com.zaldetra.arsys.api.ARException {
		createActiveLink(link, null, null);
	}

	public void createActiveLink(com.zaldetra.arsys.api.ActiveLink link, String label)
			throws com.zaldetra.arsys.api.ARException {
		createActiveLink(link, label, null);
	}

	void createActiveLink(com.zaldetra.arsys.api.ActiveLink link,
			String label, String taskName) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(6);

		getApiRecorder().recordCall("ARCreateActiveLink", "cal", link, label, taskName);
		// Steps before the send: preprocessing first, then the action and else lists are fixed,
		// and change flags are computed last. So the flags are computed on the fixed lists.
		link.preprocessInActiveLink();
		Action.fixFieldAssignments(link.getActionList(), this);
		Action.fixFieldAssignments(link.getElseList(), this);
		link.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			// Only the ProxyJRpc path receives label and taskName. The Proxy path drops them, and
			// the same holds for set and delete.
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARCreateActiveLink(this, link, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARCreateActiveLink(this, link);
			}
			// keep the proxy bound while post-processing the link
			setProxyI(proxyI);
			link.postprocessInActiveLink(this);
			// Group-list post-processing runs only on create; setActiveLink does not call it.
			link.postprocessGroupListInActiveLink(this);
			// Under a PoolingProxyManager the binding is cleared before the proxy goes back to the
			// pool. With other managers it stays set on this context.
			if (ProxyManager.getProxyManager() instanceof PoolingProxyManager)
				setProxyI(null);
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// This is reached only when no exception escaped, so after a failure the flags from
		// calculateChangeFlagsOnSet are still set on the link.
		link.resetChangeFlags();
		}

	public void deleteActiveLink(String name, int deleteOption)
			throws com.zaldetra.arsys.api.ARException {
		deleteActiveLink(name, deleteOption, null, null);
	}

	public void deleteActiveLink(String name, int deleteOption, String label)
			throws com.zaldetra.arsys.api.ARException {
		deleteActiveLink(name, deleteOption, label, null);
	}

	void deleteActiveLink(String name, int deleteOption, String label,
			String taskName) throws com.zaldetra.arsys.api.ARException {
		// Delete does not call setCurrentObj and does not touch any local object; only the name
		// and options go to the server.
		getApiRecorder().recordCall("ARDeleteActiveLink", "dal", name, deleteOption, label,
				taskName);
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARDeleteActiveLink(this, name, deleteOption,
						label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARDeleteActiveLink(this, name, deleteOption);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		}

	public void setActiveLink(com.zaldetra.arsys.api.ActiveLink link)
			throws com.zaldetra.arsys.api.ARException {
		setActiveLink(link, null, null);
	}

	public void setActiveLink(com.zaldetra.arsys.api.ActiveLink link, String label)
			throws com.zaldetra.arsys.api.ARException {
		setActiveLink(link, label, null);
	}

	void setActiveLink(com.zaldetra.arsys.api.ActiveLink link, String label,
			String taskName) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(6);

		getApiRecorder().recordCall("ARSetActiveLink", "sal", link, label, taskName);
		link.preprocessInActiveLink();
		// The session's current local form is set from the primary form before the field
		// assignments are fixed. createActiveLink does not set it.
		this.getSession().setCurrentLocalForm(link.getPrimaryForm());
		Action.fixFieldAssignments(link.getActionList(), this);
		Action.fixFieldAssignments(link.getElseList(), this);
		link.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARSetActiveLink(this, link, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARSetActiveLink(this, link);
			}
			// keep the proxy bound while post-processing the link
			setProxyI(proxyI);
			link.postprocessInActiveLink(this);
			if (ProxyManager.getProxyManager() instanceof PoolingProxyManager)
				setProxyI(null);
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		link.resetChangeFlags();
	}

	public com.zaldetra.arsys.api.Filter getFilter(String name) throws com.zaldetra.arsys.api.ARException {
		return getFilter(name, null);
	}

	public com.zaldetra.arsys.api.Filter getFilter(String name, com.zaldetra.arsys.api.FilterCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARGetFilter", "gf", name);
		com.zaldetra.arsys.api.Filter rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetFilter(this, name,
						criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetFilter(this, name, criteria,
						null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// calculateHashCodeOnGet and prepareFieldAssignments are applied to the returned filter,
		// as in getActiveLink, but with no open-window parsing.
		rv.calculateHashCodeOnGet(criteria);
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public java.util.List<String> getListFilter() throws com.zaldetra.arsys.api.ARException {
		return getListFilter(null, 0L);
	}

	public java.util.List<String> getListFilter(String formName) throws com.zaldetra.arsys.api.ARException {
		return getListFilter(formName, 0L);
	}

	public java.util.List<String> getListFilter(long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListFilter(null, changedSince);
	}

	public java.util.List<String> getListFilter(String formName, long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListFilter(formName, changedSince, null);
	}

	public java.util.List<String> getListFilter(String formName, long changedSince, com.zaldetra.arsys.api.ObjectPropertyMap properties)
			throws com.zaldetra.arsys.api.ARException {
		if (formName != null) {
			getApiRecorder().recordCall("ARGetListFilter", "glf", "T", formName, changedSince,
					properties);
		} else {
			getApiRecorder().recordCall("ARGetListFilter", "glf", "F", changedSince, properties);
		}
		java.util.List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListFilter(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetListFilter(
								this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	public java.util.List<Filter> getListFilterObjects(String formName) throws com.zaldetra.arsys.api.ARException {
		return getListFilterObjects(formName, 0L);
	}

	public java.util.List<Filter> getListFilterObjects(String formName, long changedSince) throws com.zaldetra.arsys.api.ARException {
		FilterCriteria criteria = new FilterCriteria();
		criteria.setRetrieveAll(true);
		return getListFilterObjects(formName, changedSince, criteria);
	}

	public java.util.List<Filter> getListFilterObjects(String formName, long changedSince, com.zaldetra.arsys.api.FilterCriteria criteria)
			throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(5);

		if (formName != null) {
			// The formName variant records "ARGetMultipleFilters" without criteria, while the
			// names variant records criteria as well.
			getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", "T", formName,
					changedSince);
		} else {
			getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", "F", changedSince);
		}
		java.util.List<Filter> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListFilterObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListFilterObjects(this, formName, changedSince, criteria);
			}
		} finally {
			// Here the result is recorded in finally, unlike the names-based overload below, which
			// records it only on normal return.
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		if (rv != null && !rv.isEmpty()) {
			Iterator it = rv.iterator();
			while (it.hasNext()) {
				Filter filter = (Filter) it.next();
				if (filter != null) {
					filter.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public java.util.List<Filter> getListFilterObjects() throws com.zaldetra.arsys.api.ARException {

		// This takes two round trips: the filter names first, then the objects.
		return getListFilterObjects(getListFilter());
	}

	public java.util.List<Filter> getListFilterObjects(java.util.List<String> names)
			throws com.zaldetra.arsys.api.ARException {
		FilterCriteria criteria = new FilterCriteria();
		criteria.setRetrieveAll(true);
		return getListFilterObjects(names, criteria);
	}

	public java.util.List<Filter> getListFilterObjects(java.util.List<String> names,
			FilterCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		return getListFilterObjects(names, 0L, criteria);
	}

	public java.util.List<Filter> getListFilterObjects(java.util.List<String> names,
			long changedSince, com.zaldetra.arsys.api.FilterCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARGetMultipleFilters", "gmf", changedSince, names, criteria);
		java.util.List<Filter> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetMultipleFilters(this, changedSince, names, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetMultipleFilters(this, changedSince, names, criteria);
			}
		} finally {
			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// This is recorded after the proxy has been released and only when no exception escaped.
		getApiRecorder().recordResult(getLastStatus(), rv);
		if (rv != null && !rv.isEmpty()) {
			Iterator it = rv.iterator();
			while (it.hasNext()) {
				Filter filter = (Filter) it.next();
				if (filter != null) {
					filter.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

	public void createFilter(com.zaldetra.arsys.api.Filter filter) throws com.zaldetra.arsys.api.ARException {
		createFilter(filter, null, null);
	}

	public void createFilter(com.zaldetra.arsys.api.Filter filter, String label) throws com.zaldetra.arsys.api.ARException {
		createFilter(filter, label, null);
	}

	void createFilter(com.zaldetra.arsys.api.Filter filter, String label,
			String taskName) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARCreateFilter", "cf", filter, label, taskName);
		// Filters skip the preprocess and postprocess steps used for active links, so no proxy is
		// bound to this context during the call.
		Action.fixFieldAssignments(filter.getActionList(), this);
		Action.fixFieldAssignments(filter.getElseList(), this);
		filter.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARCreateFilter(this, filter, label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARCreateFilter(this, filter);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		// This is skipped when the server call throws, so the change flags stay set.
		filter.resetChangeFlags();
	}

	public void deleteFilter(String name, int deleteOption) throws com.zaldetra.arsys.api.ARException {
		deleteFilter(name, deleteOption, null, null);
	}

	public void deleteFilter(String name, int deleteOption, String label) throws com.zaldetra.arsys.api.ARException {
		deleteFilter(name, deleteOption, label, null);
	}

	void deleteFilter(String name, int deleteOption, String label,
			String taskName) throws com.zaldetra.arsys.api.ARException {
		getApiRecorder().recordCall("ARDeleteFilter", "df", name, deleteOption, label, taskName);
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARDeleteFilter(this, name, deleteOption, label,
						taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARDeleteFilter(this, name, deleteOption);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		}

	public void setFilter(com.zaldetra.arsys.api.Filter filter) throws com.zaldetra.arsys.api.ARException {
		// The setFilter overloads all funnel into the package-private three-argument form, where
		// taskName is null for public callers.
		this.setFilter(filter, null, null);
	}

	public void setFilter(com.zaldetra.arsys.api.Filter filter, String label) throws com.zaldetra.arsys.api.ARException {
		this.setFilter(filter, label, null);
	}

	void setFilter(com.zaldetra.arsys.api.Filter filter, String label,
			String taskName) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(5);

		getApiRecorder().recordCall("ARSetFilter", "sf", filter, label, taskName);
		Action.fixFieldAssignments(filter.getActionList(), this);
		Action.fixFieldAssignments(filter.getElseList(), this);
		filter.calculateChangeFlagsOnSet();

		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				((ProxyJRpc) proxyI).ARSetFilter(this, filter, label, taskName);
			} else if (isProxy(proxyI)) {
				((Proxy) proxyI).ARSetFilter(this, filter);
			}
		} finally {
			getApiRecorder().recordStatus(getLastStatus());

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}
		filter.resetChangeFlags();
	}

	public com.zaldetra.arsys.api.Escalation getEscalation(String name)
			throws com.zaldetra.arsys.api.ARException {
		return getEscalation(name, null);
	}

	public com.zaldetra.arsys.api.Escalation getEscalation(String name,
			com.zaldetra.arsys.api.EscalationCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(9);

		getApiRecorder().recordCall("ARGetEscalation", "ges", name);
		com.zaldetra.arsys.api.Escalation rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI).ARGetEscalation(this,
						name, criteria, null);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI).ARGetEscalation(this, name,
						criteria, null);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// This is the same post-get sequence as getFilter: hash with the given criteria, then
		// prepare the action and else lists.
		rv.calculateHashCodeOnGet(criteria);
		Action.prepareFieldAssignments(rv.getActionList(), this);
		Action.prepareFieldAssignments(rv.getElseList(), this);
		return rv;
	}

	public java.util.List<String> getListEscalation() throws com.zaldetra.arsys.api.ARException {
		return getListEscalation(null, 0L);
	}

	public java.util.List<String> getListEscalation(String formName) throws com.zaldetra.arsys.api.ARException {
		return getListEscalation(formName, 0L);
	}

	public java.util.List<String> getListEscalation(long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListEscalation(null, changedSince);
	}

	public java.util.List<String> getListEscalation(String formName, long changedSince) throws com.zaldetra.arsys.api.ARException {
		return getListEscalation(formName, changedSince, null);
	}

	public java.util.List<String> getListEscalation(String formName, long changedSince, com.zaldetra.arsys.api.ObjectPropertyMap properties)
			throws com.zaldetra.arsys.api.ARException {
		if (formName != null) {
			getApiRecorder().recordCall("ARGetListEscalation", "gles", "T", formName,
					changedSince, properties);
		} else {
			getApiRecorder().recordCall("ARGetListEscalation", "gles", "F", changedSince, properties);
		}
		java.util.List<String> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
								.ARGetListEscalation(this, formName, changedSince, properties);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
								.ARGetListEscalation(this, formName, changedSince, properties);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		return rv;
	}

	/**
	 * There is no overload here that defaults criteria. A null criteria reaches the proxy and
	 * calculateHashCodeOnGet as is.
	 */
	public java.util.List<Escalation> getListEscalationObjects(String formName,
			long changedSince, com.zaldetra.arsys.api.EscalationCriteria criteria) throws com.zaldetra.arsys.api.ARException {
		setCurrentObj(9);

		if (formName != null) {
			// As with the other formName-based object lists, "T"/"F" marks whether formName was
			// recorded, and criteria is not recorded.
			getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", "T",
					formName, changedSince);
		} else {
			getApiRecorder().recordCall("ARGetMultipleEscalations", "gmes", "F", changedSince);
		}

		java.util.List<Escalation> rv = null;
		ApiProxyI proxyI = null;
		try {
			proxyI = ProxyManager.getProxyManager().getProxy(this);
			if (isProxyJRpc(proxyI)) {
				rv = ((ProxyJRpc) proxyI)
						.ARGetListEscalationObjects(this, formName, changedSince, criteria);
			} else if (isProxy(proxyI)) {
				rv = ((Proxy) proxyI)
						.ARGetListEscalationObjects(this, formName, changedSince, criteria);
			}
		} finally {
			getApiRecorder().recordResult(getLastStatus(), rv);

			ProxyManager.getProxyManager().releaseProxy(proxyI, this);
		}

		// Null entries are skipped. Only the hash is computed for escalations; field assignments
		// are not prepared for list results.
		if (rv != null && !rv.isEmpty()) {
			Iterator it = rv.iterator();
			while (it.hasNext()) {
				Escalation escalation = (Escalation) it.next();
				if (escalation != null) {
					escalation.calculateHashCodeOnGet(criteria);
				}
			}
		}
		return rv;
	}

}
