// Stand-in for Capacitor's Android runtime: shows the web app in a WebView,
// loads the plugins that assets/capacitor.plugins.json lists and carries the page's calls to them.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.getcapacitor.annotation.CapacitorPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class BridgeActivity extends Activity {
    private final Map<String, Plugin> plugins = new HashMap<>();
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "androidBridge");
        setContentView(webView);
        try (InputStream in = getAssets().open("capacitor.plugins.json")) {
            JSONArray list = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (int i = 0; i < list.length(); i++) {
                Plugin plugin = (Plugin) Class.forName(list.getJSONObject(i).getString("classpath"))
                        .getDeclaredConstructor().newInstance();
                plugin.context = this;
                plugin.load();
                plugins.put(plugin.getClass().getAnnotation(CapacitorPlugin.class).name(), plugin);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot load the plugins", e);
        }
        // Loads the page from assets as a file URL, whereas Capacitor's real runtime serves it
        // from a localhost address.
        webView.loadUrl("file:///android_asset/public/index.html");
    }

    /** A call from the page: {callbackId, pluginId, methodName, options}. */
    @JavascriptInterface
    public void postMessage(String json) throws JSONException, ReflectiveOperationException {
        JSONObject message = new JSONObject(json);
        Plugin plugin = plugins.get(message.getString("pluginId"));
        Method method = plugin.getClass().getMethod(message.getString("methodName"), PluginCall.class);
        if (method.getAnnotation(PluginMethod.class) == null) {
            throw new NoSuchMethodException(method.getName());
        }
        // Runs the plugin method at once on the calling thread, whereas Capacitor's bridge posts
        // calls to a background handler thread.
        method.invoke(plugin, new PluginCall(this, message));
    }
}
