// Stand-in for Capacitor's Android runtime: one call from the page, answered
// through window.Capacitor.fromNative.
package com.getcapacitor;

import org.json.JSONObject;

public class PluginCall {
    private final BridgeActivity bridge;
    private final JSONObject message;

    PluginCall(BridgeActivity bridge, JSONObject message) {
        this.bridge = bridge;
        this.message = message;
    }

    public String getString(String key) {
        return message.optJSONObject("options").optString(key, null);
    }

    /** The stand-in keeps no calls, so every call can resolve any number of times. */
    public void setKeepAlive(Boolean keepAlive) {
    }

    public void resolve() {
        resolve(new JSObject());
    }

    public void resolve(JSObject data) {
        JSObject result = new JSObject();
        for (String key : new String[] {"callbackId", "pluginId", "methodName"}) {
            result.put(key, message.opt(key));
        }
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        bridge.runOnUiThread(() -> bridge.webView.evaluateJavascript("window.Capacitor.fromNative(" + result + ")", null));
    }
}
