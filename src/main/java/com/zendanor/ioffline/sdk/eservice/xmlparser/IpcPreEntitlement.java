/*
 * Reads a pre-entitlement XML file once, when the object is built, into a flat map from tag name
 * to text, and serves single fields from it. The constructor drives the shared XMLParser:
 * ParseXmlFile loads the file into the singleton, then ParseXmlNodes walks it and returns a new
 * map that this object keeps, so later parses through the singleton leave it unchanged. Some
 * getters return the stored text as is; the rest first pass it through
 * DecryptionTool.DecryptIpefNodeValues.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import android.util.Log;

import com.zendanor.android.commons.log.Logger;
import com.zendanor.ioffline.sdk.eservice.crypto.DecryptionTool;

import java.util.Map;

public class IpcPreEntitlement
{
	/**
	 * Keyed by element name. An element that is present but empty maps to the string "null", so a
	 * Java null only means the tag is missing from the file.
	 */
	private Map<String, String> m_ipefNodeValues;
	private XMLParser parseXML = null;

	public IpcPreEntitlement(String filePath)
	{
		parseXML = XMLParser.newInstance();
		parseXML.ParseXmlFile(filePath);

		m_ipefNodeValues = parseXML.ParseXmlNodes();
	}

	public String getCitationurl()
	{
		String citationurl = m_ipefNodeValues.get("citationurl");
		Log.v("citationurl", "book is citationurl" + citationurl);
		return citationurl;
	}

	public String getEntitlementEndPoint()
	{
		return m_ipefNodeValues.get("entitlementEndPoint");
	}

	public String getInfo1()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info1"));
		return decrypted;
	}

	public String getInfo2()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info2"));
		return decrypted;
	}

	public String getInfo3()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("info3"));
		return decrypted;
	}

	public String getInfo4()
	{
		// info4, info5 and info6 check for a missing tag and then return null without decrypting;
		// the other decrypting getters hand the lookup result to the decryptor unchecked.
		String lendingOptions = null;
		lendingOptions = m_ipefNodeValues.get("info4"); 
		if (lendingOptions != null)
		{
			lendingOptions =  DecryptionTool.DecryptIpefNodeValues(lendingOptions);
		}
		return lendingOptions;
	}

	public String getInfo5()
	{
		String borrowingOptions = null;
		borrowingOptions = m_ipefNodeValues.get("info5");
		if (borrowingOptions != null)
		{
			borrowingOptions =  DecryptionTool.DecryptIpefNodeValues(borrowingOptions);
		}		
		return borrowingOptions;
	}

	public String getInfo6()
	{
		String book = null;
		String decrypted = null;
		book = m_ipefNodeValues.get("info6");
		if(book != null)
		{
			decrypted = DecryptionTool.DecryptIpefNodeValues(book);
			Logger.debug(getClass(), "book is CP or CPUSER"+decrypted);
		}
		return decrypted;
	}

	public String getItemCoverArtURL()
	{
		return m_ipefNodeValues.get("itemCoverArtURL");
	}

	public String getItemFormat()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemFormat"));
		return decrypted;
	}

	public String getItemSiteID()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSiteID"));
		return decrypted;
	}

	public String getItemSystemID()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("itemSystemID"));
		return decrypted;
	}

	public String getNonce()
	{
		String decrypted = DecryptionTool.DecryptIpefNodeValues(m_ipefNodeValues.get("nonce"));
		return decrypted;
	}

	public String getPortalEndPoint()
	{
		// Reads the portalSecEndPoint key, not a key spelled like this method's name.
		return m_ipefNodeValues.get("portalSecEndPoint");
	}

}
