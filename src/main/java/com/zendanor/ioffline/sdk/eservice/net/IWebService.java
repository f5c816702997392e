package com.zendanor.ioffline.sdk.eservice.net;

import com.zendanor.ioffline.sdk.eservice.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A device service call (register, upgrade, verify) and the values its requests share.
 */
public interface IWebService {

	/**
	 * Service credentials read by key: "apiKey", "appId", "androidTabletId", "androidPhoneId".
	 * Their values are issued by the service provider and are not part of this source, so the map
	 * starts empty and a missing key reads as null (org.json then leaves the field out of a
	 * request).
	 */
	Map<String, String> ipc_Constants = new HashMap<String, String>();

	/** The "appDetails" part of a device service request. */
	JSONObject sub_GroupRequest = new JSONObject();

	/** The top level of a device service request. */
	JSONObject req_Param = new JSONObject();

	/**
	 * Sends the request and returns the service's result text (an error code, or "" or a time
	 * stamp on success, depending on the service).
	 */
	String doWebService();

	JSONObject readServerResponse();
}
