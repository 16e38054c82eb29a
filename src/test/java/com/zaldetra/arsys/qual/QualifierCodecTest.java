/*
 * Sends a parsed qualifier and a nested assignment through the variant form of ARTypeMgr and
 * through the text encoders and decoders. Each round trip must give an equal object. Empty text
 * decodes to null, and malformed encoded text fails with 9373.
 */
package com.zaldetra.arsys.qual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.api.ARTypeMgr;
import com.zaldetra.arsys.api.AssignFieldInfo;
import com.zaldetra.arsys.api.AssignFilterApiInfo;
import com.zaldetra.arsys.api.AssignInfo;
import com.zaldetra.arsys.api.AssignSQLInfo;
import com.zaldetra.arsys.api.DDEAction;
import com.zaldetra.arsys.api.FunctionAssignInfo;
import com.zaldetra.arsys.api.QualifierInfo;

import java.util.Arrays;

import org.junit.Test;

public class QualifierCodecTest {

	private static QualifierInfo qualifier() throws ARException {
		// The qualifier mixes a status-history reference, keyword arithmetic, NOT, LIKE, EXTERNAL,
		// $NULL$ and a decimal, so the codecs see many node kinds.
		return QualificationParser.parse("'Status-History.Open.TIME' > $TIMESTAMP$ - 60 AND NOT ('Submitter' LIKE \"a%\""
				+ " OR EXTERNAL($Qual$)) AND 'Priority' != $NULL$ + 2.5",
				new QualifierContext(QualificationParserTest.fields(), 0, "", null, null));
	}

	@Test
	public void qualifierTurnsIntoVariantAndTextAndBack() throws ARException {
		QualifierInfo q = qualifier();
		Object variant = ARTypeMgr.getInstance().ObjectToVariant(q, null);
		assertEquals(q, ARTypeMgr.getInstance().ObjectFromVariant(QualifierInfo.class, variant, null));

		String text = new QualifierEncoder(q, null).encode();
		assertEquals(q, new QualifierDecoder(null, text).parse());
		assertNull(new QualifierDecoder(null, "").parse());
		// The bad inputs are the text with its last character cut off, the text with an extra
		// trailing character, and two short strings; each must fail with 9373.
		for (String bad : new String[] { text.substring(0, text.length() - 1), text + "N", "X1;", "S9:ab" }) {
			try {
				new QualifierDecoder(null, bad).parse();
				fail(bad);
			} catch (ARException e) {
				assertEquals(9373, e.getLastStatus().get(0).getMessageNum());
			}
		}
	}

	@Test
	public void assignmentTurnsIntoTextAndBack() throws ARException {
		AssignInfo process = new AssignInfo();
		process.setAssignType(AssignInfo.AR_ASSIGN_TYPE_PROCESS);
		// The command holds quotes and a semicolon, so the text codecs must carry these characters
		// inside a value.
		process.setProcess("echo \"1;2\"");
		// SUBSTR gets five parameters of different assignment kinds, one of them a field
		// assignment with its own qualifier, so one object covers most assignment types.
		AssignInfo a = new AssignInfo(new FunctionAssignInfo(FunctionAssignInfo.toFunctionCode("SUBSTR"), Arrays.asList(
				new AssignInfo(new AssignFieldInfo(8, "srv", "Other", qualifier())),
				new AssignInfo(new AssignSQLInfo("srv", "select 'x'", 2)),
				new AssignInfo(new AssignFilterApiInfo("svc", Arrays.asList(new AssignInfo("$1$")), 1)),
				new AssignInfo(new DDEAction("excel", "sheet", "r1c1")), process)));

		assertEquals(a, new AssignmentDecoder(null, new AssignmentEncoder(a, null).encode()).decode());
		// The Dso decoder takes the context as its second decode argument instead of a constructor
		// argument.
		assertEquals(a, new DsoAssignmentDecoder().decode(new DsoAssignmentEncoder(a).encode(), null));
	}
}
