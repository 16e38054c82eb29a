/*
 * Holds what the client knows about one server: name, port, identity and license strings,
 * character set, XDR sizes, DB queues and flags such as whether encryption is on. Most values are
 * plain fields with protected or package-level setters. The major, minor, maintenance and patch
 * numbers and the build timestamp change only through recordServerProductVersion, which parses a
 * product string. ARKeyExchanger reads the server name for its log message and writes the
 * encryption flag.
 */
package com.zaldetra.arsys.apitransport.session;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class ARServerContext {
    private String server;
    private int port;
    private String serverLicense;
    private String serverId;
    private String serverIdent;

    /**
     * Starts true; encryptionIsAllowed sets it to false when the server policy turns encryption
     * off.
     */
    private boolean encryptionEnabled = true;
    private String serverCharSetName;
    private String alertEventsForm;
    private boolean localizedServerFlag;
    /**
     * Stays -1 until setTwoDigitYearCutoff is called.
     */
    private int twoDigitYearCutoff = -1;
    private int serverMajorVersion = 0; // set by recordServerProductVersion
    private int serverMinorVersion = 0; // set by recordServerProductVersion
    private int serverMaintVersion = 0; // set by recordServerProductVersion
    private int serverPatchVersion = 0; // set by recordServerProductVersion
    /**
     * Stays null until the parser meets a token that is not a keyword, and only the first such
     * token is kept.
     */
    private String serverBuildTimestamp = null;

    private int rpcClientXdrSizeLimit;
    private int currentXdrBufferSize;
    private int[] dbQueues;
    private boolean useControlStructPropList;

    private static Logger logger = Logger.getLogger(ARServerContext.class);

    public String getAlertEventsForm() {
        return alertEventsForm;
    }

    protected void setAlertEventsForm(final String alertEventsForm) {
        this.alertEventsForm = alertEventsForm;
    }

    public String getServerCharSetName() {
        return serverCharSetName;
    }

    protected void setServerCharSetName(final String serverCharSetName) {
        this.serverCharSetName = serverCharSetName;
    }

    protected boolean isLocalizedServerFlag() {
        return localizedServerFlag;
    }

    protected void setLocalizedServerFlag(final boolean localizedServerFlag) {
        this.localizedServerFlag = localizedServerFlag;
    }

    protected int getRpcClientXDRSizeLimit() {
        return rpcClientXdrSizeLimit;
    }

    protected void setRpcClientXDRSizeLimit(final int rpcClientXdrSizeLimit) {
        this.rpcClientXdrSizeLimit = rpcClientXdrSizeLimit;
    }

    protected String getServer() {
        return server;
    }

    protected void setServer(final String server) {
        this.server = server;
    }

    protected String getServerId() {
        return serverId;
    }

    protected void setServerId(final String serverId) {
        this.serverId = serverId;
    }

    protected String getServerIdent() {
        return serverIdent;
    }

    protected void setServerIdent(final String serverIdent) {
        this.serverIdent = serverIdent;
    }

    protected String getServerLicense() {
        return serverLicense;
    }

    protected void setServerLicense(final String serverLicense) {
        this.serverLicense = serverLicense;
    }

    public int getServerMaintVersion() {
        return serverMaintVersion;
    }

    public int getServerMajorVersion() {
        return serverMajorVersion;
    }

    public int getServerMinorVersion() {
        return serverMinorVersion;
    }

    public int getServerPatchVersion() {
        return serverPatchVersion;
    }

    protected int getTwoDigitYearCutoff() {
        return twoDigitYearCutoff;
    }

    protected void setTwoDigitYearCutoff(final int twoDigitYearCutoff) {
        this.twoDigitYearCutoff = twoDigitYearCutoff;
    }

    protected boolean isUseControlStructPropList() {
        return useControlStructPropList;
    }

    protected void setUseControlStructPropList(final boolean useControlStructPropList) {
        this.useControlStructPropList = useControlStructPropList;
    }

    // Parse the server version, patch number and build timestamp from the product string
    public void recordServerProductVersion(String serverProductString) {
        // A string with no period, or one that starts with a period, is logged and ignored, and
        // every version field keeps its value. For example, "7.5.00 Build 42 Patch 3" sets major
        // 7, minor 5, maintenance 0, timestamp "42" and patch 3.
        if (serverProductString.indexOf(".") < 1) {
            logger.error("Server Product version with wrong format: " + serverProductString);
            return;
        }

        StringTokenizer st = new StringTokenizer(serverProductString, " "); // split at space
        // Any parse error, such as a part that is not a number, is only logged. Fields set before
        // the failure keep their new values, so "7.x" sets major to 7 and leaves minor unchanged.
        try {
            if (st.hasMoreTokens()) {
                String v = st.nextToken(); // get 1st token up to the space, presumably version
                StringTokenizer st2 = new StringTokenizer(v, "."); // split again at period
                if (st2.hasMoreTokens()) {
                    serverMajorVersion = Integer.parseInt(st2.nextToken());
                }
                if (st2.hasMoreTokens()) {
                    serverMinorVersion = Integer.parseInt(st2.nextToken());
                }
                if (st2.hasMoreTokens()) {
                    serverMaintVersion = Integer.parseInt(st2.nextToken());
                }
            }

            // Walks the tokens after the version and matches the keywords case-insensitively. A
            // "patch" with no token after it leaves the patch number as it was.
            while (st.hasMoreTokens()) { // Keep consuming tokens
                String nextToken = st.nextToken();
                String lc = nextToken.toLowerCase();
                if (lc.equals("build") || lc.equals("beta")) {
                    // skip the words "build" and "beta"
                } else if (lc.equals("patch")) {
                    if (st.hasMoreTokens()) // the following token is the patch number
                        serverPatchVersion = Integer.parseInt(st.nextToken());
                } else {
                    // Once a timestamp is set, later tokens that are not keywords are ignored.
                    if (nextToken.length() > 0 && serverBuildTimestamp == null) {
                        serverBuildTimestamp = nextToken;
                    }
                }
            }
        } catch (Exception e) {
            logger.error("Server Product version with wrong format: " + serverProductString, e);
        }
    }

    protected int getPort() {
        return port;
    }

    protected void setPort(final int port) {
        this.port = port;
    }

    protected void setEncryptionEnabled(final boolean encryptionEnabled) {
        this.encryptionEnabled = encryptionEnabled;
    }

    boolean isEncryptionEnabled() {
        return encryptionEnabled;
    }

    public String getServerBuildTimestampStr() {
        return serverBuildTimestamp;
    }

    public int getCurrentXDRBufferSize() {
        return currentXdrBufferSize;
    }

    void setCurrentXDRBufferSize(final int currentXdrBufferSize) {
        this.currentXdrBufferSize = currentXdrBufferSize;
    }

    /**
     * Stores the caller's array as given, and getDbQueues returns the same reference, so a change
     * made through either one is seen by the other.
     */
    void setDbQueues(final int[] dbQueues) {
        this.dbQueues = dbQueues;
    }

    public int[] getDbQueues() {
        return dbQueues;
    }

}
