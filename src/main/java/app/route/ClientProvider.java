package app.route;

import android.content.Context;

public class ClientProvider {
    private static ClientProvider instance;
    private l1.o_2 client;
    private static Context appContext;

    private ClientProvider(Context ctx) {
        appContext = ctx;
        client = getClient();
    }

    /**
     * Synchronized so that only one instance is created. The context from the first call is kept,
     * and contexts passed later are ignored.
     */
    public static synchronized ClientProvider getInstance(Context context) {
        if (instance == null) {
            instance = new ClientProvider(context);
        }
        return instance;
    }

    public void dispatch(l1.n_2 req) {
        getClient().a(req);
    }

    /**
     * Builds the client from the application context on first use if it is still null.
     */
    public l1.o_2 getClient() {
        if (client == null) {
            client = m1.m_2.a(appContext.getApplicationContext());
        }
        return client;
    }
}
