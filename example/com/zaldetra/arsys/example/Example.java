package com.zaldetra.arsys.example;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;

/**
 * Logs in to the server named on the command line and prints what it answers.
 * Usage: Example user password host port
 */
public class Example {
    public static void main(String[] args) throws ARException {
        if (args.length != 4) {
            System.err.println("usage: Example user password host port");
            System.exit(2);
        }
        ARServerUser user = new ARServerUser(args[0], args[1], "", args[2], Integer.parseInt(args[3]));
        try {
            user.login();
            System.out.println("server version: " + user.getServerVersion());
            System.out.println("administrator: " + user.isAdministrator());
            System.out.println("sub-administrator: " + user.isSubAdministrator());
            System.out.println("customize group: " + user.isMemberOfCustomizeGroup());
            System.out.println("struct admin: " + user.isStructAdmin());
            System.out.println("struct sub-admin: " + user.isStructSubadmin());
        } finally {
            user.logout();
        }
    }
}
