package com.zaldetra.arsys.api;

import com.zaldetra.arsys.apitransport.ApiProxyI;
import com.zaldetra.arsys.apitransport.ApiUserContextBase;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Holds a transaction handle and routes form-language parsing, image, alert and workflow-debug
 * calls through a proxy. Every proxy call records the call, takes a proxy, and in a finally block
 * records the status and releases the proxy, so a failed call still gets released.
 */
public class ARServerUser extends ApiUserContextBase
{

	private static final Logger logger = Logger.getLogger(ARServerUser.class);

	/**
	 * enum for ExecuteProcess Action Types
	 */
	public enum ExecuteProcessActionType
	{
		Unknown (0),
		SetFields (2),
		RunProcess (3);
		
		private int value;
		
		ExecuteProcessActionType(int value)
		{
			this.value = value;
		}
		
		public int intValue()
		{
			return value;
		}
	    
	}

	/**
	 * Parse String representation of a filter or escalation action
	 * 
	 * 
	 * @param actionString
	 *            String representation of action
	 * @return AssignInfo
	 * @throws ARException
	 */
	public AssignInfo parseAssignment(String schema, int fieldId,
			String serverName, String actionString) throws ARException
	{
		// Null or empty text yields null rather than an empty AssignInfo.
		if (actionString == null || actionString.length() == 0)
			return null;

		// DDE action text is recognised locally first and never reaches the server.
		DDEAction dde = DDEAction.parse(actionString);
		if (dde != null)
			return new AssignInfo(dde);

		return decodeAssignment(executeSpecialCommand(
				"Application-Parse-Val-SField", schema, fieldId, serverName,
				actionString).getOutput());
	}

	/**
	 * Parse String representation of a qualification
	 * 
	 * @param schema
	 * @param condition
	 * @return QualifierInfo
	 * @throws ARException
	 */
	public QualifierInfo parseQualification(String schema, String condition)
			throws ARException
	{
			// With no server name, this takes the shorter command and the type without a server
			// entry.
			return parseQualification(schema, null, condition);
	}

	/**
	 * Parse String representation of a qualification
	 * 
	 * @param schema
	 * @param serverName
	 * @param condition
	 * 
	 * @return QualifierInfo
	 * @throws ARException
	 */
	public QualifierInfo parseQualification(String schema, String serverName,
			String condition) throws ARException
	{
		// Not available on servers of major version 4 and earlier
		if (getServerVersionMajor() <= 4)
			return null;

		// Admin users run the named special command. Other users send the same request as an
		// active-link process, keyed by slot.
		String qbeString = null;

		if (this.isAdministrator())
		{
			if (serverName != null)
				qbeString = executeSpecialCommand("Application-Parse-Qual-L",
						schema, serverName, condition).getOutput();
			else
				qbeString = executeSpecialCommand("Application-Parse-Qual",
						schema, condition).getOutput();
		} else
		{
			int qualType = 2;
			// A server name switches to the type value for the server variant and adds slot 1.
			if (serverName != null)
				qualType = 20;

			// LinkedHashMap keeps insertion order, so the slots go out in the order they are put
			// here, highest key first. Schema and server are quoted, but the condition is passed
			// as is.
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, qualType);
			fieldList.put(2, quoteWithEscapes(schema));
			if (serverName != null)
				fieldList.put(1, quoteWithEscapes(serverName));
			fieldList.put(0, condition);
						
			ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qbeString = result.getOutput();
		}

		return decodeQualification(qbeString);
	}

	public Object parseFilterQualification(String schema,
			String condition) throws ARException
	{
		String qual = null;

		if (this.isAdministrator())
		{
			qual = executeSpecialCommand("Application-Parse-Qual-Filter",
					schema, condition).getOutput();
		} else
		{
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, 3);
			fieldList.put(2, quoteWithEscapes(schema));
			fieldList.put(0, condition);

			ProcessResult result = null;

			result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qual = result.getOutput();
		}

		return decodeQualification(qual);
	}

	public String formatQualification(String schema, Object qualification)
			throws ARException
	{
		String encodedString = null;

		// Any argument that is not a String must be a QualifierInfo, or the cast throws.
		if (qualification instanceof String)
			encodedString = (String) qualification;
		else
			encodedString = encodeQualification((QualifierInfo) qualification);

		// Null and empty strings are returned unchanged, without a server call.
		if (encodedString == null || encodedString.length() == 0)
			return encodedString;

		String qbeString = null;

		try
		{

			if (this.isAdministrator())
			{
				qbeString = executeSpecialCommand(
						"Application-Format-Qual-Filter", schema,
						encodedString).getOutput();
			} else
			{
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(3, 10);
				fieldList.put(2, quoteWithEscapes(schema));
				fieldList.put(0, encodedString);

				ProcessResult result = null;

				result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

				qbeString = result.getOutput();
			}
		} catch (ARException e)
		{
			logger.error("Could not format qualification", e);
			// On failure, the encoded text is returned wrapped as encoded(...) rather than thrown.
			qbeString = String.format("encoded(%s)", encodedString);
		}

		return qbeString;
	}

	public QualifierInfo parseSetIfQualification(String schema,
			String sourceSchema, String condition) throws ARException
	{
		String qual = condition;
		if (qual.startsWith("encoded:"))
		{
			qual.substring("encoded:".length());
		}

		String qbeString = null;

		if (this.isAdministrator())
		{
			qbeString = executeSpecialCommand("Application-Parse-Qual-SField",
					schema, sourceSchema, condition).getOutput();
		} else
		{
			Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
			fieldList.put(3, 4);
			fieldList.put(2, quoteWithEscapes(schema));
			fieldList.put(1, quoteWithEscapes(sourceSchema));
			fieldList.put(0, condition);

			ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

			qbeString = result.getOutput();
		}

		return decodeQualification(qbeString);
	}

	public String formatSetIfQualification(String schema, String sourceSchema,
			Object qualification) throws ARException
	{
		String encodedString = null;

		// An "encoded:" prefix is stripped here so that the fallback output of this method can be
		// passed back in.
		if (qualification instanceof String)
		{
			encodedString = (String) qualification;
			if (encodedString.startsWith("encoded:"))
				encodedString = encodedString.substring("encoded:".length());
		} else if (qualification instanceof QualifierInfo)
			encodedString = encodeQualification((QualifierInfo) qualification);
		else if (qualification instanceof Object[])
			encodedString = encodeQualification(ARTypeMgr.getInstance()
					.ObjectFromVariant(QualifierInfo.class, qualification, this));

		// Unsupported argument types leave this null, and null or empty gives "" (not null, unlike
		// formatQualification).
		if (encodedString == null || encodedString.length() <= 0)
			return "";

		String qbeString = null;

		try
		{
			if (this.isAdministrator())
			{
				qbeString = executeSpecialCommand(
						"Application-Format-Qual-SField", schema, sourceSchema,
						encodedString).getOutput();
			} else
			{
				// This layout uses slots 4, 3, 2 and 0, unlike the parse requests.
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(4, 11);
				fieldList.put(3, quoteWithEscapes(schema));
				fieldList.put(2, quoteWithEscapes(sourceSchema));
				fieldList.put(0, encodedString);

				ProcessResult result = this.executeProcessForActiveLink("*RemedyApplicationCommand", 9999, ExecuteProcessActionType.Unknown , 0, new Timestamp(0), null, fieldList);

				qbeString = result.getOutput();
			}
		} catch (Exception e)
		{
			logger.info("Could not convert qualification, will fallback to using encoded String", e);
			// Any exception falls back to "encoded:" plus the encoded text, the same prefix
			// stripped on input above.
			qbeString = "encoded:" + encodedString;
		}

		return qbeString;
	}

	public String formatAssignment(String schema, int fieldId,
			String serverName, Object assignInfoOrString) throws ARException
	{
		String result;
		String encodedAssignment;

		if (assignInfoOrString instanceof String)
			encodedAssignment = (String) assignInfoOrString;
		else if (assignInfoOrString instanceof AssignInfo
				&& ((AssignInfo) assignInfoOrString).getAssignType() == 6)
			return ((AssignInfo) assignInfoOrString).getDde().format();
		else
			encodedAssignment = encodeAssignment((AssignInfo) assignInfoOrString);

		try
		{
			if (this.isAdministrator())
			{
				result = executeSpecialCommand("Application-Format-Val-SField",
						schema, fieldId, serverName, encodedAssignment).getOutput();
			} else
			{
				Map<Integer, Object> fieldList = new LinkedHashMap<Integer, Object>();
				fieldList.put(4, 12);
				fieldList.put(3, quoteWithEscapes(schema));
				// The admin path passes fieldId as an Integer, which executeSpecialCommand turns
				// into plain text. Here it is quoted as a string.
				fieldList.put(2, quoteWithEscapes(Integer.toString(fieldId)));
				fieldList.put(1, quoteWithEscapes(serverName));
				fieldList.put(0, encodedAssignment);

				ProcessResult processResult = null;

				processResult = this.executeProcessForActiveLink(
						"*RemedyApplicationCommand", 9999,
						ExecuteProcessActionType.Unknown, 0, new Timestamp(0),
						null, fieldList);

				result = processResult.getOutput();
			}

			// If the formatted text still holds field ids, a second command maps them to names. If
			// that fails, the id form is kept.
			if (Util.isFieldIdPresent(result))
				try
				{
					result = executeSpecialCommand(
							"Application-Map-Ids-To-Names", schema, result)
							.getOutput();
				} catch (ARException e)
				{
				}
		} catch (Exception e)
		{
			// Any failure returns the encoded text as encoded:(...). The prefix form differs from
			// the other format methods.
			result = String.format("encoded:(%s)", encodedAssignment);
		}
		return result;
	}

	/**
	 * Builds "command template" and fills the template's format specifiers with args. Because the
	 * result is used as a format pattern, a literal percent in the template must be written %%.
	 * The args array is modified in place.
	 */
	public ProcessResult executeSpecialCommand(String command, Object... args)
			throws ARException
	{
		String commandString = "";

		// An unknown command gets an empty template, so only the command name is sent and the args
		// are ignored.
		Object[] ac = applicationCommands.get(command);
		if (ac != null && ac[0] != null && ac[0] instanceof String)
			commandString = (String) ac[0];

		// Every argument but the last is normalised: null becomes "", non-strings use toString(),
		// and strings are quoted with escapes. With no args this count is -1 and the loop is
		// skipped.
		int reqArgCount = 0;
		if (args != null)
			reqArgCount = args.length - 1;

		for (int c = 0; c < reqArgCount; c++)
		{
			if (args[c] == null)
				args[c] = "";
			else if (!(args[c] instanceof String))
				args[c] = args[c].toString();
			else
				args[c] = quoteWithEscapes((String) args[c]);

		}

		// The last argument is quoted only when it is not already quoted, contains a space after
		// trimming, and the command is not listed as taking its last argument as is. For example,
		// "a b" is quoted but "ab" is not. A non-String last argument is left for String.format.
		if (args != null && args.length > 0)
		{
			if (args[args.length - 1] == null)
				args[args.length - 1] = "";
			else if (args[args.length - 1] instanceof String)
			{
				if (!isQuoted((String) args[args.length - 1])
						&& ((String) args[args.length - 1]).trim().indexOf(' ') >= 0
						&& !appCmdsWithLastArgAsIs.contains(command))
				{
					args[args.length - 1] = quoteString((String) args[args.length - 1]);
				}
			}
		}

		return this.executeProcess(String.format(
				String.format("%s %s", command, commandString), args));
	}

	private static Map<String, Object[]> applicationCommands = new HashMap<String, Object[]>();
	private static List<String> appCmdsWithLastArgAsIs = new ArrayList<String>();

	public HashMap<Integer, ObjectOperationTimes> getObjectChangeTimes()
			throws ARException
	{
		getApiRecorder()
				.recordCall("ARGetObjectChangeTimes", "goct", new Object[0]);

		HashMap<Integer, ObjectOperationTimes> otlist = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				otlist = ((ProxyJRpc)proxy).ARGetObjectChangeTimes(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), otlist);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return otlist;
	}

	public Image getImage(String name) throws ARException
	{
		return getImage(name, null);
	}

	public Image getImage(String name, ImageCriteria imageCriteria)
			throws ARException
	{
		getApiRecorder().recordCall("ARGetImage", "gi", name);
		requireServerVersion75();

		Image image = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				image = ((ProxyJRpc)proxy).ARGetImage(this, name, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally {
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		// Name, flags and hash are set only after the proxy is released. The result is recorded
		// only when the call succeeds.
		image.setName(name);
		image.resetChangeFlags();
		getApiRecorder().recordResult(getLastStatus(), image);
		image.calculateHashCodeOnGet(imageCriteria);

		return image;
	}

	/**
	 * Rejects anything below 7.5. For example, 6.3 and 7.1 throw, while 7.5 and 8.0 pass.
	 */
	private void requireServerVersion75() throws ARException
	{
		if (getServerVersionMajor() < 7
				|| (getServerVersionMajor() == 7 && getServerVersionMinor() < 5))
			throw new ARException(2, 288, "");
	}

	public List<Image> getListImageObjects(String sinceTimeStamp)
			throws ARException
	{
		// The single string is passed as the schema, with a since-time of 0.
		return getListImageObjects(sinceTimeStamp, 0L);
	}

	public List<Image> getListImageObjects(String schema, long sinceTimeStamp)
			throws ARException
	{
		ImageCriteria imageCriteria = new ImageCriteria();
		imageCriteria.setRetrieveAll(true);

		return getListImageObjects(schema, sinceTimeStamp, imageCriteria);
	}

	public List<Image> getListImageObjects(String schema, long sinceTimeStamp,
			ImageCriteria imageCriteria) throws ARException
	{
		setCurrentObj(17);

		getApiRecorder().recordCall("ARGetListImage", "gli", schema, sinceTimeStamp);

		this.requireServerVersion75();

		List<Image> images = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				images =  ((ProxyJRpc)proxy).ARGetListImageObjects(this, schema, sinceTimeStamp, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), images);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		// Null entries in the returned list are skipped.
		if (images != null && !images.isEmpty())
		{
			for (Image image : images)
			{
				if (image != null)
				{
					image.calculateHashCodeOnGet(imageCriteria);
				}
			}
		}

		return images;
	}

	public List<Image> getListImageObjects() throws ARException
	{
		return getListImageObjects(getListImage());
	}

	public List<Image> getListImageObjects(List<String> blobNames)
			throws ARException
	{
		ImageCriteria imageCriteria = new ImageCriteria();
		imageCriteria.setRetrieveAll(true);

		return getListImageObjects(blobNames, imageCriteria);
	}

	public List<Image> getListImageObjects(List<String> blobNames,
			ImageCriteria imageCriteria) throws ARException
	{
		return getListImageObjects(blobNames, 0L, imageCriteria);
	}

	public List<Image> getListImageObjects(List<String> blobNames,
			long sinceTimestamp, ImageCriteria imageCriteria)
			throws ARException
	{
		setCurrentObj(17);

		getApiRecorder().recordCall("ARGetMultipleImages", "gmi", sinceTimestamp,
				blobNames);

		this.requireServerVersion75();

		List<Image> images = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				images =  ((ProxyJRpc)proxy).ARGetMultipleImages(this, sinceTimestamp, blobNames, imageCriteria);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
			getApiRecorder().recordResult(getLastStatus(), images);
		}

		if (images != null && !images.isEmpty())
		{
			for (Image image : images)
			{
				if (image != null)
				{
					image.calculateHashCodeOnGet(imageCriteria);
				}
			}
		}

		return images;
	}

	void setImage(Image image, String defaultStorage, String newStorage)
			throws ARException
	{
		getApiRecorder().recordCall("ARSetImage", "si", image, defaultStorage, newStorage);

		requireServerVersion75();

		// Flags are computed before sending and cleared only after a successful call, so on
		// failure they remain for a retry.
		image.calculateChangeFlagsOnSet();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARSetImage(this, image, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		image.resetChangeFlags();
	}

	public void setImage(Image image) throws ARException
	{
		setImage(image, null, null);
	}

	public void setImage(Image image, String defaultStorage)
			throws ARException
	{
		setImage(image, defaultStorage, null);
	}

	void createImage(Image image, String defaultStorage, String newStorage)
			throws ARException
	{
		getApiRecorder().recordCall("ARCreateImage", "ci", image, defaultStorage,
				newStorage);

		requireServerVersion75();

		// The new name is cleared and flag 0 is unset before flags are computed, so neither is
		// carried into the create.
		image.setNewName(null);
		image.getChangeFlags().setParameter(0L, false);
		image.calculateChangeFlagsOnSet();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARCreateImage(this, image, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		image.resetChangeFlags();
	}

	public void createImage(Image image) throws ARException
	{
		createImage(image, null, null);
	}

	public void createImage(Image image, String defaultStorage)
			throws ARException
	{
		createImage(image, defaultStorage, null);
	}

	void deleteImage(String name, boolean deleteSubObjectStorage,
			String defaultStorage, String newStorage) throws ARException
	{
		getApiRecorder().recordCall("ARDeleteImage", "di", name, deleteSubObjectStorage, defaultStorage, newStorage);

		this.requireServerVersion75();

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARDeleteImage(this, name,
						deleteSubObjectStorage, defaultStorage, newStorage);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}

	public void deleteImage(String name, boolean deleteSubObjectStorage)
			throws ARException
	{
		deleteImage(name, deleteSubObjectStorage, null, null);
	}

	public void deleteImage(String name, boolean deleteSubObjectStorage,
			String defaultStorage) throws ARException
	{
		deleteImage(name, deleteSubObjectStorage, defaultStorage, null);
	}


	public List<String> getListImage() throws ARException
	{
		return getListImage(null, 0L, null);
	}

	public List<String> getListImage(List<String> comparisonFields)
			throws ARException
	{
		return getListImage(comparisonFields, 0L, null);
	}

	public List<String> getListImage(long sinceTimestamp) throws ARException
	{
		return getListImage(null, sinceTimestamp, null);
	}

	public List<String> getListImage(String storageAreaName) throws ARException {
		return getListImage(null, 0L, storageAreaName);
	}

	public List<String> getListImage(List<String> comparisonFields,
			long sinceTimestamp, String storageAreaName) throws ARException {
		getApiRecorder().recordCall("ARGetListImage", "gli", comparisonFields, sinceTimestamp, storageAreaName);

		this.requireServerVersion75();

		List<String> names = null;
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				names = ((ProxyJRpc)proxy).ARGetListImage(this, comparisonFields, sinceTimestamp, storageAreaName);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), names);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		return names;
	}

	// Alert operations
	public void deleteAlert(String serverName) throws ARException
	{
		getApiRecorder().recordCall("deleteAlert", "dae", serverName);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARDeleteAlert(this, serverName);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

	}

	private String m_transactionHandle = null;
	
	private void storeTransactionHandle(String transactionHandle)
	{
		m_transactionHandle = transactionHandle;
	}
	
	/**
	 * Exposes the handle stored by the transaction methods below.
	 */
	@Override
	public String getTransactionHandle()
	{
		return m_transactionHandle;
	}
	
	/**
	 * The handle is stored only when the server call succeeds. The recorder gets whatever handle
	 * is current, even on failure.
	 */
	public String beginClientManagedTransaction() throws ARException
	{
		getApiRecorder().recordCall("ARBeginClientManagedTransaction", "bcmt", new Object[0]);

		requireServerVersion75();
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				m_transactionHandle = ((ProxyJRpc)proxy).ARBeginClientManagedTransaction(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
			
			storeTransactionHandle(m_transactionHandle);		
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), new Object[] {m_transactionHandle});
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		
		return m_transactionHandle;
	}

	/**
	 * The handle is cleared only after the server call succeeds. If the call throws, the handle
	 * stays set.
	 */
	public void endClientManagedTransaction(int stentry) throws ARException
	{
		getApiRecorder().recordCall("AREndClientManagedTransaction", "ecmt", stentry);

		requireServerVersion75();
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).AREndClientManagedTransaction(this, stentry);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
			
			storeTransactionHandle((String)null);		
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	
	}

	/**
	 * Attaches an existing handle without a server call. The 7.5 check still applies.
	 */
	public void setClientManagedTransaction(String transactionHandle)
			throws ARException
	{
		requireServerVersion75();

		storeTransactionHandle(transactionHandle);		
	}

	/**
	 * Detaches locally only. The server is not told to end the transaction.
	 */
	public void removeClientManagedTransaction() throws ARException
	{
		requireServerVersion75();

		storeTransactionHandle((String)null);		
	}

	public int[] wfdExecute(int sessionId) throws ARException
	{
		getApiRecorder().recordCall("ARWFDExecute", "dbex", sessionId);
		int[] result = null;

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdExecute(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return result;
	}

	public WfdDebugLocation wfdGetDebugLocation(int sessionId)
			throws ARException
	{
		getApiRecorder().recordCall("ARWFDGetDebugLocation", "dbdl", sessionId);
		WfdDebugLocation wDebugLoc = null;
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				wDebugLoc = ((ProxyJRpc)proxy).ARWfdGetDebugLocation(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), wDebugLoc);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return wDebugLoc;
	}

	public int wfdGetDebugMode() throws ARException
	{
		int result = 0;
		getApiRecorder().recordCall("ARWFDGetDebugMode", "dbgm", new Object[0]);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdGetDebugMode(this);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus(), result);
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}

		return result;
	}

	public void wfdSetDebugMode(int debugMode) throws ARException
	{
		getApiRecorder().recordCall("ARWFDSetDebugMode", "dbsm", debugMode);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARWfdSetDebugMode(this, debugMode);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}

	public List<Entry> wfdGetFieldValues(int sessionId) throws ARException
	{
		List<Entry> result = null;
		getApiRecorder().recordCall("ARWFDGetFieldValues", "dbgf", sessionId);

		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				result = ((ProxyJRpc)proxy).ARWfdGetFieldValues(this, sessionId);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
		return result;
	}

	public void wfdSetFieldValues(List<Entry> entryList) throws ARException
	{
		// A null list is recorded as two zeros rather than null.
		getApiRecorder().recordCall("ARWFDSetFieldValues", "dbsf",
				entryList == null ? new Object[] { 0, 0 } : entryList.toArray());
		
		ApiProxyI proxy = null;
		try
		{
			proxy = ProxyManager.getProxyManager().getProxy(this);
			if ( this.isProxyJRpc(proxy) )
			{
				((ProxyJRpc)proxy).ARWfdSetFieldValues(this, entryList);
			} else if( this.isProxy(proxy) )
			{
				throw new ARException(2, 98);
			}
		} finally
		{
			getApiRecorder().recordResult(getLastStatus());
			ProxyManager.getProxyManager().releaseProxy(proxy, this);
		}
	}

}
