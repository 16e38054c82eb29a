/*
 * Status buffer set up at construction as compressed with a header length of 0.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkStatusBuffer;

 public class CompressedNoHeaderStatusBuffer extends ARChunkStatusBuffer {
		public CompressedNoHeaderStatusBuffer() {
			setCompressed(true);
			setHeaderLen(0);
		}
	}
