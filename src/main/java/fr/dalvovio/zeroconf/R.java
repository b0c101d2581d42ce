package fr.dalvovio.zeroconf;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    private R() {}
}
