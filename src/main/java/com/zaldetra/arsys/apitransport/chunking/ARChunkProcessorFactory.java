package com.zaldetra.arsys.apitransport.chunking;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Creates chunking processors for API procedure calls.
 */
public class ARChunkProcessorFactory {
	private static Logger logger = Logger.getLogger(ARChunkProcessorFactory.class);

	/** The receive chunking on output param call list. */
	protected static List<Integer> receiveChunkingOnOutputParamCallList;
	
	/** The send chunking on input param call list. */
	protected static List<Integer> sendChunkingOnInputParamCallList;
	
	/** The registry. */
	protected static Map<Integer, Class<?>> registry;
	
	static {
		// All three collections start empty, so no call is supported or creatable until entries
		// are added to them.
		sendChunkingOnInputParamCallList = new ArrayList<Integer>(); 
		receiveChunkingOnOutputParamCallList = new ArrayList<Integer>(); 
		registry = new HashMap<Integer, Class<?>>();
	}
	
	
	/**
	 * Creates the processor.
	 *
	 * @param callNumber the call number
	 * @return the IAR chunkable
	 */
	public static IARChunkable createProcessor(int callNumber) {
		IARChunkable processor = null;
		// The registry is separate from the two lists, so a call reported as supported may still
		// have no registered processor.
		if (registry.containsKey(Integer.valueOf(callNumber))) {
			Class<?> processorClz = registry.get(Integer.valueOf(callNumber));
			
			try {
				// The registered class needs an accessible no-argument constructor and must extend
				// ARChunkProcessorBase, or the cast throws ClassCastException.
				processor = (ARChunkProcessorBase)processorClz.newInstance();
			} catch (InstantiationException e) {
				logger.error("API procedure "+callNumber+" is not supprted for chunking.", e);
			} catch (IllegalAccessException e) {
				logger.error("API procedure "+callNumber+" chunking processor does not have public constructor.", e);
			}
			
		} else {
			logger.error("API procedure "+callNumber+" is not supprted for chunking.");
			// An unregistered call throws rather than returning null. An instantiation failure
			// above is only logged and returns null.
			throw new NullPointerException();
		}
	
		return processor;
	}
	
	/**
	 * Checks if is chunking supported call.
	 *
	 * @param callNumber the api procedure number
	 * @return true, if is chunking supported call
	 */
	public static boolean isChunkingSupportedCall(int callNumber) {
		// A call counts as supported if it is in either the send list or the receive list.
		return (receiveChunkingOnOutputParamCallList.contains(Integer.valueOf(callNumber)) || sendChunkingOnInputParamCallList.contains(Integer.valueOf(callNumber)));
	}


	/**
	 * Checks if is send chunking on input param call.
	 *
	 * @param callNumber the call number
	 * @return true, if is send chunking on input param call
	 */
	public static boolean isSendChunkingOnInputParamCall(int callNumber) {
		return sendChunkingOnInputParamCallList.contains(Integer.valueOf(callNumber));
	}
	
	/**
	 * Checks if is receive chunking on output param call.
	 *
	 * @param callNumber the call number
	 * @return true, if is receive chunking on output param call
	 */
	public static boolean isReceiveChunkingOnOutputParamCall(int callNumber) {
		return receiveChunkingOnOutputParamCallList.contains(Integer.valueOf(callNumber));
	}
	
}
