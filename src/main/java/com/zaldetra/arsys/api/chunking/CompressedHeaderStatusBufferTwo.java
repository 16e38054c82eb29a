/*
 * Status buffer set up at construction as compressed with a header length of 8.
 */
package com.zaldetra.arsys.api.chunking;

import com.zaldetra.arsys.apitransport.chunking.ARChunkStatusBuffer;

 public class CompressedHeaderStatusBufferTwo extends ARChunkStatusBuffer {
		public CompressedHeaderStatusBufferTwo() {
			setCompressed(true);
			setHeaderLen(8);
		}
	}
