/*
 * Registers, when this class is initialized, which RPC procedures send their input in chunks,
 * which receive their output in chunks, and which processor class handles each one. It fills the
 * lists and registry inherited from ARChunkProcessorFactory. Every procedure placed in either list
 * below also gets a registry entry, so a lookup for a listed call always finds a class. The empty
 * ensureLoaded method exists only to trigger class initialization, so the registrations are in
 * place before the inherited tables are read.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkProcessorFactory;
import com.zaldetra.arsys.apitransport.chunking.ARChunkStatusBuffer;

import static com.zaldetra.arsys.arrpc.ArRpcProcedures.*;

public class ApiChunkProcessorFactory extends ARChunkProcessorFactory {

   static {
        // API calls whose input parameters are sent in chunks
        sendChunkingOnInputParamCallList.add(AR_IMPORT);
        // Both support-file calls, create and set, share one sender class that streams a local
        // file.
        sendChunkingOnInputParamCallList.add(AR_CREATE_SUPPORT_FILE);
        sendChunkingOnInputParamCallList.add(AR_SET_SUPPORT_FILE);
   
        // API calls whose output parameters are received in chunks
        receiveChunkingOnOutputParamCallList.add(AR_GET_LIST_ENTRY);
        receiveChunkingOnOutputParamCallList.add(AR_GET_MULTIPLE_ENTRIES);
        receiveChunkingOnOutputParamCallList.add(AR_EXPORT);
        receiveChunkingOnOutputParamCallList.add(AR_EXPORT_FILE);
        receiveChunkingOnOutputParamCallList.add(AR_XML_GET_ENTRY);
        receiveChunkingOnOutputParamCallList.add(AR_GET_SUPPORT_FILE);
        receiveChunkingOnOutputParamCallList.add(AR_GET_ENTRY_BLOB);
        receiveChunkingOnOutputParamCallList.add(AR_XML_SERVICE_ENTRY);
        receiveChunkingOnOutputParamCallList.add(AR_GET_MULTIPLE_IMAGES);
 
        // Input-chunked calls map to sender classes; output-chunked calls below map to receivers
        // or status buffers.
        registry.put(AR_IMPORT, ImportChunkSender.class);
        registry.put(AR_CREATE_SUPPORT_FILE, SupportFileChunkSender.class);
        registry.put(AR_SET_SUPPORT_FILE, SupportFileChunkSender.class);
    
        registry.put(AR_GET_LIST_ENTRY, ListEntryChunkReceiver.class);
        registry.put(AR_GET_MULTIPLE_ENTRIES, EntryListChunkReceiver.class);
        // AR_EXPORT and AR_EXPORT_FILE use two classes that are set up identically.
        registry.put(AR_EXPORT, CompressedHeaderStatusBuffer.class);
        registry.put(AR_EXPORT_FILE, CompressedHeaderStatusBufferTwo.class);
        // This call uses the base status buffer as constructed, without the compression or
        // header-length settings the subclasses apply.
        registry.put(AR_XML_GET_ENTRY, ARChunkStatusBuffer.class);
        registry.put(AR_GET_SUPPORT_FILE, SupportFileWriteProcessor.class);
        registry.put(AR_GET_ENTRY_BLOB, CompressedNoHeaderStatusBuffer.class);
        registry.put(AR_XML_SERVICE_ENTRY, CompressedStatusBuffer.class);
        registry.put(AR_GET_MULTIPLE_IMAGES, ImageListChunkBuffer.class);
    }

    // Calling this forces the static registration above to run.
    public static void ensureLoaded() {
    }
}
