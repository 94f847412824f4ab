package net.fabricmc.loader.api;

import java.nio.file.Path;

/**
 * Stand-in for Fabric Loader: the game dir is the working directory, or the one that the system
 * property {@code fabric.gameDir} names; the config dir is its {@code config} folder.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("fabric.gameDir", "")).toAbsolutePath().resolve("config");
    }
}
