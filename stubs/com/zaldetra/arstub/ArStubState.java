// Stand-in for the application server: what the stand-in keeps in memory.
package com.zaldetra.arstub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in's memory: its users, its server settings and the areas of calls with theirs.
 */
public class ArStubState {
    /** A user the stand-in was started with. */
    public static class User {
        private final String name;
        private final String password;
        private final List<String> groups;

        public User(String name, String password, List<String> groups) {
            this.name = name;
            this.password = password;
            this.groups = Collections.unmodifiableList(new ArrayList<String>(groups));
        }

        public String getName() {
            return name;
        }

        public String getPassword() {
            return password;
        }

        public List<String> getGroups() {
            return groups;
        }
    }

    /** The areas of calls, each keeping its own part of the memory, asked in this order. */
    static final List<Class<? extends ArStubCalls>> AREAS = Arrays.<Class<? extends ArStubCalls>>asList(
        SchemaCalls.class, EntryCalls.class, WorkflowCalls.class, ContainerCalls.class, AdminCalls.class,
        ProcessCalls.class);

    private final Map<String, User> users = new ConcurrentHashMap<String, User>();
    private final Map<Class<?>, ArStubCalls> areas = new ConcurrentHashMap<Class<?>, ArStubCalls>();
    private final Map<Integer, Object> serverInfo = new ConcurrentHashMap<Integer, Object>();
    private final long started = System.currentTimeMillis() / 1000;
    /** By object kind (StructItemInfo type): the last create, change and delete time (seconds), null for none. */
    private final Map<Integer, Object[]> changeTimes = new ConcurrentHashMap<Integer, Object[]>();

    /**
     * Adds a user given as "name:password:group1,group2"; password and groups may be empty.
     */
    public void addUser(String spec) {
        String[] parts = spec.split(":", 3);
        String password = parts.length > 1 ? parts[1] : "";
        List<String> groups = parts.length > 2 && parts[2].length() > 0 ? Arrays.asList(parts[2].split(","))
                : Collections.<String>emptyList();
        users.put(parts[0], new User(parts[0], password, groups));
    }

    /** The user of that name, or null. */
    public User getUser(String name) {
        return name == null ? null : users.get(name);
    }

    /** The users the stand-in was started with. */
    public List<User> getUsers() {
        return new ArrayList<User>(users.values());
    }

    /** Server settings by server info number, as plain values (Integer, String, byte[] ...). */
    public Map<Integer, Object> getServerInfo() {
        return serverInfo;
    }

    /** When the stand-in started (seconds). */
    public long getStarted() {
        return started;
    }

    /** The last create, change and delete time of each object kind that had one. */
    public Map<Integer, Object[]> getChangeTimes() {
        return changeTimes;
    }

    /** Notes now as the time of a create (0), change (1) or delete (2) of an object of that kind. */
    void changed(int kind, int operation) {
        changeTimes.computeIfAbsent(Integer.valueOf(kind), k -> new Object[3])[operation] =
            Long.valueOf(System.currentTimeMillis() / 1000);
    }

    /** The one instance of an area of calls, with the memory it keeps. */
    public <T extends ArStubCalls> T area(Class<T> type) {
        return type.cast(areas.computeIfAbsent(type, t -> {
            try {
                return (ArStubCalls) t.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }));
    }
}
