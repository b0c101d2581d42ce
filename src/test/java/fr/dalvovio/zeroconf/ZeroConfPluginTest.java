/*
 * Tests a bridge plugin named ZeroConf by posting page calls through the stub bridge of a started
 * MainActivity, with Robolectric's ShadowNsdManager standing in for the network. Each test sends
 * messages with call(), then fires callbacks on the discovery and resolve listeners that the
 * shadow recorded, and compares the scripts the WebView received. RecordingWebView keeps those
 * scripts in a static list. startApp clears the list before each test, and sent() drains it, so
 * each assertion sees only what arrived since the last drain.
 */
package fr.dalvovio.zeroconf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.getcapacitor.BridgeActivity;

import fr.evvaren.ecotouch.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowWebView;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** The plugin's jobs through a started app's bridge; NsdManager's shadow is the network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ZeroConfPluginTest.RecordingWebView.class)
public class ZeroConfPluginTest {
    /**
     * The same type is sent as options.type, used to look up discovery listeners and set on every
     * service info, so these three must match.
     */
    private static final String TYPE = "_http._tcp";

    /** Keeps every script sent to the page, as "callbackId data". */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * This list is static because Robolectric creates the shadow itself, so it outlives each
         * test and must be cleared in startApp.
         */
        static final List<String> sent = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            try {
                // Strips the fromNative( ... ) wrapper that PluginCall.resolve adds, leaving only
                // the JSON result object.
                JSONObject result = new JSONObject(script.replaceAll("^window.Capacitor.fromNative\\((.*)\\)$", "$1"));
                // Double quotes become single quotes so the expected strings need no escaping,
                // giving lines such as "watch {'type':'debug','message':'watch started'}".
                sent.add(result.get("callbackId") + " " + result.get("data").toString().replace('"', '\''));
            } catch (Exception e) {
                // A script that is not a fromNative call with callbackId and data fails the test,
                // with the script as the message.
                throw new AssertionError(script, e);
            }
        }
    }

    private BridgeActivity bridge;
    private ShadowNsdManager nsd;

    @Before
    public void startApp() {
        RecordingWebView.sent.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // BridgeActivity sets the WebView as its content view, making it child 0 of the content
        // frame, and registers itself as "androidBridge".
        bridge = (BridgeActivity) shadowOf((WebView) content.getChildAt(0)).getJavascriptInterface("androidBridge");
        nsd = shadowOf(activity.getSystemService(NsdManager.class));
    }

    /** Calls a ZeroConf method from the page, with the method's name as callbackId. */
    private void call(String method) throws Exception {
        // org.json reads the unquoted keys and values leniently as strings, and the method name
        // doubles as the callbackId, so every recorded line starts with it.
        bridge.postMessage("{callbackId: " + method + ", pluginId: ZeroConf, methodName: " + method
                + ", options: {type: " + TYPE + "}}");
    }

    private static List<String> sent() {
        // Copies the list before clearing it, so later scripts don't change the returned list.
        List<String> sent = new ArrayList<>(RecordingWebView.sent);
        RecordingWebView.sent.clear();
        return sent;
    }

    private static NsdServiceInfo service(String name) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(name);
        info.setServiceType(TYPE);
        return info;
    }

    /**
     * Simulates one service appearing: the first discovery listener reports it as found, then its
     * resolve listener receives a copy that carries the host and port.
     */
    private void resolve(String name, String address, int port) throws Exception {
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(service(name));
        NsdServiceInfo resolved = service(name);
        resolved.setHost(InetAddress.getByName(address));
        resolved.setPort(port);
        nsd.getResolveListeners(service(name)).get(0).onServiceResolved(resolved);
    }

    @Test
    public void watchSendsAnAddForEachResolvedServiceAndARemoveForALostOne() throws Exception {
        // The expected order has onDiscoveryStarted before "watch started", so the start callback
        // fires inside the watch call, and later events are still sent under the "watch"
        // callbackId.
        call("watch");
        resolve("printer", "192.168.1.20", 631);
        resolve("nas", "192.168.1.30", 80);
        // A lost service yields a remove entry that holds only its name.
        nsd.getDiscoveryListeners(TYPE).get(0).onServiceLost(service("printer"));
        assertEquals(List.of("watch {'type':'debug','message':'onDiscoveryStarted'}",
                "watch {'type':'debug','message':'watch started'}",
                "watch {'type':'debug','message':'onServiceFound printer'}",
                "watch {'type':'debug','message':'onServiceResolved printer'}",
                "watch {'type':'add','entry':{'name':'printer','address':'192.168.1.20','port':631}}",
                "watch {'type':'debug','message':'onServiceFound nas'}",
                "watch {'type':'debug','message':'onServiceResolved nas'}",
                "watch {'type':'add','entry':{'name':'nas','address':'192.168.1.30','port':80}}",
                "watch {'type':'debug','message':'onServiceLost printer'}",
                "watch {'type':'remove','entry':{'name':'printer'}}"), sent());
    }

    @Test
    public void unwatchStopsDiscoveryAndResolvesEvenWhenNotWatched() throws Exception {
        call("watch");
        sent();
        // The second unwatch runs with nothing watched and must still resolve with empty data, as
        // the expected "unwatch {}" twice shows.
        call("unwatch");
        call("unwatch");
        assertNull(nsd.getDiscoveryListeners(TYPE));
        assertEquals(List.of("watch {'type':'debug','message':'onDiscoveryStopped'}", "unwatch {}", "unwatch {}"), sent());

        call("watch");
        NsdManager.DiscoveryListener failed = nsd.getDiscoveryListeners(TYPE).get(0);
        // Once the listener is removed here, the later start failure and unwatch find no running
        // discovery; the test passes as long as neither throws.
        bridge.getSystemService(NsdManager.class).stopServiceDiscovery(failed); // the platform drops it
        failed.onStartDiscoveryFailed(TYPE, NsdManager.FAILURE_INTERNAL_ERROR);
        call("unwatch");
    }

    @Test
    public void watchingAgainStopsTheEarlierDiscoveryAndAFailedResolveAddsNothing() throws Exception {
        call("watch");
        // In the drained list, index 0 is onDiscoveryStarted and index 1 is "watch started" from
        // the first call, so index 2 is the stop that the second watch causes.
        call("watch");
        assertEquals(1, nsd.getDiscoveryListeners(TYPE).size());
        assertEquals("watch {'type':'debug','message':'onDiscoveryStopped'}", sent().get(2));

        nsd.getDiscoveryListeners(TYPE).get(0).onServiceFound(service("printer"));
        sent();
        // A failed resolve sends only a debug line and no add entry.
        nsd.getResolveListeners(service("printer")).get(0).onResolveFailed(service("printer"), NsdManager.FAILURE_INTERNAL_ERROR);
        assertEquals(List.of("watch {'type':'debug','message':'onResolveFailed printer'}"), sent());
    }
}
