/*
 * Wraps Android's NsdManager DNS-SD discovery so that at most one discovery listener runs per
 * service type, tracked in a map keyed by that type. watch replaces any listener already running
 * for the type. Each service it finds is resolved and handed to the callback as name, host address
 * and port. Lost services are reported by name only, and every listener event is also sent to
 * callback.debug. unwatch stops and forgets the listener for a type, and does nothing if none is
 * registered.
 */
package fr.dalvovio.zeroconf;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

import java.util.HashMap;
import java.util.Map;

public class ZeroConf {

    NsdManager manager;
    /**
     * Holds one discovery listener per service type; watch and unwatch keep it in step with the
     * discoveries NsdManager is running.
     */
    Map<String, NsdManager.DiscoveryListener> map = new HashMap<>();

    public ZeroConf(Context context) {
        manager = (NsdManager) context.getSystemService(Context.NSD_SERVICE);
    }

    /**
     * An unknown or already removed type is ignored, so calling this twice for the same type has
     * no effect.
     */
    public void unwatch(String serviceType) {
        NsdManager.DiscoveryListener listener = map.get(serviceType);
        if (listener != null) {
            manager.stopServiceDiscovery(listener);
            map.remove(serviceType);
        }
    }

    public void watch(String serviceType, ZeroConfEventCallback callback) {
        // Stopping the previous listener first avoids two discoveries for the same type, where the
        // map would keep only the newer listener and lose track of the older one.
        unwatch(serviceType);
        NsdManager.DiscoveryListener listener = new NsdManager.DiscoveryListener() {
            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                // NsdManager has dropped this listener, so unwatch must not stop it.
                map.values().remove(this);
                callback.debug("onStartDiscoveryFailed");
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                callback.debug("onStopDiscoveryFailed");
            }

            @Override
            public void onDiscoveryStarted(String serviceType) {
                callback.debug("onDiscoveryStarted");
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                callback.debug("onDiscoveryStopped");
            }

            @Override
            public void onServiceFound(NsdServiceInfo service) {
                callback.debug("onServiceFound " + service.getServiceName());

                // A new resolve listener is built for each found service, since NsdManager refuses
                // a ResolveListener that is already in use.
                NsdManager.ResolveListener resolveListener = new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo resolvedService, int errorCode) {
                        callback.debug("onResolveFailed " + resolvedService.getServiceName());
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo resolvedService) {
                        callback.debug("onServiceResolved " + resolvedService.getServiceName());
                        // Only resolved services reach add, so each entry has an address and port;
                        // a failed resolve produces just a debug message.
                        callback.add(
                                resolvedService.getServiceName(),
                                resolvedService.getHost().getHostAddress(),
                                resolvedService.getPort()
                        );
                    }
                };
                manager.resolveService(service, resolveListener);
            }

            @Override
            public void onServiceLost(NsdServiceInfo service) {
                callback.debug("onServiceLost " + service.getServiceName());
                // Removal is by service name alone, the same name passed to add when the service
                // was resolved.
                callback.remove(service.getServiceName());
            }
        };
        // Stored before discoverServices so that a start-failure callback can find this listener
        // and remove it.
        map.put(serviceType, listener);
        manager.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener);
    }
}
