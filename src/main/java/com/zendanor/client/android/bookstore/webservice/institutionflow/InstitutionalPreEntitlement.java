package com.zendanor.client.android.bookstore.webservice.institutionflow;

import android.content.Context;
import android.os.AsyncTask;

import com.zendanor.client.android.bookstore.webservice.download.BookstoreHttpClient;
import com.zendanor.ioffline.sdk.eservice.net.IWebService;
import com.zendanor.ioffline.sdk.eservice.net.PersistentStorage;
import com.zendanor.ioffline.sdk.eservice.webservices.GoogleVersionPreferences;
import com.zendanor.ioffline.sdk.eservice.webservices.Register;
import com.zendanor.ioffline.sdk.eservice.webservices.Upgrade;
import com.zendanor.ioffline.sdk.eservice.webservices.Verification;
import com.zendanor.ioffline.sdk.eservice.xmlparser.IpcPreEntitlement;

import java.io.File;

/**
 * Pre-entitlement of an institution book. Reads the book's .ipef file (fetched first when it is
 * given by its URL), makes the device known to the entitlement portal the file names (registration
 * when it has no UUID yet, else an upgrade when the app id changed) and has the portal verify it.
 * Returns the book's URL the .ipef names (citationurl) once the portal verified the device, else the
 * code that stops the download: "Url_Not_Proper" (no .ipef), "END_PORTEL_MISMATCH" (device
 * registered with another portal), or the portal's refusal ("ES_1006" or another error code).
 */
public class InstitutionalPreEntitlement extends AsyncTask<String, Void, String> {

	public static final String URL_NOT_PROPER = "Url_Not_Proper";

	private final Context mContext;

	public InstitutionalPreEntitlement(Context context) {
		mContext = context;
	}

	/** params: the .ipef file's path or URL, the book id. */
	@Override
	public String doInBackground(String... params) {
		String ipefPath = getIpefFile(params[0], params[1]);
		if (ipefPath == null) {
			return URL_NOT_PROPER;
		}
		IpcPreEntitlement ipef = new IpcPreEntitlement(ipefPath);
		PersistentStorage storage = PersistentStorage.newInstance(mContext);
		String code = "";
		if (storage.getPersistValue(storage.createPreference(Register.m_UUID_PERSISTENCE), "UUID") == null) {
			code = new Register(mContext, ipef).doWebService();
			if (!code.equals("")) {
				return code;
			}
		} else if (isAppIdChanged()) {
			code = new Upgrade(mContext, ipef).doWebService();
			if (!code.matches("\\d+")) {
				return code;
			}
		}
		// a verified device gets the server's time stamp
		code = new Verification(mContext, ipef).doWebService();
		if (!code.matches("\\d+")) {
			return code;
		}
		return ipef.getCitationurl();
	}

	/** As Verification decides to send the old app id. */
	private boolean isAppIdChanged() {
		GoogleVersionPreferences versions = GoogleVersionPreferences.getGoogleAppVersion(mContext);
		return versions.getCurrentAppVersion() < versions.getGoogleAppVersion()
				&& !versions.getOldAppId().equals(IWebService.ipc_Constants.get("appId"));
	}

	/** The .ipef file JSONParser.parseCPDownloadURL wrote, or the one fetched from its URL; null if none. */
	private String getIpefFile(String ipefUrl, String bookId) {
		if (ipefUrl == null || ipefUrl.equals("")) {
			return null;
		}
		if (new File(ipefUrl).isFile()) {
			return ipefUrl;
		}
		File dir = new File(mContext.getExternalFilesDir(null) + "/Android/data/com.example.ebookreader/ebooks/ief");
		dir.mkdirs();
		return BookstoreHttpClient.getInstance().downloadIpefFile(new File(dir, bookId + ".ipef"), ipefUrl);
	}
}
