package com.zendanor.client.android.bookstore.openID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the PKCE code verifier of the pending authorization request until the code is exchanged.
 */
public class SharedPreferencesRepository {

    private static final String PREFS = "openid_auth";
    private static final String KEY_CODE_VERIFIER = "code_verifier";
    private final SharedPreferences prefs;

    public SharedPreferencesRepository(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void saveCodeVerifier(String codeVerifier) {
        prefs.edit().putString(KEY_CODE_VERIFIER, codeVerifier).apply();
    }

    public String getCodeVerifier() {
        return prefs.getString(KEY_CODE_VERIFIER, null);
    }
}
