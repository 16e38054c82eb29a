package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkProcessorFactory;
import com.zaldetra.arsys.apitransport.chunking.ARChunkStatusBuffer;

/**
 * Maps API call numbers to the classes that chunk their parameters. The lists mark which direction
 * is chunked, and the registry picks the processor class.
 */
public class ApiChunkProcessorFactory extends ARChunkProcessorFactory {

   static {
        // API calls whose input parameters are sent in chunks
        sendChunkingOnInputParamCallList.add(35);
        sendChunkingOnInputParamCallList.add(70);
        sendChunkingOnInputParamCallList.add(69);
   
        // API calls whose output parameters are received in chunks
        receiveChunkingOnOutputParamCallList.add(5);
        receiveChunkingOnOutputParamCallList.add(67);
        receiveChunkingOnOutputParamCallList.add(80);
        receiveChunkingOnOutputParamCallList.add(34);
        receiveChunkingOnOutputParamCallList.add(45);
        receiveChunkingOnOutputParamCallList.add(68);
        receiveChunkingOnOutputParamCallList.add(73);
        receiveChunkingOnOutputParamCallList.add(171);
        receiveChunkingOnOutputParamCallList.add(166);
 
        // Every call number added to a list above needs a matching registry entry. Input-chunked
        // calls map to senders, output-chunked calls to receivers or buffers.
        registry.put(35, ImportChunkSender.class);
        registry.put(70, SupportFileChunkSender.class);
        registry.put(69, SupportFileChunkSender.class);
    
        registry.put(5, ListEntryChunkReceiver.class);
        registry.put(67, EntryListChunkReceiver.class);
        // 80 and 34 use two classes that are set up identically.
        registry.put(80, CompressedHeaderStatusBuffer.class);
        registry.put(34, CompressedHeaderStatusBufferTwo.class);
        registry.put(45, ARChunkStatusBuffer.class);
        registry.put(68, SupportFileWriteProcessor.class);
        registry.put(73, CompressedNoHeaderStatusBuffer.class);
        registry.put(171, CompressedStatusBuffer.class);
        registry.put(166, ImageListChunkBuffer.class);
    }

    // Calling this forces the static registration above to run.
    public static void ensureLoaded() {
    }
}
