/*
 * Keeps the logged-in server connections, keyed by server name plus an optional port, and treats
 * the first one added as the primary. The getServer overloads return the primary for null, "@",
 * "*" or its own name; for other names they log in on demand, and the shorter overloads reuse the
 * primary's user and password, so a primary should be connected first. The class also holds
 * working state for the action being processed, which set fields code writes and then reads back.
 * The remote form and secondary server setters turn placeholder values into concrete names.
 */
package com.zaldetra.arsys.api;

import java.util.Hashtable;

public class Session {
	
	private String primaryServerName;
	private String secondaryServerName;
	
	/**
	 * Current object, forms, action index and sample forms for the action being processed; the
	 * remote form and secondary server are resolved through their setters below.
	 */
	private int currentObjectType;
	private String currentLocalForm;
	private String currentRemoteForm;
	private int currentActionIndex;
	private Hashtable<String, ARServerUser> currentOpenWindowSampleServerForms;
	
	/**
	 * Field id of the set fields assignment currently being processed.
	 */
	private int currentFieldId;
	// Connected servers, keyed by makeServerName(server, port).
	private Hashtable<String, ARServerUser> servers = new Hashtable<String, ARServerUser>();	
	/**
	 * The first Session ever constructed; later instances never replace it.
	 */
	private static Session defaultSession;
	
	
	public Session() {
		if (defaultSession==null) {
			defaultSession = this;
		}
	}
	
	/**
	 * Gets the default session, creating it if none exists yet.
	 * @return the default session
	 */
	public static Session getDefaultSession() {
		if (defaultSession == null) {
			defaultSession = new Session();
		}
		return defaultSession;
	}

	/**
	 * Port 0 adds no suffix: ("srv", 0) gives "srv" and ("srv", 2020) gives "srv:2020", so one
	 * host on two ports is stored as two entries.
	 */
	static String makeServerName(String server, int port) {
		return String.format("%s%s%s",server, (port != 0 ? ":" : ""), (port != 0 ? Integer.toString(port) : ""));
	}	
		
	/**
	 * An existing entry is returned as is, whatever user or flags are passed. A new login that
	 * fails the admin check is logged out before the exception, so it is never added to the table.
	 */
	public ARServerUser connectToServer(String server, int port, String locale, String user, String password, boolean requireAdmin, boolean useAdminQueue) throws ARException {		
		String serverName = makeServerName(server, port);
		if (!servers.containsKey(serverName)) {
			ARServerUser u = new ARServerUser(user, password, "", locale, server);
			u.setPort(port);
			u.login();
			if (useAdminQueue) {
				u.useAdminRpcQueue();
			}			
			boolean isAdmin = u.isAdministrator();
			if (requireAdmin && !isAdmin) {
				u.logout();
				throw new ARException(2, 304, "Not an administrator. Excepted Administrator user account.");
			}
			addServer(u);
		}
		return servers.get(serverName);
	}
	
	/**
	 * A connection added while the table is empty becomes the primary, and the connection is
	 * pointed back at this session.
	 */
	void addServer(ARServerUser serverUser) {
		String serverName = makeServerName(serverUser.getServer(), serverUser.getPort());
		if (servers.size() == 0) {
			primaryServerName = serverName;
		}
		servers.put(serverName, serverUser);
		serverUser.setSession(this);
	}
	
	/**
	 * Logging out comes before removal; removing the primary clears its name, and the assert
	 * expects it to be the last one left.
	 */
	void removeServer(ARServerUser serverUser) {
		serverUser.logout();
		String serverName = makeServerName(serverUser.getServer(), serverUser.getPort());
		servers.remove(serverName);
		if (serverName.equals(primaryServerName)) {
			assert (servers.size() == 0) : "Possible Error : Primary server should be disconnected last."; 
			primaryServerName = null;
		}	
	}
	
	/**
	 * Names that are not connected are ignored.
	 */
	public void disconnectFromServer(String server, int port) {
		String serverName = makeServerName(server, port);
		if (!servers.containsKey(serverName)) {
			return;
		}		
		removeServer(servers.get(serverName));
	}
	
	public int count() {
		return servers.size();
	}
	
	public Hashtable getServers() {
		return servers;
	}
	

	public ARServerUser getServer(String server, int port, String locale, String user, String password, boolean requireAdmin, boolean useAdminQueue) throws ARException {
		// This shortcut compares the bare name and ignores port, so any of these markers always
		// yields the primary connection, or null if none is connected.
		if (server == null || server.equals(primaryServerName) || server.equals("@") || server.equals("*")) {
			return servers.get(primaryServerName);			
		}
		String serverName = makeServerName(server, port);
		if (!servers.containsKey(serverName)) {
			connectToServer(server, port, locale, user, password, requireAdmin, useAdminQueue);
		}
		return servers.get(serverName);
	}
	
	public ARServerUser getServer(String server, int port, String locale, boolean requireAdmin, boolean useAdminQueue) throws ARException {
		ARServerUser u = servers.get(primaryServerName);
		
		// The new connection borrows the primary's user and password.
		return getServer(server, port, locale, u.getUser(), u.getPassword(), requireAdmin, useAdminQueue);
	}
	
	public ARServerUser getServer(String server, int port, String locale) throws ARException {
		return getServer(server, port, locale, false, false);
	}
	
	public ARServerUser getServer(String server, int port) throws ARException {
		return this.getServer(server, port, "", false, false);
	}
	
	public ARServerUser getServer(String server) throws ARException {
		return this.getServer(server, 0);
	}

	int getCurrentObjectType() {
		return currentObjectType;
	}

	void setCurrentObjectType(int currentObjectType) {
		this.currentObjectType = currentObjectType;
	}

	String getCurrentLocalForm() {
		return currentLocalForm;
	}

	void setCurrentLocalForm(String currentLocalForm) {
		this.currentLocalForm = currentLocalForm;
	}

	String getCurrentRemoteForm() {
		// Falls back to the local form when no remote form has been set.
		return currentRemoteForm == null? getCurrentLocalForm() : currentRemoteForm;
	}
	
	void setCurrentRemoteForm(String currentRemoteForm) {
		this.setCurrentRemoteForm(currentRemoteForm, null);
	}
	
	/**
	 * A "$...$" placeholder is swapped for sampleFormName first, then "@" or "*" becomes the local
	 * form; for example "$Sample$" with sample "@" ends as the current local form.
	 */
	void setCurrentRemoteForm(String currentRemoteForm, String sampleFormName) {
		String useForm = currentRemoteForm;
		if (useForm != null) {
			if (useForm.startsWith("$") && useForm.endsWith("$")) {
				useForm = sampleFormName;
			}		
		}
		if (useForm != null && (useForm.equals("@") || useForm.equals("*"))) {
			useForm = getCurrentLocalForm();
		}
		this.currentRemoteForm = useForm;
	}

	Hashtable<String, ARServerUser> getCurrentOpenWindowSampleServerForms() {
		return currentOpenWindowSampleServerForms;
	}

	void setCurrentOpenWindowSampleServerForms(Hashtable<String, ARServerUser> currentOpenWindowSampleServerForms) {
		this.currentOpenWindowSampleServerForms = currentOpenWindowSampleServerForms;
	}

	int getCurrentActionIndex() {
		return currentActionIndex;
	}

	void setCurrentActionIndex(int currentActionIndex) {
		this.currentActionIndex = currentActionIndex;
	}

	int getCurrentFieldId() {
		return currentFieldId;
	}

	void setCurrentFieldId(int currentFieldId) {
		this.currentFieldId = currentFieldId;
	}

	String getPrimaryServerName() {
		return primaryServerName;
	}

	void setPrimaryServerName(String primaryServerName) {
		this.primaryServerName = primaryServerName;
	}

	String getSecondaryServerName() {
		return secondaryServerName;
	}

	void setSecondaryServerName(String secondaryServerName) {
		this.setSecondaryServerName(secondaryServerName, null);
	}

	/**
	 * A "$...$" placeholder becomes sampleServer, then "@", "*", "CURRENT SCREEN" or "CURRENT
	 * TRANSACTION" become the primary name; for example "CURRENT SCREEN" with primary "srv:2020"
	 * stores "srv:2020".
	 */
	void setSecondaryServerName(String secondaryServerName, String sampleServer) {
		String useServer = secondaryServerName;
		if (useServer != null) {
			if (useServer.startsWith("$") && useServer.endsWith("$")) {
				useServer = sampleServer;
			}		
		}
		if (useServer != null && (useServer.equals("@") || useServer.equals("*") || useServer.equals("CURRENT SCREEN") || useServer.equals("CURRENT TRANSACTION"))) {
			useServer = getPrimaryServerName();
		}
		this.secondaryServerName = useServer;
	}
}
