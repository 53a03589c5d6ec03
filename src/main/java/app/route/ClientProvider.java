/*
 * Keeps one shared holder for a Volley RequestQueue. getInstance builds the holder on its first
 * call, the queue is created lazily from the application context, and dispatch adds each request
 * to that one queue.
 */
package app.route;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class ClientProvider {
    private static ClientProvider instance;
    private RequestQueue client;
    private static Context appContext;

    private ClientProvider(Context ctx) {
        appContext = ctx;
        client = getClient();
    }

    /**
     * Synchronized so two threads cannot both see null and build two holders; the context passed
     * on any later call is ignored.
     */
    public static synchronized ClientProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ClientProvider(context);
        }
        return instance;
    }

    public void dispatch(Request req) {
        getClient().add(req);
    }

    public RequestQueue getClient() {
        if (client == null) {
            client = Volley.newRequestQueue(appContext.getApplicationContext());
        }
        return client;
    }
}
