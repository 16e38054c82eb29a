/*
 * Shared integer constants: session option ids 1955 to 1962 in sequence, control property indexes
 * 0 to 2, one object property id, two reserved field-id ranges and an RPC version flag.
 */
package com.zaldetra.arsys.api.internal;

public interface Constants {
	public static final int AR_SESS_TRY_UNENCRYPTED_PASSWORD = 1955;
	public static final int AR_SESS_LAST_COUNT = 1956;
	public static final int AR_SESS_LAST_ID =  1957;
	public static final int AR_SESS_USING_PRIVATE_SERVER = 1958;
	public static final int AR_SESS_OBJSTR_SESSION_CONTEXT = 1959;
	public static final int AR_SESS_CLIENT_GUID = 1960;
	public static final int AR_SESS_CONTROL_PROP_DESIGN_OVERLAYGROUP = 1961;
	public static final int AR_SESS_CONTROL_PROP_API_OVERLAYGROUP = 1962;

	public static final int AR_CONTROL_PROP_USER_AUTHINFO = 0;
	public static final int AR_CONTROL_PROP_IMPERSONATED_USER = 1;
	public static final int AR_CONTROL_PROP_CLIENT_AUTHINFO = 2;

	public static final int AR_OPROP_TRANSACTION_HANDLE_ID = 60037;

	/**
	 * The two reserved ranges don't overlap; 2000000 to 2999999 lies between them.
	 */
	public static final int AR_RESERV_GLOBAL_FIELDS_MIN = 1000000;
	public static final int AR_RESERV_GLOBAL_FIELDS_MAX = 1999999;
	public static final int AR_RESERV_WINDOW_GLOBAL_FIELDS_MIN = 3000000;
	public static final int AR_RESERV_WINDOW_GLOBAL_FIELDS_MAX = 3999999;

	// Flag values for the RPC version.
	public static final int AR_SERVER_RPC_VERSION_18 = 18;
}
