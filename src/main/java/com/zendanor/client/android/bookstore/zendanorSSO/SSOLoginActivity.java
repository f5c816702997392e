package com.zendanor.client.android.bookstore.zendanorSSO;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.zendanor.client.android.bookstore.BookstoreClient;
import com.zendanor.client.android.bookstore.BookstoreException;
import com.zendanor.client.android.bookstore.ServiceClient;
import com.zendanor.client.android.bookstore.paginationActivity.BookshelfRecyclerActivity;

/**
 * The institution's single sign-on: its sign-in page (server.url + "/sso/login", with the
 * "institutionId" extra when one is known) runs in a WebView; when it redirects to
 * server.url + "/sso/callback" the user's id, login level, institution id, user name and
 * institution name from that address are handed to ServiceClient.institutionalLogin, the
 * institution's books are synced and the bookshelf is shown.
 */
public class SSOLoginActivity extends AppCompatActivity {

    WebView webView;
    private ServiceClient client;
    private String callbackUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        client = BookstoreClient.getInstance(this);
        String server = client.getSetting().get("server.url").replaceAll("/+$", "");
        callbackUrl = server + "/sso/callback";
        Uri.Builder login = Uri.parse(server + "/sso/login").buildUpon();
        String institutionId = getIntent().getStringExtra("institutionId");
        if (institutionId != null) {
            login.appendQueryParameter("institutionId", institutionId);
        }
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith(callbackUrl)) {
                    onSignedIn(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        setContentView(webView);
        webView.loadUrl(login.build().toString());
    }

    private void onSignedIn(Uri result) {
        ((BookstoreClient) client).institutionalLogin(result.getQueryParameter("userId"), result.getQueryParameter("loginLevel"),
                result.getQueryParameter("institutionId"), result.getQueryParameter("username"),
                result.getQueryParameter("institutionName"));
        AsyncTask.execute(() -> { // the institution's books, before the bookshelf's own sync
            try {
                client.doSyncInstitutionBooks(null);
            } catch (BookstoreException e) {
                e.printStackTrace();
            }
        });
        Intent intent = new Intent(this, BookshelfRecyclerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
