/*
 * Enumerates the SDK's error messages, each constant holding one fixed text that also serves as
 * its code through the CodeEnum.WithCode contract. getCode hands that text back unchanged, and
 * from maps a text back to its constant, so the strings double as lookup keys and editing one
 * changes which input from recognises.
 */
package com.linecorp.lgcore.enums;

public enum LGCoreErrorMsg implements CodeEnum.WithCode<String> {
    LGCORE_ERROR_MSG_INTERNAL									("Internal error."),
	LGCORE_ERROR_MSG_INIT_1										("Initialization fail."),
	LGCORE_ERROR_MSG_INIT_2										("Check your properties files and AndroidMenifest.xml."),
	LGCORE_ERROR_MSG_INIT_3										("Litmus pattern update fail."),
	LGCORE_ERROR_MSG_INIT_4										("Check your properties file."),
	LGCORE_ERROR_MSG_LOGIN_CANCEL								("Login was canceled"),
	LGCORE_ERROR_MSG_INVALID_LOGIN_STATE						("Invalid login state for lead line login."),
    LGCORE_ERROR_MSG_LOGIN_FAIL_START_LOGIN_ACTIVITY			("FAILED_START_LOGIN_ACTIVITY"),
	LGCORE_ERROR_MSG_LOGIN_FAIL_A2A_LOGIN						("FAILED_A2A_LOGIN"),
	LGCORE_ERROR_MSG_LOGIN_FAIL_WEB_LOGIN						("FAILED_WEB_LOGIN"),
	LGCORE_ERROR_MSG_LOGIN_FAIL_UNKNOWN							("UNKNOWN"),
	LGCORE_ERROR_MSG_LITMUS_CHEAT								("Detected Cheat."),
	LGCORE_ERROR_MSG_LITMUS_ROOT								("Detected Root."),
	LGCORE_ERROR_MSG_LITMUS_DISAGREE_GETTING_LOG				("Disagree getting log."),
	LGCORE_ERROR_MSG_LITMUS_MODIFICATION						("Detected App modification."),
	LGCORE_ERROR_MSG_LITMUS_BLUESTACKS							("Detected BlueStacks."),
	LGCORE_ERROR_MSG_MAINTENANCE								("maintenance"),
	LGCORE_ERROR_MSG_FORCE_UPDATE								("force update"),
	LGCORE_ERROR_MSG_REFRESH_APP_INFO							("refresh app info."),
	LGCORE_ERROR_MSG_LAN_RECEIVED_FAIL							("lan received fail."),
	LGCORE_ERROR_MSG_LAN_NETWORK_ERROR							("lan network error."),
	LGCORE_ERROR_MSG_LAN_WHITELIST								("lan white list."),
	LGCORE_ERROR_MSG_LAN_UNSUPPORTED_APPID						("lan unsupported appId."),
	LGCORE_ERROR_MSG_INVALID_PARAM								("Invalid Parameters."),
	LGCORE_ERROR_MSG_EMPTY_DATA									("Input data is empty."),
    LGCORE_ERROR_MSG_INVALID_CMD_ID								("Invalid commandId."),
	LGCORE_ERROR_MSG_DUPLICATED_CMD_ID							("Duplicated input commandId."),
	LGCORE_ERROR_MSG_PURCHASE_RESERVATION_FAIL					("Purchase reservation fail."),
	LGCORE_ERROR_MSG_PURCHASE_INVALID_INPUT_PARAM				("Invalid input parameter."),
	/**
	 * The message embeds a line break, and getCode returns it exactly as written, so the break
	 * reaches any text built from this code.
	 */
	LGCORE_ERROR_MSG_EXPIRED_ACCESS_TOKEN						("The access token was already expired.\n You should logout and remove the access token."),
	LGCORE_ERROR_MSG_PURCHASE_CAN_NOT_USE_MARKET				("Can not use the google play store. Checks your logged account in google play store."),
	LGCORE_ERROR_MSG_PURCHASE_RESERVATION_REFUSAL				("This error code indicates the reservation request was denied by the server."),
	/**
	 * The wording names the LGCoreAPI methods getUserDefaultInfo and getAggregatedInfo, so
	 * renaming those methods means updating this text.
	 */
	LGCORE_ERROR_MSG_NOT_FOUND_GAME_TOKEN 						("Not found gameToken. Please call getUserDefaultInfo or getAggregatedInfo with the verify option."),

	UNKNOWN    ("");

	/**
	 * Set once by the constructor; it is the value that both getCode and from work with.
	 */
	private final String msg;

	LGCoreErrorMsg(String input) {
		msg = input;
	}

	/**
	 * Returns the message itself as the code, e.g. LGCORE_ERROR_MSG_LOGIN_CANCEL yields "Login was
	 * canceled". The texts differ across all constants, which keeps the reverse lookup in from
	 * unambiguous.
	 */
	@Override
	public String getCode() {
		return msg;
	}
	/**
	 * Lookup is delegated to CodeEnum; null when no constant has this text.
	 */
	public static LGCoreErrorMsg from(String msg) {
		return CodeEnum.LGCoreErrorMsg.from(msg);
	}
}
