/*
 * Registers the device with the entitlement server and keeps the identifier it returns.
 * doWebService resolves the registration URL from the "urlpersist" preferences, seeding it from
 * the entitlement endpoint when it is absent. It then sends the JSON request through a
 * ServerActivites built for that URL and parses the reply. An empty errorCode means success, and
 * the reply's "uuid" is then stored under key "UUID" in the "uuid" preferences, where Upgrade and
 * Verification read it.
 */
package com.zendanor.ioffline.sdk.eservice.webservices;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendanor.ioffline.sdk.eservice.json.JSONException;
import com.zendanor.ioffline.sdk.eservice.json.JSONObject;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.net.ServerActivites;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.Map;

  public class Register implements IWebService 
    {
		/**
		 * Last parsed reply; null until doWebService has read one.
		 */
		private JSONObject m_Receive_Response=null;
		private SharedPreferences m_PrefName;
		private PersistentStorage m_urlpersist;
		private ServerActivites ServerAct=null;
		private URLConnection m_Opened_URL=null;
		private HttpURLConnection m_http_Opened;
		private IpcPreEntitlement m_Ipef;
	    /**
	     * Same preference file name that Upgrade and Verification use for their service URLs.
	     */
	    public static final String m_URL_PERSISTENCE="urlpersist";
		public static final String m_UUID_PERSISTENCE="uuid";
	    private Context m_context;
	    private GoogleVersionPreferences mAppVersion;

	    
	    public Register(Context ct, IpcPreEntitlement ipef)
       {
    	  this.m_context=ct;
    	  this.m_Ipef=ipef;
    	  this.m_urlpersist=PersistentStorage.newInstance(m_context);
    	
       }
	    
	  private String registrationWebService()
	    {
              // Stays "" when an I/O or JSON failure happens before errorCode is read, so callers
              // then get the same value as on success.
              String m_Errorcode="";
              try {
            	    // createURLPersistence must run first because it assigns ServerAct, which the
            	    // next three calls use.
            	    m_Opened_URL=this.createURLPersistence().open_URLConnection();
					m_http_Opened=this.ServerAct.open_HttpURLConnection(m_Opened_URL);
					this.ServerAct.set_Request(m_http_Opened, this.createRequest());
					m_Receive_Response=this.ServerAct.get_Response(m_http_Opened);
					m_Errorcode=m_Receive_Response.getString("errorCode");
					// Only an empty errorCode stores the returned uuid; any other code leaves the
					// stored identifier as it was.
					if(m_Errorcode.equals(""))
					{
						createUUIDPersistence();
					}
              	}
              catch (IOException e) {
					e.printStackTrace();
			    }
              catch (JSONException e) {
  					e.printStackTrace();
			    }
              finally {
            	  	this.ServerAct.closeConnection(m_http_Opened);
              	 }
              
			return m_Errorcode;
	    }
	    
	    
	  private JSONObject createRequest() throws JSONException
	     {
	    	
		  	// These are the interface's shared instances, not copies, so every service here writes
		  	// into the same request objects; the result has the shape apiKey plus appDetails
		  	// holding appId and deviceTypeId.
		  	JSONObject sub_GroupRequest=IWebService.sub_GroupRequest;
	    	Map<String,String> ipc_Constants=IWebService.ipc_Constants;
	    	sub_GroupRequest.put("appId", ipc_Constants.get("appId"));
	    	// Tablets send the constant stored as "androidTabletId", phones the one stored as
	    	// "androidPhoneId".
	    	sub_GroupRequest.put("deviceTypeId", ipc_Constants.get(this.m_urlpersist.isTablet()?"androidTabletId":"androidPhoneId"));
	    	
	    	JSONObject req_Param=IWebService.req_Param;
	    	req_Param.put("apiKey", ipc_Constants.get("apiKey"));
	    	req_Param.put("appDetails", sub_GroupRequest);
	    	
	     
	     return req_Param;
	     }

	  
	  private ServerActivites createURLPersistence()
	    {
	    	// Either branch leaves ServerAct built from the stored "url_register" value; the first
	    	// branch stores the URLs before reading it.
	    	if(!this.m_urlpersist.isAvailable(m_URL_PERSISTENCE,"url_register"))
	    	{
	    		this.updateURLPreferences();
	    	}
	    	else
	    	{
	    		this.ServerAct=new ServerActivites(this.m_urlpersist.getPersistValue(this.m_urlpersist.createPreference(m_URL_PERSISTENCE),"url_register"));	
	    	}
			return this.ServerAct;
	    }
	    
	  private void createUUIDPersistence()
	    {
	    	try {
	    		     m_PrefName=this.m_urlpersist.createPreference(m_UUID_PERSISTENCE);
	    		     // Reads "uuid" from the reply held in m_Receive_Response, so it must run
	    		     // after that field is set; a reply without "uuid" is only logged.
	    		     this.m_urlpersist.insertSinglePersist(this.m_PrefName.edit(),"UUID", this.m_Receive_Response.getString("uuid"));
				} 
	    	catch (JSONException e) {
				e.printStackTrace();
			}
	    	
              
	    }
	    
	  private void updateURLPreferences()
	    {
	    	 m_PrefName=m_urlpersist.createPreference(m_URL_PERSISTENCE);
	    	 // Stores the entitlement endpoint through insertURLPersist, then builds ServerAct
	    	 // from the "url_register" value read back.
	    	 this.m_urlpersist.insertURLPersist(m_Ipef.getEntitlementEndPoint(), this.m_PrefName.edit());
	    	 this.ServerAct=new ServerActivites(this.m_urlpersist.getPersistValue(this.m_PrefName, "url_register"));
	    }
	    
	   @Override
	    public String doWebService() 
	     {
	    	
    	 return this.registrationWebService();
	    	
	     }

        @Override
	    public JSONObject readServerResponse()
	     {
	    
	    	return this.m_Receive_Response;
	       }
	}
