/*
 * Rebuilds the entry list of a chunked AR_GET_MULTIPLE_ENTRIES reply, where one chunk can end
 * partway through an entry or partway through a field value. Each call to retrieveChunkingData
 * appends whole entries to entryLists and leaves any partial entry as its last element for the
 * next chunk to complete. postProcess then writes the reassembled entries and the exist list back
 * into the reply. The instance keeps state across calls, so each reply needs a fresh instance.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.chunking.ARChunkReceiveProcessor;
import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.ArFieldValueList;
import com.zaldetra.arsys.arrpc.ArFieldValueStruct;
import com.zaldetra.arsys.arrpc.ArGetMultipleEntries12Out;
import com.zaldetra.arsys.arrpc.ArValueStruct;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.util.ArrayList;

import org.apache.log4j.Logger;

 public class EntryListChunkReceiver extends ARChunkReceiveProcessor {

	private static Logger logger = Logger
			.getLogger(EntryListChunkReceiver.class);

	/**
	 * Entries reassembled so far; only the last element may hold fewer than fieldPerEntry fields.
	 * A null value marks that no chunk with data has arrived yet.
	 */
	private ArrayList<ArFieldValueList> entryLists;
	/**
	 * Taken from the first chunk that carries data and never updated afterwards.
	 */
	private ArBoolean[] existList;

	@Override
	public void retrieveChunkingData(ArRpcXdrOut paramOut) throws ARException {
		super.retrieveChunkingData(paramOut);
		ArGetMultipleEntries12Out out = (ArGetMultipleEntries12Out) paramOut;
		ArFieldValueList[] newBatch = out.getFieldList().value;
		// A chunk without a field list leaves all state unchanged.
		if (newBatch == null) {
			return;
		}
		int fieldPerEntry = out.getFieldPerEntry();
		int totalSent = out.getTotalSent();
		if (entryLists == null) {
			existList = out.getExistList().getValue();
			entryLists = new ArrayList<ArFieldValueList>();
			// With fieldPerEntry 3 and totalSent 7, this gives 2 full entries plus a 1-field
			// fragment taken from newBatch[2].
			int numFullEntry = totalSent / fieldPerEntry;
			logger.debug("gme: 1st chunking: numFullEntry = " + numFullEntry);
			for (int i = 0; i < numFullEntry; i++) {
				logger.debug("fullEntry append fieldValues list after "
						+ entryLists.size());
				entryLists.add(newBatch[i]);
			}

			// Leftover fields form a partial last entry that the next chunk extends.
			int numFieldsInFrag = totalSent % fieldPerEntry;
			if (numFieldsInFrag > 0) {
				logger.debug("gme: 1st chunking: numFieldsInFrag = "
						+ numFieldsInFrag);
				ArFieldValueStruct[] fragEntry = new ArFieldValueStruct[numFieldsInFrag];
				for (int i = 0; i < numFieldsInFrag; i++) {
					fragEntry[i] = newBatch[numFullEntry].value[i];
				}
				if (fragEntry.length > 0) {
					logger.debug("gme: 1st chunking: fragEntry append fieldValues list after "
							+ entryLists.size()
							+ " with numNewFragFields = "
							+ numFieldsInFrag);
					entryLists.add(new ArFieldValueList(fragEntry));
				} else {
					logger.debug("gme: 1st chunking: fragEntry.length "
							+ fragEntry.length);
				}
			}
			logger.debug("gme: 1st chunking: num full Enties = "
					+ numFullEntry + " existingList = " + existList.length
					+ " entryList generated = " + entryLists.size());

		} else {
			logger.debug("gme: chunking: totalSent = " + totalSent
					+ " fieldPerEntry = " + fieldPerEntry);
			// A new chunk can continue the last field of the previous chunk, and it is recognized
			// by a repeated field id.
			ArFieldValueStruct[] firstEntry = newBatch[0].value;
			int firstId = firstEntry[0].getFieldId().value;
			ArFieldValueStruct[] lastEntry = entryLists.get(
					entryLists.size() - 1).value;
			int lastEntryLen = lastEntry.length;
			int lastId = lastEntry[lastEntryLen - 1].fieldId.value;

			logger.debug("entryList.size() = " + entryLists.size()
					+ " lastEntryLen = " + lastEntryLen);

			int numFieldPreviouslyReceived = 0;
			// A matching id, other than 0 or 15, marks the first incoming field as the rest of a
			// split value. It is appended to the stored field and counted as already consumed.
			if (totalSent > 0 && firstId == lastId && lastId != 0
					&& lastId != 15) {
				numFieldPreviouslyReceived = 1;

				ArValueStruct fragVal = lastEntry[lastEntryLen - 1].value;

				logger.debug("fragVal.dataType = " + fragVal.dataType);
				// Only data types 4 and 5 are joined, through charVal and diaryVal respectively;
				// any other type keeps the earlier piece unchanged.
				switch (fragVal.dataType) {
				case 4:
					fragVal.charVal += newBatch[0].value[0].value.charVal;
					break;
				case 5:
					fragVal.diaryVal += newBatch[0].value[0].value.diaryVal;
					break;
				}

			}
			// The last entry is topped up unless this chunk carried only the continuation field.
			if ((lastEntry.length < fieldPerEntry)
					&& (!(firstId == lastId && totalSent == 1))) {
				int numAdd;
				// numAdd is the smaller of the unconsumed incoming fields and the free slots. For
				// example, with 5 new fields, none consumed, and a last entry of length 1 out of
				// 3, numAdd is min(5, 2), which is 2.
				if (totalSent - numFieldPreviouslyReceived > fieldPerEntry - lastEntryLen) {
					numAdd = fieldPerEntry - lastEntryLen;
				} else {
					numAdd = totalSent - numFieldPreviouslyReceived;
				}

				ArFieldValueStruct[] mergedEntry = new ArFieldValueStruct[numAdd
						+ lastEntryLen];
				System.arraycopy(lastEntry, 0, mergedEntry, 0, lastEntryLen);
				// Copying starts after any continuation field so that it is not added twice.
				System.arraycopy(firstEntry, numFieldPreviouslyReceived, mergedEntry,
						lastEntryLen, numAdd);

				logger.debug("merge Entry additional " + numAdd
						+ " fields, update to fieldValues list at "
						+ entryLists.size());

				entryLists.get(entryLists.size() - 1).value = mergedEntry;

				logger.debug("after merge Entry update entryList.size() = "
						+ entryLists.size());
				// numFieldPreviouslyReceived now counts every incoming field already placed. The
				// later index arithmetic shifts by this offset.
				numFieldPreviouslyReceived += numAdd;
			}
			// Continuing the example, (5 - 2) / 3 gives 1 full entry from the remaining 3 fields.
			int numFullEntry = (totalSent - numFieldPreviouslyReceived)
					/ fieldPerEntry;
			logger.debug("numFullEntry = " + numFullEntry);
			for (int i = 0; i < numFullEntry; i++) {
				ArFieldValueStruct[] fullEntry = new ArFieldValueStruct[fieldPerEntry];

				for (int k = 0; k < fieldPerEntry; k++) {
					// Incoming batch rows are read at an offset, so an entry spills into the next
					// row. With offset 2 and 3 fields, it takes newBatch[0].value[2], then
					// newBatch[1].value[0] and newBatch[1].value[1].
					if (k + numFieldPreviouslyReceived < fieldPerEntry) {
						fullEntry[k] = newBatch[i].value[k
								+ numFieldPreviouslyReceived];
					} else {
						fullEntry[k] = newBatch[i + 1].value[k
								+ numFieldPreviouslyReceived - fieldPerEntry];
					}
				}
				logger.debug("fullEntry append fieldValues list after "
						+ entryLists.size());
				entryLists.add(new ArFieldValueList(fullEntry));
			}

			// Whatever remains after the full entries becomes the new partial last entry, read
			// with the same offset and spill rule.
			int numNewFieldsInFrag = (totalSent - numFieldPreviouslyReceived)
					% fieldPerEntry;
			if (numNewFieldsInFrag > 0) {
				logger.debug("numNewFragFields = " + numNewFieldsInFrag);
				ArFieldValueStruct[] fragEntry = new ArFieldValueStruct[numNewFieldsInFrag];
				for (int j = 0; j < numNewFieldsInFrag; j++) {
					if (j + numFieldPreviouslyReceived < fieldPerEntry) {
						fragEntry[j] = newBatch[numFullEntry].value[j
								+ numFieldPreviouslyReceived];
					} else {
						fragEntry[j] = newBatch[numFullEntry + 1].value[j
								+ numFieldPreviouslyReceived - fieldPerEntry];
					}
				}
				logger.debug("fragEntry append fieldValues list after "
						+ entryLists.size() + " with numNewFragFields = "
						+ numNewFieldsInFrag);
				entryLists.add(new ArFieldValueList(fragEntry));
			}

			logger.debug("gme: chunking lastEntryLen = " + lastEntryLen
					+ "; lastId = " + lastId + "; numFullEntry this round = "
					+ numFullEntry);
		}
	}

	/**
	 * This runs after the last chunk and replaces the reply's exist list and field list with the
	 * accumulated state. If no chunk carried data, the field list becomes null.
	 */
	@Override
	public void postProcess(ArRpcXdrOut paramOut) throws ARException {
		ArGetMultipleEntries12Out out = (ArGetMultipleEntries12Out) paramOut;
		out.getExistList().value = existList;
		if (entryLists != null) {
			logger.debug("gme: postProcess existList = " + existList.length
					+ " total entry = " + entryLists.size());
			out.getFieldList().value = new ArFieldValueList[entryLists.size()];
			for (int i = 0; i < entryLists.size(); i++) {
				out.getFieldList().value[i] = entryLists
						.get(i);
			}
		} else {
			out.getFieldList().value = null;
		}
	}
}
