/*
 * Checks SqlCommandProcessor, which replaces $n$ field placeholders and $KEYWORD$ placeholders in
 * an SQL string with values from an input entry and an output entry. The substituted text is read
 * through getPreparedSqlCommand, while getSqlCommand keeps the text as given. The main method is
 * checked by capturing what it prints to standard output.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SqlCommandProcessorTest {
    @Test
    public void substitutesEntryValuesAndKeywords() {
        // Input holds a string containing a quote, an integer and a time; the output entry holds
        // the user keyword under the negated keyword number, and field 4 holds a keyword-typed
        // value.
        Entry input = new Entry();
        input.put(1, new Value("O'Brien"));
        input.put(2, new Value(42));
        input.put(3, new Value(DataType.TIME, new Timestamp(1700000000L)));
        Entry output = new Entry();
        output.put(-Keyword.USER.toInt(), new Value("joe"));
        output.put(4, new Value(DataType.KEYWORD, Keyword.TIMESTAMP));

        String sql = "select * from t where a='$1$' and b=$2$ and u='$USER$' and t=$3$ and k=$4$ and x=$9$";
        SqlCommandProcessor p = new SqlCommandProcessor(sql, input, output);
        // Expected: the quote doubled, the integer bare, the user taken from the output entry, and
        // the time as its plain number. Field 4 is written back as $-n$, with n the keyword's
        // number, and field 9, found in neither entry, is left as it was.
        assertEquals("select * from t where a='O''Brien' and b=42 and u='joe' and t=1700000000 and k=$-"
                + Keyword.TIMESTAMP.toInt() + "$ and x=$9$", p.getPreparedSqlCommand());
        assertEquals(sql, p.getSqlCommand());
    }

    @Test
    public void wholeCommandPlaceholderAndNullValuesAreSubstituted() {
        Entry input = new Entry();
        input.put(5, new Value("select name from t"));
        input.put(6, new Value());
        // A placeholder that is the whole command is replaced by the field's text, and a field
        // with an empty Value yields nothing between the quotes.
        assertEquals("select name from t", new SqlCommandProcessor("$5$", input, null).getPreparedSqlCommand());
        assertEquals("select * from t where a='' and b=1",
                new SqlCommandProcessor("select * from t where a='$6$' and b=1", input, null).getPreparedSqlCommand());
    }

    @Test
    public void mainPrintsThePreparedStatement() {
        // System.out is swapped for a buffer so the printed statement can be read; the finally
        // puts the old stream back even if main throws.
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            SqlCommandProcessor.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        assertTrue(buf.toString(), buf.toString().contains("==> '1'=Some KW Value AND '2' <= Some Char Value"));
    }
}
