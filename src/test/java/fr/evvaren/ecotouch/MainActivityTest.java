/*
 * Checks that the launcher intent opens MainActivity, that its WebView loads the bundled index
 * page, and that a watch call posted to the bridge reaches ZeroConf and returns through
 * fromNative.
 */
package fr.evvaren.ecotouch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void launcherShowsTheWebAppWithZeroConfOnTheBridge() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is built from the manifest's launcher activity, so this checks that
        // MainActivity is the one declared.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        ViewGroup content = Robolectric.buildActivity(MainActivity.class, launch).setup().get()
                .findViewById(android.R.id.content);
        ShadowWebView webView = shadowOf((WebView) content.getChildAt(0));
        // The page URL comes from the stub BridgeActivity's onCreate.
        assertEquals("file:///android_asset/public/index.html", webView.getLastLoadedUrl());

        ((BridgeActivity) webView.getJavascriptInterface("androidBridge"))
                .postMessage("{callbackId: 7, pluginId: ZeroConf, methodName: watch, options: {type: _http._tcp}}");
        // Only the last script is compared, which is "watch started" even though
        // onDiscoveryStarted comes first; the numeric callbackId 7 stays a number, and double
        // quotes are turned to single.
        assertEquals("window.Capacitor.fromNative({'callbackId':7,'pluginId':'ZeroConf','methodName':'watch',"
                + "'success':true,'data':{'type':'debug','message':'watch started'}})",
                webView.getLastEvaluatedJavascript().replace('"', '\''));
    }
}
