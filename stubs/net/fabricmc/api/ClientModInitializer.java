package net.fabricmc.api;

/** Stand-in for Fabric Loader's client entry point type; the stand-in game calls it. */
public interface ClientModInitializer {
    void onInitializeClient();
}
