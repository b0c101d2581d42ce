// Stand-in for Capacitor's Android runtime: the base of a plugin that BridgeActivity loads.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Context context;

    public Context getContext() {
        return context;
    }

    public void load() {
    }
}
