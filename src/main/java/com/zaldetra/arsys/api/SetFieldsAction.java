package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base class for set fields filter or active link actions.
 * All set fields action must inherit from this class.
 *
 */
public abstract class SetFieldsAction extends Action implements ActiveLinkAction, FilterAction, Cloneable, Serializable {
	private static final org.apache.log4j.Logger logger = Logger.getLogger(SetFieldsAction.class);
	private static final long serialVersionUID = 2836226463662756990L;
	
	private List<FieldAssignInfo> m_fieldList;
	private String m_sampleForm;
	private String m_sampleServer;

	private String fromServer;
	private String readValuesFrom;

	protected SetFieldsAction() {}
	
	/**
	 * Creates a set fields action with a list of field assign info.
	 * 
	 * @param assignFieldList The list of field assign info.
	 */
	protected SetFieldsAction(List<FieldAssignInfo> assignFieldList) {
		super();
		m_fieldList = assignFieldList;
	}
	
	/**
	 * Creates a set fields action with a list of field assign info and
	 * a sample form and a sample server.
	 * 
	 * @param sampleForm The sample form.
	 * @param sampleServer The sample server
	 * @param assignFieldList The list of field assign info.
	 */
	protected SetFieldsAction(String sampleForm, String sampleServer, List<FieldAssignInfo> assignFieldList) {
		super();
		m_sampleForm = sampleForm;
		m_sampleServer = sampleServer;
		m_fieldList = assignFieldList;
	}

	/**
	 * Gets the field list for the set fields action.
	 * 
	 * @return The field list
	 */
	public List<FieldAssignInfo> getSetFieldsList() {
		return m_fieldList;
	}


	/**
	 * Sets the field list for the set fields action.
	 * 
	 * @param assignFieldList The field list to set
	 */
	public void setSetFieldsList(List<FieldAssignInfo> assignFieldList) {
		m_fieldList = assignFieldList;
	}

	/**
	 * Gets the cloned copy of this SetFieldsAction.
	 */
	public Object clone() throws CloneNotSupportedException {
		SetFieldsAction setFieldsClone = (SetFieldsAction)super.clone();
		if (this.m_fieldList != null) {
			int listSize = this.m_fieldList.size();
			setFieldsClone.m_fieldList = new ArrayList<FieldAssignInfo>(listSize);
			for (int i=0; i<listSize; i++) {
				FieldAssignInfo oldElem = this.m_fieldList.get(i);
				FieldAssignInfo newElem = (FieldAssignInfo)oldElem.clone();
				setFieldsClone.m_fieldList.add(newElem);
			}
 		}
		return setFieldsClone;
	}	

	/**
	 * Returns true if otherObj is a SetFieldsAction with the same
	 * field assignments, sample form/server and value source as this.
	 */
	public boolean equals(Object otherObj) {
		if (!(otherObj instanceof SetFieldsAction)) {
			return false;
		}
		
		if (this == otherObj) {
			return true;
		}		
			
		SetFieldsAction other = (SetFieldsAction)otherObj;
			
		EqualsBuilder equalsBuilder = new EqualsBuilder()
		.appendSuper(super.equals(otherObj))
		.append(m_fieldList, other.m_fieldList)
		.append(m_sampleForm, other.m_sampleForm)
		.append(m_sampleServer, other.m_sampleServer)
		.append(fromServer, other.fromServer)
		.append(readValuesFrom, other.readValuesFrom);

		return equalsBuilder.isEquals();
	}
	
	/**
	 * Compares only the field assignments, interpreted with the given defaults. Sample form,
	 * sample server and value source are ignored.
	 */
	public boolean equals(Object otherObj, String defaultServerName, String defaultFormName, String sqlCommand, String service) {
		if (this == otherObj) {
			return true;
		}
		
		if (otherObj == null || !(otherObj instanceof SetFieldsAction)) {
			return false;
		}
		
		SetFieldsAction other = (SetFieldsAction)otherObj;
		
		return Util.equalsFieldAssignInfo(m_fieldList, other.m_fieldList, defaultServerName, defaultFormName, sqlCommand, service);
	}

	/**
	 * Hashes only the field list. This stays consistent with equals, since objects that are equal
	 * there have equal lists.
	 */
	public int hashCode() {
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder(17, 37)
		.appendSuper(super.hashCode())
		.append(m_fieldList);

		return hashCodeBuilder.toHashCode();
	}
	
	/**
	 * Returns a string representation of this set fields action.
	 */
	@Override
	public String toString() {
		ToStringBuilder toStringBuilder = new ToStringBuilder(this, Config.getInstance().getToStringStyle());
		
		toStringBuilder.appendSuper(super.toString())
		.append("Field List", m_fieldList);
		
		return toStringBuilder.toString();
	}

	/**
	 * Gets the name of the server from which the field values are read.
	 * 
	 * @return The server name.
	 */
	public String getFromServer() {
		return fromServer;
	}

	/**
	 * Gets the default sample form.
	 * This method is part of the "$Sample$" feature.
	 */
	public String getSampleForm() {
		return m_sampleForm;
	}

	/**
	 * Sets the sample form.
	 * This method is part of the "$Sample$" feature.
	 */
	public void setSampleForm(String m_sampleForm) {
		this.m_sampleForm = m_sampleForm;
	}

	/**
	 * Gets the default sample server.
	 * This method is part of the "$Sample$" feature.
	 */
	public String getSampleServer() {
		return m_sampleServer;
	}

	/**
	 * Sets the sample server.
	 * This method is part of the "$Sample$" feature.
	 */
	public void setSampleServer(String m_sampleServer) {
		this.m_sampleServer = m_sampleServer;
	}

	public void setFromServer(String fromServer) {
		this.fromServer = fromServer;
	}

	/**
	 * Gets the source the field values are read from.
	 * 
	 * @return The source of the field values.
	 */
	public String getReadValuesFrom() {
		return readValuesFrom;
	}

	public void setReadValuesFrom(String readValuesFrom) {
		this.readValuesFrom = readValuesFrom;
	}
	
	private static AssignInfo resolveAssignInfo(FieldAssignInfo field) {
		return resolveAssignInfo(field.getAssignment());
	}
	
	/**
	 * Finds the assignment that names the value source. Field, SQL and filter API assignments are
	 * returned as is, and arithmetic and function assignments are searched recursively. Any other
	 * type yields null.
	 */
	private static AssignInfo resolveAssignInfo(AssignInfo assign) {
		
		AssignInfo useAssign = null;
		switch (assign.getAssignType()) {
		case AssignInfo.AR_ASSIGN_TYPE_FIELD:
			useAssign = assign;
			break;
		case AssignInfo.AR_ASSIGN_TYPE_ARITH:
			useAssign = resolveArithOpAssignInfo(assign.getArithOp());
			break;
		case AssignInfo.AR_ASSIGN_TYPE_FUNCTION:
			useAssign = resolveFunctionAssignInfo(assign.getFunction());
			break;
		case AssignInfo.AR_ASSIGN_TYPE_SQL:
			useAssign = assign;
			break;
		case AssignInfo.AR_ASSIGN_TYPE_FILTER_API:
			useAssign = assign;
			break;
		default:
			break;
		}
		
		return useAssign;		
	}

	/**
	 * The right operand is searched first. The left operand is searched only when the operation is
	 * not AR_ARITH_OP_NEGATE.
	 */
	private static AssignInfo resolveArithOpAssignInfo(ArithOpAssignInfo arithOp) {
		AssignInfo ret = resolveAssignInfo(arithOp.getOperandRight());
		if( ret == null && arithOp.getOperation() != ArithmeticOperationInfo.AR_ARITH_OP_NEGATE )
		{
			ret = resolveAssignInfo(arithOp.getOperandLeft());
		}
		return ret;
	}

	private static AssignInfo resolveFunctionAssignInfo(FunctionAssignInfo function) {
		// The first parameter that resolves wins. Parameters after it are not inspected.
		for (AssignInfo x : function.getParameterList()) {
			AssignInfo ret = resolveAssignInfo(x);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * Returns the first resolvable assignment in list order, or null if none resolves, including
	 * for an empty list.
	 */
	private static AssignInfo findFirstAssignInfo(List<FieldAssignInfo> fieldList) {
		for (FieldAssignInfo x : fieldList) {
			AssignInfo ret = SetFieldsAction.resolveAssignInfo(x);
			if (ret != null) {
				return ret;
			}
		}
		return null;
	}

	/**
	 * The field id is stored in the session first, because parsing a text assignment in
	 * applyAssignment reads it back.
	 */
	private static void applyFieldAssignment(FieldAssignInfo field, String serverName, String formName, QualifierInfo qualifier, String sqlCommand, List<AssignInfo> inputValueAssignList, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		AssignInfo assign = field.getAssignment();
		Session s = arServerUser.getSession();
		if (s != null) {
			s.setCurrentFieldId(field.getFieldId());
		}
		applyAssignment(assign, serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
	}
	
	/**
	 * Fills the source details into each assignment in place. Missing info objects are created
	 * through the extended class registry. A text assignment needs a session on arServerUser.
	 */
	private static void applyAssignment(AssignInfo assign, String serverName, String formName, QualifierInfo qualifier, String sqlCommand, List<AssignInfo> inputValueAssignList, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		switch (assign.getAssignType()) {
		case AssignInfo.AR_ASSIGN_TYPE_NONE:
			// assignment given as text: parse it and copy the parsed parts
			if (assign.getAssignmentAsString() != null) {
				try {
					Session s = arServerUser.getSession();
					// If the parse fails, the stack trace is printed and the assignment is left as
					// type 0.
					AssignInfo parsed = arServerUser.parseAssignment(s.getCurrentLocalForm(), s.getCurrentFieldId(), s.getCurrentRemoteForm(), assign.getAssignmentAsString());
					assign.setAssignType(parsed.getAssignType());
					assign.setArithOp(parsed.getArithOp());
					assign.setDde(parsed.getDde());
					assign.setField(parsed.getField());
					assign.setFilterApi(parsed.getFilterApi());
					assign.setFunction(parsed.getFunction());
					assign.setProcess(parsed.getProcess());
					assign.setSql(parsed.getSql());
					assign.setValue(parsed.getValue());
				} catch (ARException e) {
					e.printStackTrace();
				}
			}
			break;
		case AssignInfo.AR_ASSIGN_TYPE_FILTER_API:
			{	AssignFilterApiInfo filterApi = assign.getFilterApi();
				if (filterApi == null) {
					filterApi = ExtendedClassRegistry.newInstance(arServerUser.getExtendedClassRegistry(), AssignFilterApiInfo.class);
				}
				// A null or empty service keeps whatever service the filter API info already has.
				if (!(service == null || service.equals(""))) {
					filterApi.setService(service);
				}
				filterApi.setInputValues(inputValueAssignList);
				assign.setFilterApi(filterApi);			
			}
			break;
		case AssignInfo.AR_ASSIGN_TYPE_ARITH:
			applyArithOpAssignment(assign.getArithOp(), serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
			break;
		case AssignInfo.AR_ASSIGN_TYPE_FUNCTION:
			applyFunctionAssignment(assign.getFunction(), serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
			break;
		case AssignInfo.AR_ASSIGN_TYPE_FIELD:
			{	AssignFieldInfo af = assign.getField();
				if (af == null) {
					af = ExtendedClassRegistry.newInstance(arServerUser.getExtendedClassRegistry(), AssignFieldInfo.class);
				}
				af.setServer(serverName);
				af.setForm(formName);
				af.setQualifier(qualifier);
				af.setNoMatchOption(noMatchOption);
				af.setMultiMatchOption(multiMatchOption);
				assign.setField(af);
			}
			break;
		case AssignInfo.AR_ASSIGN_TYPE_SQL:
			{	AssignSQLInfo asql = assign.getSql();
				if (asql == null) {
					asql = ExtendedClassRegistry.newInstance(arServerUser.getExtendedClassRegistry(), AssignSQLInfo.class);
				}
			
				asql.setServer(serverName);
				asql.setSqlCommand(sqlCommand);
				asql.setNoMatchOption(noMatchOption);
				asql.setMultiMatchOption(multiMatchOption);
				assign.setSql(asql);
			}
			break;
		default:
			break;
		}
	}	

	private static void applyArithOpAssignment(ArithOpAssignInfo arithOp, String serverName, String formName, QualifierInfo qualifier, String sqlCommand, List<AssignInfo> inputValueAssignList, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		applyAssignment(arithOp.getOperandRight(), serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
		// Follows the same operand rule as resolveArithOpAssignInfo: negation touches only the
		// right operand.
		if( arithOp.getOperation() != ArithmeticOperationInfo.AR_ARITH_OP_NEGATE )
		{
			applyAssignment(arithOp.getOperandLeft(), serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
		}
	}

	private static void applyFunctionAssignment(FunctionAssignInfo function, String serverName, String formName, QualifierInfo qualifier, String sqlCommand, List<AssignInfo> inputValueAssignList, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		List<AssignInfo> parameterList = function.getParameterList();
		if (parameterList != null && parameterList.size() > 0) {
			for (AssignInfo x:parameterList) {
				applyAssignment(x, serverName, formName, qualifier, sqlCommand, inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
			}
		}
	}	
	
	static void fixARAssignFieldStruct(List<FieldAssignInfo> list, String serverName, String formName, QualifierInfo qualifier, String sqlcommand, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		
		if (list != null && list.size() > 0 ) {
			for (FieldAssignInfo x:list) { 
				applyFieldAssignment(x, serverName, formName, qualifier, sqlcommand, null, service, noMatchOption, multiMatchOption, arServerUser);
			}
		}
		
	}

	/**
	 * For filter API assignments: server, form and SQL command are blank and there is no
	 * qualifier.
	 */
	static void fixARAssignFieldStruct(List<FieldAssignInfo> list, List<AssignInfo> inputValueAssignList, String service, int noMatchOption, int multiMatchOption, ARServerUser arServerUser) {
		if (list != null && list.size() > 0) {
			for (FieldAssignInfo x:list) {
				applyFieldAssignment(x, "", "", null, "", inputValueAssignList, service, noMatchOption, multiMatchOption, arServerUser);
			}
		}
	}	
	
	void fromVariant(Object[] vData, ARServerUser arServerUser) {
		if (vData == null) return;
	}

	/**
	 * Slot 1 of the base variant is replaced by a 3-element array: the field list, the sample
	 * server and the sample form.
	 */
	Object toVariant(ARServerUser arServerUser) {

		Object[] vData = (Object[])super.toVariant(arServerUser);
		
		Object[] setFieldsVariant = new Object[3];
		
		setFieldsVariant[0] = ARTypeMgr.getInstance().ObjectListToVariant(m_fieldList, arServerUser);
		setFieldsVariant[1] = m_sampleServer;
		setFieldsVariant[2] = m_sampleForm;

		vData[1] = setFieldsVariant; 
		
		return vData;
		
	}	
	
	static SetFieldsAction createInstance(Object[] vData, ARServerUser arServerUser) {
		if (vData == null) {
			return null;
		}
		// Expected layout: element 0 holds the field list, 1 the sample server and 2 the sample
		// form.
		Object[] fieldListVariant = (Object[])ARTypeMgr.GetAt(vData, new int[] {0});
		List<FieldAssignInfo> fieldList = ARTypeMgr.getInstance().ObjectListFromVariant(FieldAssignInfo.class, fieldListVariant, arServerUser);
		String sampleServer = ConversionUtil.getStringValue(ARTypeMgr.GetAt(vData, 1));
		String sampleForm = ConversionUtil.getStringValue(ARTypeMgr.GetAt(vData, 2));
		return createInstance(arServerUser, sampleServer, sampleForm, fieldList);
	}

	/**
	 * Picks the concrete subclass from the first resolvable assignment. A null list yields null.
	 * With no resolvable assignment, the current object type decides between current screen and
	 * current transaction.
	 */
	private static SetFieldsAction buildSetFieldsAction(List<FieldAssignInfo> list, String server, String form, ARServerUser arServerUser) {
		
		if (list == null) {
			return null; 
		}
		
		String fromServer = "*";
		String readValuesFrom = "@";
		SetFieldsAction ret = null;

		AssignInfo sourceAssign = findFirstAssignInfo(list);
		
		switch (sourceAssign == null ? AssignInfo.AR_ASSIGN_TYPE_NONE : sourceAssign.getAssignType()) {
		
		case AssignInfo.AR_ASSIGN_TYPE_FIELD : // field 
			AssignFieldInfo field = sourceAssign.getField();
			if (field != null) {
 				fromServer = field.getServer();
				readValuesFrom = field.getForm(); 
			}
			// A form of "*" or "@" means the values come from the current screen or transaction,
			// not from another form.
			if ("*".equals(readValuesFrom) || "@".equals(readValuesFrom)) {
				// from current screen or trans.
				if (arServerUser.getCurrentObj() == 6) {
					ret = new SetFieldsFromCurrentScreen();
				} else {
					ret = new SetFieldsFromCurrentTransaction();
				}
			}
			else {
				SetFieldsFromForm sff = new SetFieldsFromForm();
				sff.setSampleServer(server);
				sff.setSampleForm(form);
				
				// The secondary server and remote form must be set before this point. Both the
				// qualification formatting and the stringizing below read them from the session.
				arServerUser.getSession().setSecondaryServerName(fromServer, sff.getSampleServer());
				arServerUser.getSession().setCurrentRemoteForm(readValuesFrom, sff.getSampleForm());		
				
				ret = sff;
				QualifierInfo qual = field.getQualifier();
				if (qual != null) {
					sff.setSetIfQualification(qual);
					if (Config.getInstance().isStringizeSetIfQualification()) {					
						try {
							sff.setSetIfQualification(arServerUser.getSession().getServer(
									arServerUser.getSession().getSecondaryServerName()).formatSetIfQualification(
											arServerUser.getSession().getCurrentRemoteForm(),
											arServerUser.getSession().getCurrentLocalForm(),
											qual
							));
						} catch (ARException e) {
							SetFieldsAction.logger.error("createInstance(Object[], ARServerUser)", e);
						}
					}
				}
				sff.setNoMatchOption(field.getNoMatchOption());
				sff.setMultiMatchOption(field.getMultiMatchOption());
			}
			break;
		case AssignInfo.AR_ASSIGN_TYPE_SQL : // sql
			SetFieldsFromSQL sfsql = new SetFieldsFromSQL();
			AssignSQLInfo sql = sourceAssign.getSql();
			if (sql != null) {
				fromServer = sql.getServer();
				readValuesFrom = "SQL";
				sfsql.setSqlCommand(sql.getSqlCommand());				
				sfsql.setNoMatchOption(sql.getNoMatchOption());
				sfsql.setMultiMatchOption(sql.getMultiMatchOption());			
			}
			ret = sfsql;
			break; 
		case AssignInfo.AR_ASSIGN_TYPE_FILTER_API: // filter api

			SetFieldsFromFilterAPI sffa;
			// The web service subclass is chosen by service name alone. Only the plain filter API
			// case sets "FILTERAPI".
			if (SetFieldsFromWebService.WEB_SERVICE.equals(sourceAssign.getFilterApi().getService())) { // Web Service
				sffa = ARTypeMgr.getInstance().NewObject(SetFieldsFromWebService.class, arServerUser);
			} else {
				sffa = ARTypeMgr.getInstance().NewObject(SetFieldsFromFilterAPI.class, arServerUser);
				readValuesFrom = "FILTERAPI";
			}
			
			sffa.setServiceName(sourceAssign.getFilterApi().getService());
			// If the input list cannot be built, the error is logged and the action is still
			// returned.
			try {
				sffa.setInputAssignList(SetFieldsFromFilterAPI.buildInputAssignList(sourceAssign.getFilterApi().getInputValues(), arServerUser));
			} catch (ARException e) {
				SetFieldsAction.logger.error("createInstance(Object[], ARServerUser)", e);
			}
			ret = sffa;
			break;
		default:
			if (arServerUser.getCurrentObj() == 6) {
				ret = new SetFieldsFromCurrentScreen();
			} else {
				ret = new SetFieldsFromCurrentTransaction();
			}
			break;			
		}
		
		if (ret != null) {
			// These overwrite the values set by the constructors. The field, SQL and filter API
			// branches change the locals from "*" and "@".
			ret.setFromServer(fromServer);
			ret.setReadValuesFrom(readValuesFrom);
			// A failure here is logged, and the list is attached regardless.
			if (Config.getInstance().isStringizeFieldAssignments()) {
				OutputInteger stringLength = new OutputInteger(0);
				OutputInteger row = new OutputInteger(0);
				try {
					FieldAssignInfo.buildFieldAssignmentList(
							arServerUser.getSession().getServer(arServerUser.getSession().getSecondaryServerName()), 
							arServerUser.getSession().getCurrentLocalForm(), 
							arServerUser.getSession().getCurrentRemoteForm(), 
							stringLength, row, list
					);
				} catch (ARException e) {
					SetFieldsAction.logger.error("createInstance(Object[], ARServerUser)", e);
				}
			}
			ret.setSetFieldsList(list);
		}
		
		return ret;
	}

	/**
	 * If an extending class is registered for SetFieldsAction, the built action is wrapped in an
	 * instance of it.
	 */
	static SetFieldsAction createInstance(ARServerUser arServerUser, 
			String sampleServer, String sampleForm, List<FieldAssignInfo> outputAssignList) {
		
		SetFieldsAction ret = buildSetFieldsAction(outputAssignList, sampleServer, sampleForm, arServerUser);
		
		if (arServerUser != null && arServerUser.getExtendedClassRegistry() != null) {
			if ( arServerUser.getExtendedClassRegistry().isExtendingClassRegistered(SetFieldsAction.class)) {
				ret = arServerUser.getExtendedClassRegistry().newInstance(ret);
			}
		}		
		
		return ret;
	}
	
}
