/*
 * A singleton over the parsed JSON: every getter goes through get, which reads the file on first
 * use. If reading fails, get returns null and tries again on the next call, because config stays
 * null. The Uri getters then pass that null to Uri.parse. isHttpsRequired treats an unreadable
 * file or a missing flag as requiring https.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.net.Uri;

import com.lexisnexisindia.LNknowlEdgeBooks.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The OpenID Connect settings of the identity provider, read from res/raw/auth_config.json: client
 * id, redirect URI, scope and the provider's authorization, token and user-info endpoints.
 */
public class AuthConfig {

    private static AuthConfig instance;
    private final Context context;
    private JSONObject config;

    public static class InvalidConfigurationException extends Exception {
        InvalidConfigurationException(String reason, Throwable cause) {
            super(reason, cause);
        }
    }

    private AuthConfig(Context context) {
        // The application context is kept so the static instance does not hold on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized AuthConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AuthConfig(context);
        }
        return instance;
    }

    public void readConfiguration() throws InvalidConfigurationException {
        try (InputStream in = context.getResources().openRawResource(R.raw.auth_config)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 1024
            // bytes is appended.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            config = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            // I/O and JSON errors are wrapped alike, and config keeps its previous value.
            throw new InvalidConfigurationException("auth_config could not be read", e);
        }
    }

    private String get(String key) {
        if (config == null) {
            try {
                readConfiguration();
            } catch (InvalidConfigurationException e) {
                // The error is swallowed and the caller just sees null.
                return null;
            }
        }
        // A key absent from the JSON gives null, not an empty string.
        return config.optString(key, null);
    }

    public String getClientId() {
        return get("client_id");
    }

    public Uri getRedirectUri() {
        return Uri.parse(get("redirect_uri"));
    }

    public String getResponseType() {
        return get("response_type");
    }

    public String getScope() {
        return get("authorization_scope");
    }

    public Uri getAuthEndpointUri() {
        return Uri.parse(get("authorization_endpoint_uri"));
    }

    public Uri getTokenEndpointUri() {
        return Uri.parse(get("token_endpoint_uri"));
    }

    public Uri getUserInfoEndpointUri() {
        return Uri.parse(get("user_info_endpoint_uri"));
    }

    public boolean isHttpsRequired() {
        get("client_id");
        // The get call above only forces the load. An unreadable file leaves config null and gives
        // true, and an absent key also gives true, so only an explicit false turns https off.
        return config == null || config.optBoolean("https_required", true);
    }
}
