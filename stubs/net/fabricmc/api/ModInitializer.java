package net.fabricmc.api;

/** Stand-in for Fabric Loader's main entry point type; the stand-in game calls it. */
public interface ModInitializer {
    void onInitialize();
}
