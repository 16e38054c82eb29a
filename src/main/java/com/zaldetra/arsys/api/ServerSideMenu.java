/*
 * Adds a server name to a menu and includes it in equality, hashing and text output alongside the
 * Menu fields.
 */
package com.zaldetra.arsys.api;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Base of the menus whose items a server computes when the menu is expanded; the server is
 * part of the definition.
 */
public abstract class ServerSideMenu extends Menu {
    private static final long serialVersionUID = -8151262853106525375L;

    private String m_server;

    protected ServerSideMenu() {
    }

    public String getServer() {
        return m_server;
    }

    public void setServer(String server) {
        m_server = server;
        // Flags the definition slot as changed, so a new server is recorded as a change to the
        // menu's definition.
        m_changeFlags.setParameter(DEFINITION_INDEX, true);
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof ServerSideMenu)) {
            return false;
        }
        // The other object must also be a ServerSideMenu, and its Menu part must match through
        // super.equals.
        return new EqualsBuilder().appendSuper(super.equals(obj)).append(m_server, ((ServerSideMenu) obj).m_server)
                .isEquals();
    }

    public int hashCode() {
        return new HashCodeBuilder(17, 37).appendSuper(super.hashCode()).append(m_server).toHashCode();
    }

    public String toString() {
        return new ToStringBuilder(this, Config.getInstance().getToStringStyle()).appendSuper(super.toString())
                .append("Server", m_server).toString();
    }
}
