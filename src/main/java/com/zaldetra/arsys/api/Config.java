/*
 * Holds one process-wide set of API settings. The set is created eagerly and reached through
 * getInstance, and the constructor is private so no other instance can exist. Each getter returns
 * a field that keeps its declared default, because the class offers no setters. It also supplies
 * the ToStringStyle that the value classes' toString methods use.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiConfigI;
import org.apache.commons.lang.builder.ToStringStyle;

/** Settings of the API, with their defaults kept in code. */
public class Config implements ApiConfigI {
    /**
     * Created when the class loads, so getInstance needs no locking.
     */
    private static final Config INSTANCE = new Config();

    private boolean m_jrpcMode = true;
    private boolean m_proxyPoolingOn = false;
    /**
     * Seconds by default, so the 60 below means a connection timeout of 60 seconds.
     */
    private ARTimeUnit m_timeUnit = ARTimeUnit.SECONDS;
    private long m_connectionTimeout = 60L;
    private long m_connectionLifespan = 0L;
    private int m_idleConnectionsPerServer = 10;
    private int m_maxProxiesPerServer = 100;
    private int m_apiRecording = 1;
    private boolean m_useLegacyQualParser = false;
    private boolean m_useLegacyQualFormatter = false;
    private boolean m_useLegacyAssignParser = false;
    private boolean m_useLegacyAssignFormatter = false;
    private boolean m_stringizeFieldAssignments = false;
    private boolean m_stringizeSetIfQualification = false;

    private Config() {
    }

    public static Config getInstance() {
        return INSTANCE;
    }

    public ToStringStyle getToStringStyle() {
        // Every call returns the same short-prefix style, so toString output names the class
        // without its package, e.g. AttachmentValue[Name=a,...].
        return ToStringStyle.SHORT_PREFIX_STYLE;
    }

    /** Calls go through the Java RPC proxy unless switched off. */
    public boolean getJrpcMode() {
        return m_jrpcMode;
    }

    public boolean isProxyPoolingOn() {
        return m_proxyPoolingOn;
    }

    /** The unit of the connection timeout and lifespan settings. */
    public ARTimeUnit getTimeUnit() {
        return m_timeUnit;
    }

    public long getConnectionTimeout() {
        return m_connectionTimeout;
    }

    /** 0: connections live for ever. */
    public long getConnectionLifespan() {
        return m_connectionLifespan;
    }

    public int getIdleConnectionsPerServer() {
        return m_idleConnectionsPerServer;
    }

    public int getMaxProxiesPerServer() {
        return m_maxProxiesPerServer;
    }

    /** The recording level used when recording starts with level 0; 1, the default, records nothing. */
    public int getApiRecording() {
        return m_apiRecording;
    }

    public boolean getUseLegacyQualParser() {
        return m_useLegacyQualParser;
    }

    public boolean getUseLegacyQualFormatter() {
        return m_useLegacyQualFormatter;
    }

    public boolean getUseLegacyAssignParser() {
        return m_useLegacyAssignParser;
    }

    public boolean getUseLegacyAssignFormatter() {
        return m_useLegacyAssignFormatter;
    }

    public boolean isStringizeFieldAssignments() {
        return m_stringizeFieldAssignments;
    }

    public boolean isStringizeSetIfQualification() {
        return m_stringizeSetIfQualification;
    }
}
