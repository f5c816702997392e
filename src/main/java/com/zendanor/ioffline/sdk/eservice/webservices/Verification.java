/*
 * Asks the server to verify the registered device and returns its timestamp or error code.
 * doWebService reads the "url_verify" URL from the "urlpersist" preferences. When an entitlement
 * endpoint is known, that URL must equal the endpoint plus "/api/1.0/device/verify", or
 * "END_PORTEL_MISMATCH" comes back with no request sent. Otherwise the JSON body is posted with
 * DefaultHttpClient, carrying the stored uuid and an application id chosen by version. The reply's
 * timestamp, or "ES_1006", is returned.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Verification implements IWebService {
	private JSONObject m_Receive_Response = null;
	private PersistentStorage m_urlpersist;
	private Context m_context;
	public final String m_URL_PERSISTENCE = "urlpersist";
	public final String m_UUID_PERSISTENCE = "uuid";
	private IpcPreEntitlement m_ipef = null;

	/**
	 * Leaves m_ipef and mGooglePreferences null, so the endpoint check is skipped; createRequest
	 * reads mGooglePreferences, so sending a request needs the two-argument constructor.
	 */
	public Verification(Context m_context) {
		this.m_context = m_context;
		this.m_urlpersist = PersistentStorage.newInstance(this.m_context);
	}

	public Verification(Context m_context, IpcPreEntitlement ipef) {
		this.m_context = m_context;
		this.m_ipef = ipef;
		this.m_urlpersist = PersistentStorage.newInstance(this.m_context);
		mGooglePreferences = GoogleVersionPreferences
				.getGoogleAppVersion(this.m_context);
	}

	private String VerificationWebService(String baseURL) {
		String m_Errorcode = "";
		// Without an entitlement endpoint the stored URL is used unchecked.
		if (this.m_ipef != null
				&& this.m_ipef.getEntitlementEndPoint() != null) {
			String savedUrl = this.m_ipef.getEntitlementEndPoint().concat(
					"/api/1.0/device/verify");
			savedUrl = savedUrl.trim();
			Log.e("URL SAVED", savedUrl);
			Log.e("URL IPEF", baseURL);
			// The comparison is exact and case-sensitive; only whitespace at the two ends of the
			// whole built URL is trimmed.
			if (!baseURL.equals(savedUrl)) {
				return "END_PORTEL_MISMATCH";
			}
		}
		try {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost_Verify = new HttpPost(baseURL);
			StringEntity reqEntity_Verify = new StringEntity(
					this.createRequest().toString());
			reqEntity_Verify.setContentType("application/json");
			httpPost_Verify.setEntity(reqEntity_Verify);
			HttpResponse httpResponse_Verify = httpClient
					.execute(httpPost_Verify);
			BufferedReader reader_Verify = new BufferedReader(
					new InputStreamReader(httpResponse_Verify.getEntity()
							.getContent()));

			String output_Verify;
			// Each line becomes its own JSON object and the last one wins; every line is also
			// logged.
			while ((output_Verify = reader_Verify.readLine()) != null) {
				Log.e("output", "output=" + output_Verify);
				m_Receive_Response = new JSONObject(output_Verify);
			}

			m_Errorcode = m_Receive_Response.getString("errorCode");
			// ES_1006 is passed through; any other result yields the server timestamp
			m_Errorcode = (!m_Errorcode.equals("ES_1006") || m_Errorcode
					.equals("")) ? Long.toString(m_Receive_Response
					.getLong("timestamp")) : m_Errorcode;
			httpClient.getConnectionManager().shutdown();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return m_Errorcode;
	}

	/**
	 * Set only by the two-argument constructor.
	 */
	private GoogleVersionPreferences mGooglePreferences;

	private JSONObject createRequest() throws JSONException {
		boolean _isDifferentApplicationId = false;

		// For example, current version 3, Google version 4 and an old id different from the
		// constant appId send the old id; with equal versions the constant appId is sent.
		if (mGooglePreferences.getCurrentAppVersion() < mGooglePreferences
				.getGoogleAppVersion()
				&& !mGooglePreferences.getOldAppId().equals(
						IWebService.ipc_Constants.get("appId")))
			_isDifferentApplicationId = true;
		// These are the shared interface objects, the same ones Register and Upgrade fill.
		JSONObject sub_GroupRequest = IWebService.sub_GroupRequest;
		sub_GroupRequest.put("uuid", this.getUUID());
		sub_GroupRequest.put(
				"appId",
				_isDifferentApplicationId ? mGooglePreferences.getOldAppId()
						: IWebService.ipc_Constants
								.get("appId"));

		JSONObject req_Param = IWebService.req_Param;
		req_Param.put("apiKey",
				IWebService.ipc_Constants
						.get("apiKey"));

		req_Param.put("appDetails", sub_GroupRequest);

		return req_Param;
	}

	private String getUUID() {
		String m_uuid = "";

		SharedPreferences mSharedPreferences;
		mSharedPreferences = this.m_urlpersist
				.createPreference(this.m_UUID_PERSISTENCE);
		m_uuid = this.m_urlpersist.getPersistValue(mSharedPreferences,
				"UUID");
		return m_uuid;
	}

	private String getVerificationURL() {
		// No fallback here: when "url_verify" is not stored, whatever getPersistValue returns is
		// passed on as is.
		String m_VerifyUrl = this.m_urlpersist.getPersistValue(
				this.m_urlpersist.createPreference(this.m_URL_PERSISTENCE),
				"url_verify");
		return m_VerifyUrl;

	}

	@Override
	public String doWebService() {

		return this.VerificationWebService(this.getVerificationURL());

	}

	@Override
	public JSONObject readServerResponse() {

		return this.m_Receive_Response;
	}

	/**
	 * Needs a reply parsed by doWebService first, since the field starts null; a reply without
	 * "timestamp" throws JSONException.
	 */
	public String getVerificationTimeStamp() throws JSONException {

		return this.m_Receive_Response
				.getString("timestamp");

	}

}
