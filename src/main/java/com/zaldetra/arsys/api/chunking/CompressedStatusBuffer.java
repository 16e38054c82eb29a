/*
 * Status buffer set up at construction as compressed with header length 0.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkStatusBuffer;

 public class CompressedStatusBuffer extends ARChunkStatusBuffer {
		public CompressedStatusBuffer() {
			setCompressed(true);
			setHeaderLen(0);
		}
	}
