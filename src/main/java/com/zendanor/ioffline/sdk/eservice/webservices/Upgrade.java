/*
 * Sends the upgrade request, which carries the app's current and former application ids together
 * with the device uuid stored by Register. doWebService first resolves the "url_upgrade" URL from
 * the "urlpersist" preferences, storing the entitlement endpoint when it is missing. It then posts
 * the JSON body with Apache's DefaultHttpClient and parses the reply. The result is "ES_1006" when
 * the server returns that code, and otherwise the reply's timestamp as a decimal string.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Upgrade implements IWebService 
 {
	private JSONObject mReceivedJsonResponse=null,m_Receive_Response=null;
	private SharedPreferences mUrlUpgradePreferences;
	private PersistentStorage m_urlpersist;
	public final String m_URL_PERSISTENCE="urlpersist";
	public final String m_UUID_PERSISTENCE="uuid";
	private Context mContext;
	private IpcPreEntitlement mIpef;
	private GoogleVersionPreferences mGoogleVersionPreferences;

	 public Upgrade (Context ct, IpcPreEntitlement ipef)
		{
		 	this.m_Receive_Response=null;
		    this.mContext=ct;
		    this.mIpef=ipef;
		    this.m_urlpersist=PersistentStorage.newInstance(this.mContext);
		    this.mGoogleVersionPreferences=GoogleVersionPreferences.getGoogleAppVersion(this.mContext);
		}
	
	@Override
		public String doWebService() 
		 {
      	        return this.UpgradeWebService(this.getUpgradeUrl());
		 }

	@Override
		public JSONObject readServerResponse()
		 {
			
			return this.m_Receive_Response;
		 }
	
	
	private JSONObject createRequest() throws JSONException
     {
    	
	  	// These are the same interface-held objects that Register and Verification fill; here
	  	// appDetails gets appId, appIdOld and uuid.
	  	JSONObject sub_GroupRequest=IWebService.sub_GroupRequest;
    	Map<String,String> ipc_Constants=IWebService.ipc_Constants;
    	sub_GroupRequest.put("appId", ipc_Constants.get("appId"));
    	sub_GroupRequest.put("appIdOld", mGoogleVersionPreferences.getOldAppId());
    	// The identifier Register stored under "UUID", read through getUUID.
    	sub_GroupRequest.put("uuid", this.getUUID());
    	
    	JSONObject req_Param=IWebService.req_Param;
    	req_Param.put("apiKey", ipc_Constants.get("apiKey"));
    	req_Param.put("appDetails", sub_GroupRequest);
    	
     
     return req_Param;
     }
	
	private String UpgradeWebService(String baseurl)
	    {
      
      String m_Errorcode="";
      try{
    	     DefaultHttpClient httpClient=new DefaultHttpClient();
    	     HttpPost httpPost_Upgrade=new HttpPost(baseurl);
    	     StringEntity reqEntity_Upgrade= new StringEntity(this.createRequest().toString());
    	     reqEntity_Upgrade.setContentType("application/json");
    	     httpPost_Upgrade.setEntity(reqEntity_Upgrade);
    	     HttpResponse httpResponse_Upgrade= httpClient.execute(httpPost_Upgrade);
    	     BufferedReader reader_Upgrade = new BufferedReader(new InputStreamReader(httpResponse_Upgrade.getEntity().getContent()));
         	 String output_Upgrade;
				// Each line of the body is parsed as its own JSON object and the last one wins, so
				// the reply must end with a complete object on one line; an empty body on the
				// first call leaves the field null, and the dereference below is caught, returning
				// "".
				while ((output_Upgrade = reader_Upgrade.readLine()) != null)
				{
					m_Receive_Response=new JSONObject(output_Upgrade);
				}
			m_Errorcode=m_Receive_Response.getString("errorCode");
			// ES_1006 is passed through; any other result yields the server timestamp
			m_Errorcode=(!m_Errorcode.equals("ES_1006")||m_Errorcode.equals("")?Long.toString(m_Receive_Response.getLong("timestamp")):m_Errorcode);
			// Reached only when every step above succeeds.
			httpClient.getConnectionManager().shutdown();
      } 
      catch (JSONException e) 
        {
    	    e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (Exception e) {
		     e.printStackTrace();
	       }
	     	   
      
	return m_Errorcode;
	 }
	

	private String  getUpgradeUrl()
    {
		
      
 	 String m_UpgradeUrl=this.m_urlpersist.getPersistValue(this.m_urlpersist.createPreference(m_URL_PERSISTENCE),"url_upgrade");
 	 // A stored value is used as is; otherwise the entitlement endpoint is stored first and
 	 // "url_upgrade" is read back from the same preferences.
 	 if(m_UpgradeUrl!=null)
 	 {
 		 return m_UpgradeUrl;
 	 }
 	 else {
 		  this.mUrlUpgradePreferences=this.m_urlpersist.createPreference(m_URL_PERSISTENCE);
 		  this.m_urlpersist.insertURLPersist(this.mIpef.getEntitlementEndPoint(), this.mUrlUpgradePreferences.edit());
		  return this.m_urlpersist.getPersistValue(this.mUrlUpgradePreferences, "url_upgrade");
	 	}
	
 	}

   
   /**
    * Reads the identifier Register saved under "UUID" in the "uuid" preferences.
    */
   private String getUUID()
    {
		
     PersistentStorage m_persistance=this.m_urlpersist;
     SharedPreferences mSharedPreferences;
     mSharedPreferences=m_persistance.createPreference(this.m_UUID_PERSISTENCE);
     return m_persistance.getPersistValue(mSharedPreferences, "UUID");
 	}
	
 }
