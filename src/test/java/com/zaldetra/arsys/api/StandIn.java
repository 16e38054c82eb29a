package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.zaldetra.arstub.ArStubServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;

/** Class rule: a stand-in server on a free local port for the test class, and users of it. */
public class StandIn extends ExternalResource {
    private final int m_policy;
    private final String[] m_users;
    private final List<ARServerUser> m_classUsers = new ArrayList<ARServerUser>();
    private ArStubServer m_server;

    /** Users as "name:password:group,group"; plain transport. */
    public StandIn(String... users) {
        this(2, users);
    }

    public StandIn(int policy, String... users) {
        m_policy = policy;
        m_users = users;
    }

    @Override
    protected void before() throws Throwable {
        m_server = ArStubServer.start("127.0.0.1", 0, m_policy, m_users);
    }

    @Override
    protected void after() {
        for (ARServerUser u : m_classUsers) {
            u.logout();
        }
        m_classUsers.clear();
        try {
            m_server.stop();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ArStubServer server() {
        return m_server;
    }

    public int getPort() {
        return m_server.getPort();
    }

    public ARServerUser user(String name, String password) {
        return new ARServerUser(name, password, "", "127.0.0.1", m_server.getPort());
    }

    /** A user for the whole class, logged out before the stand-in stops. */
    public ARServerUser classUser(String name, String password) {
        ARServerUser u = user(name, password);
        m_classUsers.add(u);
        return u;
    }

    public interface Call {
        void run() throws Exception;
    }

    /** Fails unless call is refused with the given message number. */
    public static void assertRefused(int number, Call call) throws Exception {
        try {
            call.run();
            fail("accepted");
        } catch (ARException e) {
            assertEquals(number, e.getLastStatus().get(0).getMessageNum());
        }
    }

    /** Creates empty forms of these names, so that the stand-in takes entries in them. */
    public static void createForms(ARServerUser u, String... names) throws ARException {
        for (String name : names) {
            Form form = new Form();
            form.setName(name);
            u.createForm(form);
        }
    }
}
