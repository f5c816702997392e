/*
 * Both are process-wide singletons built on AuthConfig. getAuthService creates the AppAuth service
 * once. getAuthConfig builds a fresh provider configuration from the authorization and token
 * endpoints on every call.
 */
package com.zendanor.client.android.bookstore.openID;

import android.content.Context;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Holds the AppAuth service and the provider configuration built from AuthConfig's endpoints.
 * Where the configuration does not require https (a provider on this machine), plain http
 * connections are allowed.
 */
public class AuthStateManager {

    private static AuthStateManager instance;
    private final Context context;
    private AuthorizationService authService;

    private AuthStateManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AuthStateManager getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStateManager(context);
        }
        return instance;
    }

    /**
     * Built once; a later change to the https setting is not picked up.
     */
    public synchronized AuthorizationService getAuthService() {
        if (authService == null) {
            AppAuthConfiguration.Builder builder = new AppAuthConfiguration.Builder();
            if (!AuthConfig.getInstance(context).isHttpsRequired()) {
                // This connection builder opens whatever scheme the URI has, including plain http.
                builder.setConnectionBuilder(uri -> (HttpURLConnection) new URL(uri.toString()).openConnection());
            }
            authService = new AuthorizationService(context, builder.build());
        }
        return authService;
    }

    /**
     * A new object on every call, holding only the authorization and token endpoints.
     */
    public AuthorizationServiceConfiguration getAuthConfig() {
        AuthConfig config = AuthConfig.getInstance(context);
        return new AuthorizationServiceConfiguration(config.getAuthEndpointUri(), config.getTokenEndpointUri());
    }
}
