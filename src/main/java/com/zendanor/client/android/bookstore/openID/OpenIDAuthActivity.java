/*
 * A progress bar is shown while the sign-in finishes. The authorization response is read from the
 * launch intent, and a missing response or code fails at once. The code is then exchanged for
 * tokens through AppAuth, using the code verifier kept in SharedPreferencesRepository. With the
 * access token, UserInfoTask fetches the user-info body on a background thread and passes the raw
 * text to the client. It then opens the bookshelf, or shows the error and closes.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;

import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.TokenRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Where the identity provider's answer to BaseActivity.loadOpenIDAuth() arrives: the code is
 * exchanged with the saved code verifier, the user's claims are read from the user-info endpoint
 * and handed to ServiceClient.makeOpenIDAuthRequest, then the bookshelf is shown.
 */
public class OpenIDAuthActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        AuthorizationResponse response = AuthorizationResponse.fromIntent(getIntent());
        // A cancelled or failed authorization arrives without a code, so the generic message is
        // shown.
        if (response == null || response.authorizationCode == null) {
            fail(null);
            return;
        }
        AuthConfig config = AuthConfig.getInstance(this);
        AuthStateManager stateManager = AuthStateManager.getInstance(this);
        // The verifier must be the one saved when the authorization request was started, or the
        // provider rejects the exchange.
        TokenRequest tokenRequest = new TokenRequest.Builder(stateManager.getAuthConfig(), config.getClientId())
                .setAuthorizationCode(response.authorizationCode)
                .setRedirectUri(config.getRedirectUri())
                .setCodeVerifier(new SharedPreferencesRepository(this).getCodeVerifier())
                .build();
        stateManager.getAuthService().performTokenRequest(tokenRequest, (tokenResponse, ex) -> {
            if (tokenResponse == null || tokenResponse.accessToken == null) {
                // With no exception the generic message is used, and the same applies to a
                // response that lacks an access token.
                fail(ex != null ? ex.getMessage() : null);
            } else {
                new UserInfoTask(config.getUserInfoEndpointUri().toString()).execute(tokenResponse.accessToken);
            }
        });
    }

    private void fail(String message) {
        // Every failure path ends here: a toast, then the activity closes.
        Toast.makeText(this, message != null ? message : "Sign-in failed", Toast.LENGTH_LONG).show();
        finish();
    }

    private class UserInfoTask extends AsyncTask<String, Void, Exception> {
        private final String userInfoUrl;

        UserInfoTask(String userInfoUrl) {
            this.userInfoUrl = userInfoUrl;
        }

        @Override
        protected Exception doInBackground(String... accessToken) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(userInfoUrl).openConnection();
                // The access token is sent as a Bearer token; accessToken[0] is the single value
                // passed to execute.
                connection.setRequestProperty("Authorization", "Bearer " + accessToken[0]);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // HttpURLConnection throws an IOException here for an error status, so an HTTP
                // error ends in fail with that exception's message.
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                // The whole response body is handed over as UTF-8 text, unparsed.
                BookstoreClient.getInstance(OpenIDAuthActivity.this).makeOpenIDAuthRequest(out.toString("UTF-8"));
                return null;
            } catch (Exception e) {
                // Any exception, including one from makeOpenIDAuthRequest, is returned and shown
                // by onPostExecute.
                return e;
            }
        }

        @Override
        protected void onPostExecute(Exception error) {
            if (error != null) {
                fail(error.getMessage());
                return;
            }
            Intent intent = new Intent(OpenIDAuthActivity.this, BookshelfRecyclerActivity.class);
            // If a bookshelf screen is already in the back stack, the activities above it are
            // cleared instead of a second one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
