package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/* Replace all occurrences of $ValueIndex$ in the SQL statement with the
 * String representation of the values of the fields in the given entries.
 *
 * Notes:
 * (1) The '$<Value Index>$' within the SQL statement may be embedded within
 * a statement text on both ends (For eg: 'The Length of Char Field' = LEN($5$)").
 *
 * (2) Keyword/Indexes may be specified within the sql statement like $-3$ or
 * $InstanceId$
 */
class SqlCommandProcessor {

    private String sqlCommand;
    private String preparedSqlCommand;

    public SqlCommandProcessor(String sql) {
        this(sql, null, null);
    }

    public SqlCommandProcessor(String sql, Entry inputEntry, Entry outputEntry) {
        sqlCommand = sql;
        preparedSqlCommand = sql;
        substituteValues(inputEntry);
        substituteValues(outputEntry);
    }

    public String getPreparedSqlCommand() {
        return preparedSqlCommand;
    }

    public String getSqlCommand() {
        return sqlCommand;
    }

    private void substituteValues(Entry idEntry) {
        int currentPos = 0;

        if ((idEntry == null) || (idEntry.size() <= 0))
            return;

        Pattern pattern = Pattern.compile("\\$([^\\$]*)\\$", Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(preparedSqlCommand);
        boolean moreToProcess = true;
        int countForEmptyStringEscaping = 1;
        while (moreToProcess && matcher.find(currentPos)) {
            String nextSubStr = matcher.group(0);      // First substr
            String match = matcher.group(1);

            // Stop after this match when it covers the whole command, otherwise
            // matcher.find(currentPos) keeps finding it
            if (nextSubStr.compareTo(preparedSqlCommand) == 0) {
                moreToProcess = false;
            }

            Value value = null;
            if (idEntry != null) {
                int id;
                // check if this is a searchKeyword e.g. $InstanceId$
                Keyword searchKeyword = Keyword.toKeyword(nextSubStr);

                if (searchKeyword != null) {
                    id = -(searchKeyword.toInt());
                }

                else {
                    id = ConversionUtil.getIntValue(match);
                }

                value = idEntry.get(id);
            }

            if (value != null) {
                // Replace $Index$ by its string value
                String valueStr = toSqlLiteral(value);
                // A value without a literal, such as one of the null type, leaves nothing
                if (valueStr == null)
                    valueStr = "";
                // Escape single quotes in the substituted value.
                if (countForEmptyStringEscaping == 1) {
                    if (valueStr != null) {
                        valueStr = valueStr.replace("'", "''");
                    }
                }

                preparedSqlCommand = preparedSqlCommand.replace(nextSubStr, valueStr);
                currentPos = matcher.start() + valueStr.length();

                // Get a new Matcher object, as preparedSqlCommand is changed
                // by the replace() func.
                matcher = pattern.matcher(preparedSqlCommand);
            }

            else {
                currentPos = matcher.start() + nextSubStr.length();
            }
        }

        return;
    }

    private String toSqlLiteral(Value value) {
        if (value == null)
            return null;

        switch (value.getDataType().toInt()) {
            case 0:
                return null;
            case 1:
                return String.format("$-%d$", value.getKeywordValue());
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 8:
            case 10:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 40:
            case 41:
            case 42:
            case 43:
                return value.toString();
            case 7:
                return Long.valueOf(value.getTimestampValue()).toString();
            case 11:
                if (value.getValue() instanceof AttachmentValue) {
                    return ((AttachmentValue) value.getValue()).getName();
                }
            case 12:
                if (value.getValue() instanceof CurrencyValue) {
                    CurrencyValue curVal = (CurrencyValue) value.getValue();

                    return new String(curVal.getValueString() + " "
                            + curVal.getCurrencyCode());
                }
                break;
            case 13:
                return Integer.valueOf(value.getDateValue()).toString();
            case 14:
                return Long.valueOf(value.getTimeValue()).toString();
            default:
                break;
        }
        return null;
    }

    public static void main(String[] args) {
        String sql = "'1'=$-1$ AND '2' <= $1$";
        Entry src = new Entry();
        src.put(-1, new Value("Some KW Value"));
        Entry dst = new Entry();
        dst.put(1, new Value("Some Char Value"));
        SqlCommandProcessor processor = new SqlCommandProcessor(sql, src, dst);

        System.out.println(String.format("Prepared SQL Statement for (%s)==> %s", sql, processor.getPreparedSqlCommand()));
    }

}
