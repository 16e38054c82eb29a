/*
 * Collects the entry batches of a chunked AR_GET_LIST_ENTRY reply. retrieveChunkingData appends
 * each chunk's entries in arrival order. postProcess then writes the combined array and the match
 * count back into the reply. State persists across calls, so each reply needs its own instance.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.api.ARException;
import com.zaldetra.arsys.apitransport.chunking.ARChunkReceiveProcessor;
import com.zaldetra.arsys.arrpc.ArEntryListStruct8;
import com.zaldetra.arsys.arrpc.ArGetListEntry12Out;
import com.zaldetra.arsys.arrpc.xdr.ArRpcXdrOut;

import java.util.ArrayList;

import org.apache.log4j.Logger;

public class ListEntryChunkReceiver extends ARChunkReceiveProcessor {

	private static Logger logger = Logger
			.getLogger(ListEntryChunkReceiver.class);

	private ArrayList<ArEntryListStruct8> entryList;
	/**
	 * Read from the first chunk that has entries; it stays 0 if no chunk had any.
	 */
	int numMatches = 0;

	@Override
	public void retrieveChunkingData(ArRpcXdrOut paramOut) throws ARException {
		super.retrieveChunkingData(paramOut);
		ArGetListEntry12Out out = (ArGetListEntry12Out) paramOut;
		ArEntryListStruct8[] newBatch = out.getEntryList().value;
		// A chunk without entries changes nothing, and it does not capture numMatches either.
		if (newBatch == null) {
			return;
		}

		// numMatches is taken only once, from the first chunk with data, and later chunks do not
		// overwrite it.
		if (entryList == null) {
			entryList = new ArrayList<ArEntryListStruct8>();
			numMatches = out.getNumMatches();
			logger.debug("gle: NumMatches = " + numMatches);
		}

		for(int i=0;i<newBatch.length;i++){
			entryList.add(newBatch[i]);
		}
		
		logger.debug("gle: adding num Enties = " + newBatch.length + "; total entry = " + entryList.size());
	}

	/**
	 * The reply's entry list becomes null when no chunk delivered entries.
	 */
	@Override
	public void postProcess(ArRpcXdrOut paramOut) throws ARException {
		((ArGetListEntry12Out) paramOut).numMatches = numMatches;
		if (entryList != null) {
			logger.debug("gle: postProcess total entry = " + entryList.size());
			((ArGetListEntry12Out) paramOut).getEntryList().value = new ArEntryListStruct8[entryList
					.size()];
			for (int i = 0; i < entryList.size(); i++) {
				((ArGetListEntry12Out) paramOut).getEntryList().value[i] = entryList.get(i);
			}
		} else {
			((ArGetListEntry12Out) paramOut).getEntryList().value = null;
		}
	}
}
