/*
 * Receives discovery results: an add per resolved service, a remove per lost name, and a debug per
 * event.
 */
package fr.dalvovio.zeroconf;

public interface ZeroConfEventCallback {
    void add(String name, String address, Integer port);

    void remove(String name);

    void debug(String message);
}
