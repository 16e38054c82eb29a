// Stand-in for the application server: serves server information, SQL, processes, application commands and the workflow debugger.
package com.zaldetra.arstub;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARServerUser;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.ActiveLink;
import com.zaldetra.arsys.api.ActiveLinkAction;
import com.zaldetra.arsys.api.AssignInfo;
import com.zaldetra.arsys.api.Field;
import com.zaldetra.arsys.api.FieldAssignInfo;
import com.zaldetra.arsys.api.QualifierInfo;
import com.zaldetra.arsys.api.SetFieldsAction;
import com.zaldetra.arsys.api.SetFieldsFromSQL;
import com.zaldetra.arsys.api.StatusInfo;
import com.zaldetra.arsys.arrpc.ArControlStruct12;
import com.zaldetra.arsys.qual.AssignContextImpl;
import com.zaldetra.arsys.qual.AssignmentDecoder;
import com.zaldetra.arsys.qual.AssignmentEncoder;
import com.zaldetra.arsys.qual.QualificationParser;
import com.zaldetra.arsys.qual.QualifierContext;
import com.zaldetra.arsys.qual.QualifierDecoder;
import com.zaldetra.arsys.qual.QualifierEncoder;
import com.zaldetra.arsys.utils.CatalogReader;

import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps server statistics, signals and cache events, and each user's workflow debugger state
 * in memory and answers their calls; runs the processes and application commands it knows and the
 * SQL commands it is sent, on an in-memory H2 database filled from the forms and entries of the
 * other areas (a table per form, a column C&lt;fieldId&gt; per data field).
 * <p>
 * Statistics (getServerStatistics numbers): 1 start time, 2 forms, 3 entries, 4 processes run,
 * 5 SQL commands run, 6 signals received. A RECACHE signal is cache event 1, any other signal
 * type n is cache event n.
 */
public class ProcessCalls implements ArStubCalls {
    static final int MSG_UNKNOWN_MESSAGE = 420;
    static final int MSG_UNKNOWN_STATISTIC = 421;
    static final int MSG_SQL_FAILED = 422;
    static final int MSG_UNKNOWN_PROCESS = 423;
    static final int MSG_NO_BREAKPOINT = 424;
    static final int MSG_NOT_STOPPED = 425;
    static final int MSG_NO_ACTION = 426;

    /** Field type mask of every kind of field. */
    private static final int ALL_FIELDS = 0x1FF;

    static final int STAT_START_TIME = 1;
    static final int STAT_FORMS = 2;
    static final int STAT_ENTRIES = 3;
    static final int STAT_PROCESSES = 4;
    static final int STAT_SQL = 5;
    static final int STAT_SIGNALS = 6;

    /**
     * The mode of an application command sent as an active link process (its schema a name starting
     * with '*'), its code first.
     */
    static final int APPLICATION_MODE = 9999;

    /** The processes the stand-in runs, with their number of arguments; the last takes the rest of the line. */
    private static final Map<String, Integer> COMMANDS = new HashMap<String, Integer>();
    /** Application command codes (ARServerUser's table) of the commands above. */
    private static final Map<Integer, String> CODES = new HashMap<Integer, String>();
    /** Commands whose last argument comes as is, never quoted. */
    private static final List<String> LAST_AS_IS = new ArrayList<String>();

    static {
        command("echo", 1, 0, false);
        command("Application-Generate-GUID", 1, 0, false);
        command("Application-Confirm-Group", 1, 0, false);
        command("Application-Confirm-Password", 1, 0, false);
        command("Application-Parse-Qual", 2, 2, true);
        command("Application-Parse-Qual-Filter", 2, 3, true);
        command("Application-Parse-Qual-SField", 3, 4, true);
        command("Application-Map-Names-To-Ids", 2, 6, false);
        command("Application-Map-Ids-To-Names", 2, 7, false);
        command("Application-Parse-Val-SField", 4, 8, true);
        command("Application-Format-Qual", 2, 9, true);
        command("Application-Format-Qual-Filter", 2, 10, true);
        command("Application-Format-Qual-SField", 3, 11, true);
        command("Application-Format-Val-SField", 4, 12, true);
        command("Application-Parse-Qual-L", 3, 20, true);
        command("Application-Format-Qual-L", 3, 21, true);
    }

    private static void command(String name, int args, int code, boolean lastAsIs) {
        COMMANDS.put(name.toLowerCase(Locale.ROOT), Integer.valueOf(args));
        if (code != 0) {
            CODES.put(Integer.valueOf(code), name);
        }
        if (lastAsIs) {
            LAST_AS_IS.add(name.toLowerCase(Locale.ROOT));
        }
    }

    /** One user's workflow debugger. */
    private static final class Debug {
        int mode;
        /** WfdBreakpoint variants by id. */
        final TreeMap<Integer, Object[]> breakpoints = new TreeMap<Integer, Object[]>();
        /** The breakpoint a run stopped at, null when not stopped. */
        Integer stoppedAt;
        boolean qualifierResult = true;
        /** The entries the client set, as List<Entry> variant. */
        Object fieldValues = new Object[0];
    }

    /** The context the action classes need to be built from their variants; it never connects. */
    private static final ARServerUser DECODING = new ARServerUser();

    /** Workflow debuggers by user name. */
    private final Map<String, Debug> debuggers = new HashMap<String, Debug>();
    /** Signal types received, in order; the cache count is their number. */
    private final List<Integer> signals = new ArrayList<Integer>();
    private int processes;
    private int sqlCommands;
    /** The control of the call being served. */
    private ArControlStruct12 control;

    public synchronized Object handle(ArStubState state, ArStubConnection conn, int procedure,
            ArControlStruct12 control, Object[] args) throws ArStubError {
        this.control = control;
        String caller = conn.getUser();
        switch (procedure) {
        case AR_GET_SERVER_STATISTICS:
            return statistics(state, conn, ints(args[0]));
        case AR_GET_SERVER_CHAR_SET:
            return state.getServerInfo().get(300);
        case AR_GET_TEXT_FOR_ERROR_MESSAGE: {
            int number = intArg(args[0]);
            String text = CatalogReader.getInstance().getMessage(number, (String) null, Locale.ENGLISH);
            if (text == null) {
                throw new ArStubError(MSG_UNKNOWN_MESSAGE, String.valueOf(number));
            }
            return text;
        }
        case AR_SIGNAL:
            signal((Object[]) args[0]);
            return null;
        case AR_GET_CACHE_EVENT:
            return cacheEvents(ints(args[0]), intArg(args[1]));
        case AR_GET_OBJECT_CHANGE_TIMES:
            return changeTimes(state);
        case AR_VALIDATE_FORM_CACHE:
            return validateFormCache(state, conn, (String) args[0]);
        case AR_GET_LIST_SQL:
            return sql(state, conn, (String) args[0], new ArrayList<Object>(), intArg(args[1]), intArg(args[2]) != 0);
        case AR_GET_LIST_SQL_FOR_ACTIVE_LINK:
            return sqlForActiveLink(state, conn, args);
        case AR_EXECUTE_PROCESS:
            return executeProcess(state, conn, caller, (String) args[0], intArg(args[1]) != 0);
        case AR_EXECUTE_PROCESS_FOR_ACTIVE_LINK:
            return executeProcessForActiveLink(state, conn, caller, args);
        case AR_WFD_SET_DEBUG_MODE:
            debug(caller).mode = intArg(args[0]);
            return null;
        case AR_WFD_GET_DEBUG_MODE:
            return Integer.valueOf(debug(caller).mode);
        case AR_WFD_SET_BREAKPOINT: {
            Object[] bp = (Object[]) args[0];
            debug(caller).breakpoints.put(Integer.valueOf(intArg(bp[0])), bp);
            return null;
        }
        case AR_WFD_CLEAR_BREAKPOINT:
            if (debug(caller).breakpoints.remove(Integer.valueOf(intArg(args[0]))) == null) {
                throw new ArStubError(MSG_NO_BREAKPOINT, String.valueOf(intArg(args[0])));
            }
            return null;
        case AR_WFD_CLEAR_ALL_BREAKPOINTS:
            debug(caller).breakpoints.clear();
            return null;
        case AR_WFD_LIST_BREAKPOINTS:
            return debug(caller).breakpoints.values().toArray();
        case AR_WFD_EXECUTE:
            return execute(session(caller, args[0]));
        case AR_WFD_GET_DEBUG_LOCATION:
            return location(session(caller, args[0]));
        case AR_WFD_GET_FIELD_VALUES:
            return session(caller, args[0]).fieldValues;
        case AR_WFD_SET_FIELD_VALUES:
            debug(caller).fieldValues = args[0] == null ? new Object[0] : args[0];
            return null;
        case AR_WFD_GET_FILTER_QUAL:
            return filterQualifier(state, conn, debug(caller));
        case AR_WFD_SET_QUALIFIER_RESULT:
            stopped(debug(caller)).qualifierResult = intArg(args[0]) != 0;
            return null;
        case AR_WFD_TERMINATE_API:
            stopped(debug(caller)).stoppedAt = null;
            return null;
        case AR_WFD_GET_KEYWORD_VALUE:
            return keywordValue(state, caller, intArg(args[0]));
        case AR_WFD_GET_USER_CONTEXT:
            return userContext(state, caller, intArg(args[0]));
        default:
            return NOT_SERVED;
        }
    }

    // ---- server information

    private Object statistics(ArStubState state, ArStubConnection conn, int[] numbers) throws ArStubError {
        Object[] reply = new Object[numbers.length];
        for (int i = 0; i < numbers.length; i++) {
            Object value;
            switch (numbers[i]) {
            case STAT_START_TIME:
                value = new Object[] {Integer.valueOf(7), Long.valueOf(state.getStarted())};
                break;
            case STAT_FORMS:
                value = integer(formNames(state, conn).size());
                break;
            case STAT_ENTRIES: {
                int n = 0;
                for (String form : formNames(state, conn)) {
                    n += state.area(EntryCalls.class).getEntries(form).size();
                }
                value = integer(n);
                break;
            }
            case STAT_PROCESSES:
                value = integer(processes);
                break;
            case STAT_SQL:
                value = integer(sqlCommands);
                break;
            case STAT_SIGNALS:
                value = integer(signals.size());
                break;
            default:
                throw new ArStubError(MSG_UNKNOWN_STATISTIC, String.valueOf(numbers[i]));
            }
            reply[i] = new Object[] {Integer.valueOf(numbers[i]), value};
        }
        return reply;
    }

    /** Keeps each {signal type, text} pair's type; types are 1 to 7. */
    private void signal(Object[] pairs) throws ArStubError {
        for (Object pair : pairs) {
            int type = intArg(((Object[]) pair)[0]);
            if (type < 1 || type > 7) {
                throw new ArStubError(MSG_UNKNOWN_PROCESS, "signal " + type);
            }
            signals.add(Integer.valueOf(type));
        }
    }

    /** {the asked events that occurred after cache count since, the cache count now}. */
    private Object cacheEvents(int[] events, int since) {
        List<Object> occurred = new ArrayList<Object>();
        for (int event : events) {
            if (signals.subList(Math.max(0, Math.min(since, signals.size())), signals.size())
                    .contains(Integer.valueOf(event))) {
                occurred.add(Integer.valueOf(event));
            }
        }
        return new Object[] {occurred.toArray(), Integer.valueOf(signals.size())};
    }

    // ---- SQL

    /** Runs the SQL on a fresh H2 database filled with the forms and entries; values as parameters. */
    private Object sql(ArStubState state, ArStubConnection conn, String sql, List<Object> params, int max, boolean total) throws ArStubError {
        sqlCommands++;
        try (Connection db = DriverManager.getConnection("jdbc:h2:mem:;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE")) {
            fill(state, conn, db);
            try (PreparedStatement st = db.prepareStatement(sql)) {
                for (int i = 0; i < params.size(); i++) {
                    st.setObject(i + 1, params.get(i));
                }
                if (!st.execute()) {
                    throw new ArStubError(MSG_SQL_FAILED, "not a query: " + sql);
                }
                List<Object> rows = new ArrayList<Object>();
                int count = 0;
                try (ResultSet rs = st.getResultSet()) {
                    int columns = rs.getMetaData().getColumnCount();
                    while (rs.next()) {
                        count++;
                        if (max > 0 && rows.size() >= max) {
                            continue;
                        }
                        Object[] row = new Object[columns];
                        for (int c = 0; c < columns; c++) {
                            row[c] = value(rs.getObject(c + 1));
                        }
                        rows.add(row);
                    }
                }
                return new Object[] {rows.toArray(), Integer.valueOf(total ? count : 0)};
            }
        } catch (SQLException e) {
            throw new ArStubError(MSG_SQL_FAILED, e.getMessage());
        }
    }

    /** A table per form named as the form, a column C<id> per data field, a row per entry. */
    private void fill(ArStubState state, ArStubConnection conn, Connection db) throws SQLException, ArStubError {
        for (String form : formNames(state, conn)) {
            Map<Integer, Integer> columns = dataFields(state, conn, form);
            Map<String, Map<Integer, Object[]>> entries = state.area(EntryCalls.class).getEntries(form);
            for (Map<Integer, Object[]> entry : entries.values()) {
                for (Map.Entry<Integer, Object[]> e : entry.entrySet()) {
                    if (!columns.containsKey(e.getKey())) {
                        columns.put(e.getKey(), Integer.valueOf(intArg(e.getValue()[0])));
                    }
                }
            }
            if (columns.isEmpty()) {
                continue;
            }
            StringBuilder create = new StringBuilder("CREATE TABLE \"").append(form.replace("\"", "\"\"")).append("\" (");
            StringBuilder insert = new StringBuilder("INSERT INTO \"").append(form.replace("\"", "\"\"")).append("\" VALUES (");
            for (Map.Entry<Integer, Integer> c : columns.entrySet()) {
                create.append(c.getKey().intValue() < 0 ? "\"C" + c.getKey() + "\"" : "C" + c.getKey()).append(' ')
                    .append(sqlType(c.getValue().intValue())).append(',');
                insert.append("?,");
            }
            create.setCharAt(create.length() - 1, ')');
            insert.setCharAt(insert.length() - 1, ')');
            try (Statement st = db.createStatement()) {
                st.execute(create.toString());
            }
            try (PreparedStatement st = db.prepareStatement(insert.toString())) {
                for (Map<Integer, Object[]> entry : entries.values()) {
                    int i = 1;
                    for (Integer id : columns.keySet()) {
                        Object[] v = entry.get(id);
                        st.setObject(i++, v == null ? null : leaf(v[1]));
                    }
                    st.executeUpdate();
                }
            }
        }
    }

    private static String sqlType(int dataType) {
        switch (dataType) {
        case 1: case 2: case 6: case 8: case 13:
            return "INT";
        case 7: case 14: case 40:
            return "BIGINT";
        case 3:
            return "DOUBLE";
        case 10:
            return "DECIMAL(38,10)";
        case 9:
            return "VARBINARY";
        default:
            return "VARCHAR";
        }
    }

    /** A column value of a stored Value leaf: an attachment's name, a currency's amount. */
    private static Object leaf(Object leaf) {
        return leaf instanceof Object[] ? leaf(((Object[]) leaf)[0]) : leaf;
    }

    /** The Value variant of an SQL result column. */
    private static Object[] value(Object o) throws SQLException {
        if (o == null) {
            return new Object[] {Integer.valueOf(0), null};
        } else if (o instanceof Integer || o instanceof Short || o instanceof Byte) {
            return integer(((Number) o).intValue());
        } else if (o instanceof Long) {
            long l = ((Long) o).longValue();
            return l == (int) l ? integer((int) l) : new Object[] {Integer.valueOf(10), o.toString()};
        } else if (o instanceof Double || o instanceof Float) {
            return new Object[] {Integer.valueOf(3), Double.valueOf(((Number) o).doubleValue())};
        } else if (o instanceof BigDecimal) {
            return new Object[] {Integer.valueOf(10), ((BigDecimal) o).toPlainString()};
        } else if (o instanceof byte[]) {
            return new Object[] {Integer.valueOf(9), o};
        } else if (o instanceof Clob) {
            return new Object[] {Integer.valueOf(4), ((Clob) o).getSubString(1, (int) ((Clob) o).length())};
        } else if (o instanceof java.util.Date) {
            return new Object[] {Integer.valueOf(7), Long.valueOf(((java.util.Date) o).getTime() / 1000)};
        }
        return new Object[] {Integer.valueOf(4), o.toString()};
    }

    private static final Pattern TOKEN = Pattern.compile("'?\\$([^$']*)\\$'?");

    /**
     * Runs the SQL command of the active link's set fields action: args are name, action index,
     * action type (1: else list), timestamp, keyword values, field values, max, total. Each $n$
     * (a field) and $-n$ or $KEYWORD$ of the command is bound, in the order they appear, to the
     * next field or keyword value.
     */
    private Object sqlForActiveLink(ArStubState state, ArStubConnection conn, Object[] args) throws ArStubError {
        Object action = workflowAction(state, (String) args[0], intArg(args[1]), intArg(args[2]) == 1);
        String command = sqlCommand(action);
        if (command == null) {
            throw new ArStubError(MSG_SQL_FAILED, args[0] + " action " + intArg(args[1]) + " has no SQL command");
        }
        Object[] keywords = args[4] == null ? new Object[0] : (Object[]) args[4];
        Object[] fields = args[5] == null ? new Object[0] : (Object[]) args[5];
        List<Object> params = new ArrayList<Object>();
        int k = 0;
        int f = 0;
        Matcher m = TOKEN.matcher(command);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            boolean keyword = !m.group(1).matches("[0-9]+");
            Object[] list = keyword ? keywords : fields;
            int i = keyword ? k++ : f++;
            if (i >= list.length) {
                throw new ArStubError(MSG_SQL_FAILED, "no value for " + m.group());
            }
            params.add(leaf(((Object[]) list[i])[1]));
            m.appendReplacement(sb, "?");
        }
        m.appendTail(sb);
        return sql(state, conn, sb.toString(), params, intArg(args[6]), intArg(args[7]) != 0);
    }

    /** The active link's action at index (from 0; of its else list when asked), decoded. */
    private ActiveLinkAction workflowAction(ArStubState state, String name, int index, boolean elseList)
            throws ArStubError {
        Object[] v = state.area(WorkflowCalls.class).getActiveLink(name);
        if (v == null) {
            throw new ArStubError(WorkflowCalls.MSG_NO_SUCH_OBJECT, name);
        }
        ActiveLink link = ARTypeMgr.getInstance().ObjectFromVariant(ActiveLink.class, v, DECODING);
        List<ActiveLinkAction> actions = elseList ? link.getElseList() : link.getActionList();
        if (actions == null || index < 0 || index >= actions.size()) {
            throw new ArStubError(MSG_NO_ACTION, name + " action " + index);
        }
        return actions.get(index);
    }

    private static String sqlCommand(Object action) {
        return action instanceof SetFieldsFromSQL ? ((SetFieldsFromSQL) action).getSqlCommand() : null;
    }

    /**
     * The process of the set fields action args[1] of the active link args[0], each $..$ of it
     * replaced, in order, by the next value of args[5].
     */
    private String processCommand(ArStubState state, Object[] args) throws ArStubError {
        ActiveLinkAction action = workflowAction(state, (String) args[0], intArg(args[1]), false);
        String command = null;
        if (action instanceof SetFieldsAction && ((SetFieldsAction) action).getSetFieldsList() != null) {
            for (FieldAssignInfo f : ((SetFieldsAction) action).getSetFieldsList()) {
                if (f.getAssignment() != null && f.getAssignment().getAssignType() == AssignInfo.AR_ASSIGN_TYPE_PROCESS) {
                    command = f.getAssignment().getProcess();
                }
            }
        }
        if (command == null) {
            throw new ArStubError(MSG_NO_ACTION, args[0] + " action " + intArg(args[1]) + " runs no process");
        }
        Object[] values = args[5] == null ? new Object[0] : (Object[]) args[5];
        Matcher m = Pattern.compile("\\$[^$]*\\$").matcher(command);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; m.find(); i++) {
            if (i >= values.length) {
                throw new ArStubError(MSG_UNKNOWN_PROCESS, "no value for " + m.group());
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(leaf(((Object[]) values[i])[1]))));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    // ---- processes and application commands

    private Object executeProcess(ArStubState state, ArStubConnection conn, String caller, String line, boolean wait)
            throws ArStubError {
        String text = line == null ? "" : line.trim();
        int space = text.indexOf(' ');
        String name = space < 0 ? text : text.substring(0, space);
        Integer count = COMMANDS.get(name.toLowerCase(Locale.ROOT));
        if (count == null) {
            throw new ArStubError(MSG_UNKNOWN_PROCESS, name);
        }
        List<String> args = new ArrayList<String>();
        String rest = space < 0 ? "" : text.substring(space + 1);
        for (int i = 0; i < count.intValue() - 1; i++) {
            rest = rest.trim();
            int end;
            if (rest.startsWith("\"")) {
                end = 1;
                while (end < rest.length() && (rest.charAt(end) != '"' || end + 1 < rest.length() && rest.charAt(end + 1) == '"')) {
                    end += rest.charAt(end) == '"' ? 2 : 1;
                }
                end = Math.min(end + 1, rest.length());
            } else {
                end = rest.indexOf(' ') < 0 ? rest.length() : rest.indexOf(' ');
            }
            args.add(unquote(rest.substring(0, end)));
            rest = rest.substring(end);
        }
        rest = rest.trim();
        args.add(LAST_AS_IS.contains(name.toLowerCase(Locale.ROOT)) ? rest : unquote(rest));
        String output = run(state, conn, caller, name, args);
        return new Object[] {Integer.valueOf(0), wait ? output : null};
    }

    /**
     * An application command (mode APPLICATION_MODE, schema a name starting with '*'): args[6] holds
     * its code and arguments (the last as is) as Value variants. Other processes are those of the
     * active link named schema.
     */
    private Object executeProcessForActiveLink(ArStubState state, ArStubConnection conn, String caller, Object[] args)
            throws ArStubError {
        if (intArg(args[1]) != APPLICATION_MODE || !String.valueOf(args[0]).startsWith("*")) {
            return executeProcess(state, conn, caller, processCommand(state, args), intArg(args[7]) != 0);
        }
        Object[] values = args[6] == null ? new Object[0] : (Object[]) args[6];
        String name = values.length == 0 ? null : CODES.get(Integer.valueOf(intArg(leaf(((Object[]) values[0])[1]))));
        if (name == null) {
            throw new ArStubError(MSG_UNKNOWN_PROCESS, String.valueOf(args[0]));
        }
        List<String> cmdArgs = new ArrayList<String>();
        for (int i = 1; i < values.length; i++) {
            String s = String.valueOf(leaf(((Object[]) values[i])[1]));
            cmdArgs.add(i < values.length - 1 ? unquote(s) : s);
        }
        if (cmdArgs.size() != COMMANDS.get(name.toLowerCase(Locale.ROOT)).intValue()) {
            throw new ArStubError(MSG_UNKNOWN_PROCESS, name + " takes " + COMMANDS.get(name.toLowerCase(Locale.ROOT)));
        }
        return new Object[] {Integer.valueOf(0), run(state, conn, caller, name, cmdArgs)};
    }

    private String run(ArStubState state, ArStubConnection conn, String caller, String name, List<String> a) throws ArStubError {
        processes++;
        String last = a.get(a.size() - 1);
        try {
            switch (name.toLowerCase(Locale.ROOT)) {
            case "echo":
                return last;
            case "application-generate-guid":
                return last + UUID.randomUUID().toString().replace("-", "").toUpperCase(Locale.ROOT);
            case "application-confirm-group":
                return inGroup(state, caller, last) ? "1" : "0";
            case "application-confirm-password": {
                ArStubState.User user = state.getUser(caller);
                return user != null && user.getPassword().equals(last) ? "1" : "0";
            }
            case "application-parse-qual":
            case "application-parse-qual-filter":
            case "application-parse-qual-l":
                return encode(QualificationParser.parse(last, context(null, fields(state, conn, a.get(0)), a.get(0))));
            case "application-parse-qual-sfield":
                return encode(QualificationParser.parse(last,
                    context(fields(state, conn, a.get(0)), fields(state, conn, a.get(1)), a.get(1))));
            case "application-format-qual":
            case "application-format-qual-filter":
            case "application-format-qual-l":
                return QualificationParser.formatQualification(null, new QualifierDecoder(null, last).parse(),
                    fields(state, conn, a.get(0)), null, null, 0, false, false);
            case "application-format-qual-sfield":
                return QualificationParser.formatQualification(null, new QualifierDecoder(null, last).parse(),
                    fields(state, conn, a.get(1)), fields(state, conn, a.get(0)), null, 0, false, false);
            case "application-parse-val-sfield": {
                List<Field> fields = fields(state, conn, a.get(0));
                AssignInfo assign = QualificationParser.parseAssignment(last, new AssignContextImpl(fields, 0, "",
                    null, null, field(fields, a.get(1)), null, 0, null, null, 0));
                return assign == null ? "" : new AssignmentEncoder(assign, null).encode();
            }
            case "application-format-val-sfield": {
                List<Field> fields = fields(state, conn, a.get(0));
                return QualificationParser.formatAssignment(new AssignmentDecoder(null, last).decode(), fields, null,
                    field(fields, a.get(1)), false);
            }
            case "application-map-ids-to-names":
            case "application-map-names-to-ids":
                return map(fields(state, conn, a.get(0)), last, name.toLowerCase(Locale.ROOT).contains("ids-to"));
            default:
                throw new ArStubError(MSG_UNKNOWN_PROCESS, name);
            }
        } catch (ARException e) {
            StatusInfo s = e.getLastStatus().get(0);
            throw new ArStubError(s.getMessageNum(), s.getAppendedText());
        }
    }

    /** Whether the caller is in the group of that id: its place among all users' groups in name order, from 1. */
    private static boolean inGroup(ArStubState state, String caller, String id) {
        TreeSet<String> all = new TreeSet<String>();
        for (ArStubState.User u : state.getUsers()) {
            all.addAll(u.getGroups());
        }
        List<String> groups = new ArrayList<String>(all);
        ArStubState.User user = state.getUser(caller);
        int i = id.matches("[0-9]+") ? Integer.parseInt(id) - 1 : -1;
        return user != null && i >= 0 && i < groups.size() && user.getGroups().contains(groups.get(i));
    }

    private static QualifierContext context(List<Field> local, List<Field> remote, String form) {
        return new QualifierContext(local, 0, "", remote, form);
    }

    private static String encode(QualifierInfo q) {
        return q == null ? "" : new QualifierEncoder(q, null).encode();
    }

    private static Field field(List<Field> fields, String id) {
        for (Field f : fields) {
            if (String.valueOf(f.getFieldID()).equals(id.trim())) {
                return f;
            }
        }
        return null;
    }

    private static final Pattern FIELD_REF = Pattern.compile("'([^']+)'|\\$([^$]+)\\$");

    /** Replaces 'id' and $id$ by the field's name (or the reverse), leaving unknown ones. */
    private static String map(List<Field> fields, String text, boolean idsToNames) {
        Matcher m = FIELD_REF.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String ref = m.group(1) != null ? m.group(1) : m.group(2);
            String to = null;
            for (Field f : fields) {
                if (idsToNames ? ref.equals(String.valueOf(f.getFieldID())) : ref.equals(f.getName())) {
                    to = idsToNames ? f.getName() : String.valueOf(f.getFieldID());
                }
            }
            String q = m.group(1) != null ? "'" : "$";
            m.appendReplacement(sb, Matcher.quoteReplacement(to == null ? m.group() : q + to + q));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1).replace("\"\"", "\"");
        }
        return s;
    }

    // ---- workflow debugger

    private Debug debug(String caller) {
        Debug d = debuggers.get(caller);
        if (d == null) {
            d = new Debug();
            debuggers.put(caller, d);
        }
        return d;
    }

    /** The debugger of a session: 0 is the calling user's own, the only one it may reach. */
    private Debug session(String caller, Object sessionId) throws ArStubError {
        if (intArg(sessionId) != 0) {
            throw new ArStubError(MSG_NOT_STOPPED, "session " + intArg(sessionId));
        }
        return debug(caller);
    }

    private static Debug stopped(Debug d) throws ArStubError {
        if (d.stoppedAt == null) {
            throw new ArStubError(MSG_NOT_STOPPED, null);
        }
        return d;
    }

    /**
     * Runs on to the next enabled breakpoint after the one stopped at: {1, its id}, or {0, 0} when
     * the run ends. Debug mode 0 is refused.
     */
    private static int[] execute(Debug d) throws ArStubError {
        if (d.mode == 0) {
            throw new ArStubError(MSG_NOT_STOPPED, "debug mode 0");
        }
        Map<Integer, Object[]> next = d.stoppedAt == null ? d.breakpoints : d.breakpoints.tailMap(d.stoppedAt, false);
        d.qualifierResult = true;
        for (Map.Entry<Integer, Object[]> e : next.entrySet()) {
            if (intArg(e.getValue()[5]) == 0) {
                d.stoppedAt = e.getKey();
                return new int[] {1, e.getKey().intValue()};
            }
        }
        d.stoppedAt = null;
        return new int[] {0, 0};
    }

    /** {stage, form, filter, action number, else action} of the breakpoint stopped at. */
    private static Object location(Debug d) throws ArStubError {
        Object[] bp = stopped(d).breakpoints.get(d.stoppedAt);
        if (bp == null) {
            throw new ArStubError(MSG_NO_BREAKPOINT, String.valueOf(d.stoppedAt));
        }
        return new Object[] {bp[3], bp[2], bp[1], bp[4], Integer.valueOf(d.qualifierResult ? 0 : 1)};
    }

    private Object keywordValue(ArStubState state, String caller, int keyword) throws ArStubError {
        Debug d = debug(caller);
        switch (keyword) {
        case 1:
            return new Object[] {Integer.valueOf(4), caller};
        case 2:
            return new Object[] {Integer.valueOf(7), Long.valueOf(System.currentTimeMillis() / 1000)};
        case 5:
            return new Object[] {Integer.valueOf(4), ((Object[]) location(d))[1]};
        case 8: {
            ArStubState.User user = state.getUser(caller);
            return new Object[] {Integer.valueOf(4), user == null ? null : String.join(";", user.getGroups())};
        }
        case 15:
            return new Object[] {Integer.valueOf(4), state.getServerInfo().get(4)};
        default:
            return new Object[] {Integer.valueOf(0), null};
        }
    }

    /** {user, groups, licence type, admin} of the caller (user id 0). */
    private static Object userContext(ArStubState state, String caller, int userId) throws ArStubError {
        ArStubState.User user = userId == 0 ? state.getUser(caller) : null;
        if (user == null) {
            throw new ArStubError(MSG_NOT_STOPPED, "user " + userId);
        }
        // The licence type is always 0 here, whatever the user, whereas a real server reports the
        // user's actual licence.
        return new Object[] {user.getName(), user.getGroups().toArray(), Integer.valueOf(0),
            Integer.valueOf(user.getGroups().contains("Administrator") ? 1 : 0)};
    }

    // ---- what the other areas keep

    /** Asks another area, with the control of the call being served; refused when it does not serve it. */
    private Object call(ArStubState state, ArStubConnection conn, Class<? extends ArStubCalls> area, int procedure,
            Object[] args) throws ArStubError {
        Object result = state.area(area).handle(state, conn, procedure, control, args);
        if (result == NOT_SERVED) {
            throw new ArStubError(VariantCalls.MSG_NOT_SERVED, VariantCalls.procedureName(procedure));
        }
        return result;
    }

    /** The names of the forms SchemaCalls keeps. */
    private List<String> formNames(ArStubState state, ArStubConnection conn) throws ArStubError {
        Object names = call(state, conn, SchemaCalls.class, AR_GET_LIST_FORM,
            new Object[] {Long.valueOf(0), Integer.valueOf(0), null, null, null});
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < ARTypeMgr.GetArrayLength(names); i++) {
            list.add((String) ARTypeMgr.GetAt(names, i));
        }
        return list;
    }

    /** The fields of a form; SchemaCalls refuses an unknown form. */
    private List<Field> fields(ArStubState state, ArStubConnection conn, String form) throws ArStubError {
        Object fields = call(state, conn, SchemaCalls.class, AR_GET_LIST_FIELD_OBJECTS,
            new Object[] {form, Integer.valueOf(ALL_FIELDS), Long.valueOf(0), null});
        return ARTypeMgr.getInstance().ObjectListFromVariant(Field.class, fields, null);
    }

    /** Field id -> data type of a form's data fields, in id order. */
    private Map<Integer, Integer> dataFields(ArStubState state, ArStubConnection conn, String form)
            throws ArStubError {
        Map<Integer, Integer> columns = new TreeMap<Integer, Integer>();
        for (Field f : fields(state, conn, form)) {
            if (f.getDataType() < 30 || f.getDataType() == 40) {
                columns.put(Integer.valueOf(f.getFieldID()), Integer.valueOf(f.getDataType()));
            }
        }
        return columns;
    }

    /**
     * The latest change (seconds) of the objects a list call of an area finds (only the one named
     * name, unless null), null when it finds none: the largest changed-since time (args[sinceSlot])
     * that still lists one.
     */
    private Long latestChange(ArStubState state, ArStubConnection conn, Class<? extends ArStubCalls> area,
            int procedure, Object[] args, int sinceSlot, String name) throws ArStubError {
        long low = 0;
        long high = System.currentTimeMillis() / 1000 + 1;
        if (!lists(state, conn, area, procedure, args, sinceSlot, low, name)) {
            return null;
        }
        while (high - low > 1) {
            long mid = (low + high) >>> 1;
            if (lists(state, conn, area, procedure, args, sinceSlot, mid, name)) {
                low = mid;
            } else {
                high = mid;
            }
        }
        return Long.valueOf(low);
    }

    private boolean lists(ArStubState state, ArStubConnection conn, Class<? extends ArStubCalls> area,
            int procedure, Object[] args, int sinceSlot, long since, String name) throws ArStubError {
        args[sinceSlot] = Long.valueOf(since);
        Object names = call(state, conn, area, procedure, args);
        for (int i = 0; i < ARTypeMgr.GetArrayLength(names); i++) {
            if (name == null || name.equalsIgnoreCase(String.valueOf(ARTypeMgr.GetAt(names, i)))) {
                return true;
            }
        }
        return false;
    }

    /** {object type, {last create, change, delete}} for each kind of object created, changed or deleted. */
    private static Object changeTimes(ArStubState state) {
        List<Object> times = new ArrayList<Object>();
        for (Map.Entry<Integer, Object[]> e : state.getChangeTimes().entrySet()) {
            times.add(new Object[] {e.getKey(), e.getValue().clone()});
        }
        return times.toArray();
    }

    /**
     * {form's latest change, its active links, their latest change, menus, their latest change}:
     * the form must exist; no field of this model names a menu, so the form uses none.
     */
    private Object validateFormCache(ArStubState state, ArStubConnection conn, String form) throws ArStubError {
        fields(state, conn, form);
        Object[] args = {form, Long.valueOf(0), null};
        int links = ARTypeMgr.GetArrayLength(
            call(state, conn, WorkflowCalls.class, AR_GET_LIST_ACTIVE_LINK, args));
        return new Object[] {latestChange(state, conn, SchemaCalls.class, AR_GET_LIST_FORM,
            new Object[] {null, Integer.valueOf(0), null, null, null}, 0, form), Integer.valueOf(links),
            latestChange(state, conn, WorkflowCalls.class, AR_GET_LIST_ACTIVE_LINK, args, 1, null), Integer.valueOf(0), null};
    }

    /**
     * The qualifier of the filter the run stopped at, which must exist: none, as the filters of this
     * model carry no qualification.
     */
    private Object filterQualifier(ArStubState state, ArStubConnection conn, Debug d) throws ArStubError {
        String filter = (String) ((Object[]) location(d))[2];
        call(state, conn, WorkflowCalls.class, AR_GET_FILTER, new Object[] {filter, null, null});
        return null;
    }

    // ---- helpers

    private static Object[] integer(int i) {
        return new Object[] {Integer.valueOf(2), Integer.valueOf(i)};
    }

    static int intArg(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString().trim());
    }

    private static int[] ints(Object o) {
        if (o instanceof int[]) {
            return (int[]) o;
        }
        Object[] a = o == null ? new Object[0] : (Object[]) o;
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++) {
            r[i] = intArg(a[i]);
        }
        return r;
    }
}
