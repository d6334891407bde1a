/*
 * Registers a Mod Menu entry point on the client only, so the mod's settings open in ConfigScreen.
 */
package com.misatra.configswitch.client.integration;

import com.misatra.configswitch.client.gui.ConfigScreen;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference is the factory, so ConfigScreen needs a constructor taking the
        // parent screen Mod Menu passes in.
        return ConfigScreen::new;
    }

}
