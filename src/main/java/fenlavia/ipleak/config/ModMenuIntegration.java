package fenlavia.ipleak.config;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import fenlavia.ipleak.gui.ConfigScreen;

/**
 * Registers the settings screen with Mod Menu; each open builds a new ConfigScreen from the parent
 * screen.
 */
public class ModMenuIntegration implements ModMenuApi {
    //region ModMenuApi Implementation
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // Return a factory that creates the configuration screen
        return ConfigScreen::new;
    }
    //endregion
}
