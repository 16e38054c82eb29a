/*
 * Logs in with the four command-line arguments and prints the server version and the caller's
 * admin and group rights. It then creates a form with one character field, stores three entries
 * and reads each back by its returned id. Next it finds the entries whose title starts with
 * "Printer", and deletes the form. A refused login exits with status 1 before the outer try, so
 * the logout in the finally block runs only for a session that logged in.
 */
package com.zaldetra.arsys.example;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.DataType;
import com.zaldetra.arsys.api.Entry;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.Form;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.Value;

/**
 * Logs in to the server named on the command line, makes a form with one field, stores and finds
 * an entry in it, and prints what the server answers.
 * Usage: Example user password host port
 */
public class Example {
    /**
     * One field ID serves as the created field's ID, as the key for each entry value and as the
     * only field the search returns, so all three must stay equal.
     */
    private static final int TITLE = 536870913;

    public static void main(String[] args) throws ARException {
        // A wrong argument count exits with status 2 before any connection is made; a port that is
        // not a number makes Integer.parseInt throw instead.
        if (args.length != 4) {
            System.err.println("usage: Example user password host port");
            System.exit(2);
        }
        ARServerUser user = new ARServerUser(args[0], args[1], "", args[2], Integer.parseInt(args[3]));
        try {
            user.login();
        } catch (ARException e) {
            System.err.println("login refused: " + e);
            System.exit(1);
        }
        try {
            System.out.println("server version: " + user.getServerVersion());
            System.out.println("administrator: " + user.isAdministrator());
            System.out.println("sub-administrator: " + user.isSubAdministrator());
            System.out.println("customize group: " + user.isMemberOfCustomizeGroup());
            System.out.println("struct admin: " + user.isStructAdmin());
            System.out.println("struct sub-admin: " + user.isStructSubadmin());

            Form form = new Form();
            form.setName("Example Tickets");
            // The form is created before the field because the field names its form through
            // setForm.
            user.createForm(form);
            Field title = new Field();
            title.setForm(form.getName());
            title.setName("Title");
            title.setFieldID(TITLE);
            title.setDataType(DataType.CHAR.toInt());
            user.createField(title, false);
            System.out.println("forms: " + user.getListForm());

            for (String text : new String[] {"Printer jam", "Screen flickers", "Printer out of toner"}) {
                Entry entry = new Entry();
                entry.put(TITLE, new Value(text));
                String id = user.createEntry(form.getName(), entry);
                System.out.println("entry " + id + ": " + user.getEntry(form.getName(), id, null).get(TITLE));
            }
            // With the three titles above, "Printer jam" and "Printer out of toner" match this
            // pattern and "Screen flickers" does not.
            QualifierInfo printers = user.parseQualification(form.getName(), "'Title' LIKE \"Printer%\"");
            for (Entry found : user.getListEntryObjects(form.getName(), printers, 0, 0, null, new int[] {TITLE},
                    false, null)) {
                System.out.println("found " + found.getEntryId() + ": " + found.get(TITLE));
            }
            // The form is deleted only when every earlier step succeeds; if one throws, the form
            // remains on the server, though the logout still runs.
            user.deleteForm(form.getName(), 0);
        } finally {
            user.logout();
        }
    }
}
