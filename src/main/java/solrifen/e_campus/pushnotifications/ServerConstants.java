package solrifen.e_campus.pushnotifications;

import solrifen.e_campus.api.wrapperclass.constants.ApiConstants;

/**
 * Server registration constants
 * server url consists of main server and server path
 *
 */
public final class ServerConstants {

	/**
	 * server path of push notifications
	 */
	static final String SERVER_URL = ApiConstants.MAIN_URL_V2
			+ ApiConstants.PUSH_NOTIFICATION_V2;
	/**
	 * Google Project Number
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

}
