// Stand-in for the cloud SDK's context holder (device maker's cloud service, not rebuilt): the SDK's init sets the context.
package com.videogo.util;

import android.content.Context;

public class LocalInfo {
    private static final LocalInfo INSTANCE = new LocalInfo();
    private Context context;

    public static LocalInfo getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /** Before the SDK is initialised, the running application (as the SDK would have it after init). */
    public Context getContext() {
        if (context == null) {
            try {
                context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            } catch (Exception e) {
                return null;
            }
        }
        return context;
    }
}
