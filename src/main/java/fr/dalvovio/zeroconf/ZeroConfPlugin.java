/*
 * Exposes ZeroConf to JavaScript as a Capacitor plugin named ZeroConf. watch keeps its call open
 * and resolves it many times, once per event, each time with an object whose type field is add,
 * remove or debug. add carries an entry with name, address and port; remove carries only the name.
 * unwatch stops discovery for the given type and resolves once with no data. load creates the
 * ZeroConf instance, so it must run before either method.
 */
package fr.dalvovio.zeroconf;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

@CapacitorPlugin(name = "ZeroConf")
public class ZeroConfPlugin extends Plugin {

    private ZeroConf implementation;

    @Override
    public void load() {
        implementation = new ZeroConf(this.getContext());
    }

    // Appel JavaScript : ZeroConf.watch({ type: "_http._tcp" })
    // Rappel JavaScript : watch(result =>  { ... })
    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    public void watch(PluginCall call) {
        String type = call.getString("type");

        // Keep-alive lets this single call be resolved repeatedly instead of ending after its
        // first result.
        call.setKeepAlive(true);

        implementation.watch(type, new ZeroConfEventCallback() {
            @Override
            public void add(String name, String address, Integer port) {
                JSObject ret = new JSObject();
                ret.put("type", "add");
                JSObject entry = new JSObject();
                entry.put("name", name);
                entry.put("address", address);
                entry.put("port", port);
                ret.put("entry", entry);

                // Set again before each resolve so the call stays open for later events.
                call.setKeepAlive(true);
                call.resolve(ret);
            }

            @Override
            public void remove(String name) {
                JSObject ret = new JSObject();
                ret.put("type", "remove");
                JSObject entry = new JSObject();
                entry.put("name", name);
                ret.put("entry", entry);

                call.setKeepAlive(true);
                call.resolve(ret);
            }

            @Override
            public void debug(String message) {
                JSObject ret = new JSObject();
                ret.put("type", "debug");
                ret.put("message", message);

                call.setKeepAlive(true);
                call.resolve(ret);
            }
        });

        // An initial debug event confirms to JavaScript that the watch request was handled.
        JSObject ret = new JSObject();
        ret.put("type", "debug");
        ret.put("message", "watch started");

        call.setKeepAlive(true);
        call.resolve(ret);
    }

    @PluginMethod
    public void unwatch(PluginCall call) {
        // A type with no active watch still resolves successfully.
        String type = call.getString("type");
        implementation.unwatch(type);
        call.resolve();
    }
}
