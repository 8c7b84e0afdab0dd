package com.valmefen.app.stay.util;

import android.content.Context;
import android.net.Uri;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleton {

    /**
     * System property naming a server that takes the requests of the app's own network classes in
     * place of the hosts they name (used on a machine where those hosts cannot be reached).
     */
    public static final String SERVER_PROPERTY = "stay.stub.server";

    private static VolleySingleton instance;
    private final RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext(), new HurlStack(VolleySingleton::route));
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    /**
     * http(s)://HOST/PATH?QUERY goes to SERVER/HOST/PATH?QUERY while SERVER_PROPERTY names a server;
     * otherwise the URL stays as it is.
     */
    public static String route(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        Uri uri = Uri.parse(url);
        String rest = url.substring(url.indexOf(uri.getEncodedAuthority()) + uri.getEncodedAuthority().length());
        return server + "/" + uri.getHost() + rest;
    }
}
