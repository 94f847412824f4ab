/*
 * Mod entry point: at initialization it only logs one line through a shared SLF4J logger named by
 * the mod id.
 */
package chatfilter;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Chatfilter implements ModInitializer {
    public static final String MOD_ID = "chatfilter";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        LOGGER.info("Chatfilter initialized");
    }
}
