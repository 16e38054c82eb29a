package com.zaldetra.arsys.api;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/** Small helpers of the API classes. */
public final class Util {
    /**
     * A field named by its id in formatted text: digits in single quotes ('536870913') or, for a
     * field of the current screen, between dollars ($536870913$; $-3$ is a keyword).
     */
    private static final Pattern FIELD_ID = Pattern.compile("'[0-9]+'|\\$[0-9]+\\$");

    private Util() {
    }

    /** Clears map; null is ignored. */
    public static void clearMap(Map<?, ?> map) {
        if (map != null) {
            map.clear();
        }
    }

    /** Whether formatted qualification or assignment text names a field by id. */
    public static boolean isFieldIdPresent(String text) {
        return text != null && FIELD_ID.matcher(text).find();
    }

    /**
     * Whether two field assignment lists are equal once each is given the defaults: server, form,
     * SQL command and service of the set-fields action they belong to.
     */
    public static boolean equalsFieldAssignInfo(List<FieldAssignInfo> list1, List<FieldAssignInfo> list2,
            String defaultServerName, String defaultFormName, String sqlCommand, String service) {
        if (list1 == list2) {
            return true;
        }
        if (list1 == null || list2 == null || list1.size() != list2.size()) {
            return false;
        }
        for (int i = 0; i < list1.size(); i++) {
            FieldAssignInfo a = withDefaults(list1.get(i), defaultServerName, defaultFormName, sqlCommand, service);
            FieldAssignInfo b = withDefaults(list2.get(i), defaultServerName, defaultFormName, sqlCommand, service);
            if (a == null ? b != null : !a.equals(b)) {
                return false;
            }
        }
        return true;
    }

    /** A copy of fa whose blank server, form, SQL command and service take the defaults. */
    private static FieldAssignInfo withDefaults(FieldAssignInfo fa, String server, String form, String sql,
            String service) {
        if (fa == null) {
            return null;
        }
        try {
            FieldAssignInfo copy = (FieldAssignInfo) fa.clone();
            fillDefaults(copy.getAssignment(), server, form, sql, service);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new InternalError("FieldAssignInfo is cloneable");
        }
    }

    private static void fillDefaults(AssignInfo assign, String server, String form, String sql, String service) {
        if (assign == null) {
            return;
        }
        switch (assign.getAssignType()) {
        case AssignInfo.AR_ASSIGN_TYPE_FIELD:
            AssignFieldInfo field = assign.getField();
            if (field != null) {
                if (isBlank(field.getServer())) {
                    field.setServer(server);
                }
                if (isBlank(field.getForm())) {
                    field.setForm(form);
                }
            }
            break;
        case AssignInfo.AR_ASSIGN_TYPE_SQL:
            AssignSQLInfo sqlInfo = assign.getSql();
            if (sqlInfo != null) {
                if (isBlank(sqlInfo.getServer())) {
                    sqlInfo.setServer(server);
                }
                if (isBlank(sqlInfo.getSqlCommand())) {
                    sqlInfo.setSqlCommand(sql);
                }
            }
            break;
        case AssignInfo.AR_ASSIGN_TYPE_FILTER_API:
            if (assign.getFilterApi() != null && isBlank(assign.getFilterApi().getService())) {
                assign.getFilterApi().setService(service);
            }
            break;
        case AssignInfo.AR_ASSIGN_TYPE_ARITH:
            if (assign.getArithOp() != null) {
                fillDefaults(assign.getArithOp().getOperandLeft(), server, form, sql, service);
                fillDefaults(assign.getArithOp().getOperandRight(), server, form, sql, service);
            }
            break;
        case AssignInfo.AR_ASSIGN_TYPE_FUNCTION:
            if (assign.getFunction() != null && assign.getFunction().getParameterList() != null) {
                for (AssignInfo p : assign.getFunction().getParameterList()) {
                    fillDefaults(p, server, form, sql, service);
                }
            }
            break;
        default:
            break;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.length() == 0;
    }
}
