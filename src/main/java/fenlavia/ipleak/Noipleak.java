/*
 * Fabric mod entry point that exposes a shared SLF4J logger named "ipleak"; its initialization
 * hook does nothing but log one startup line.
 */
package fenlavia.ipleak;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Noipleak implements ModInitializer {
    //region Fields & Logging
    public static final Logger LOGGER = LoggerFactory.getLogger("ipleak");
    //endregion

    //region ModInitializer Implementation
    @Override
    public void onInitialize() {
        LOGGER.info("NoLeakIP initialized");
    }
    //endregion
}
