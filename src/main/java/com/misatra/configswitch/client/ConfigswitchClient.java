package com.misatra.configswitch.client;

import com.misatra.configswitch.client.gui.ConfigScreen;
import com.misatra.configswitch.client.gui.widget.ConfigIconButton;
import com.misatra.configswitch.config.ModConfig;
import com.misatra.configswitch.core.ConfigFileServices;
import com.misatra.configswitch.manager.ConfigHandler;
import com.misatra.configswitch.util.Log;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_442;

/**
 * Mod loader entrypoint class (Fabric client-side)
 */
@Environment(EnvType.CLIENT)
public class ConfigswitchClient implements ClientModInitializer {
    /**
     * vanilla title screen button translation keys
     */
    private static final String LANGUAGE_BUTTON_KEY = "options.language";
    private static final String SINGLEPLAYER_BUTTON_KEY = "menu.singleplayer";
    private static final String MULTIPLAYER_BUTTON_KEY = "menu.multiplayer";
    /** keybinding for opening config menu from any GUI */
    private static class_304 openConfigScreen;

    @Override
    public void onInitializeClient() {
        // Registered before the keybinding and screen hooks, so the handler exists before either
        // path can open a ConfigScreen.
        ConfigFileServices.register(new ConfigHandler(ModConfig.settings().maxBackupCount()));
        // The returned binding is kept so the tick handler below can poll it.
        openConfigScreen = KeyBindingHelper.registerKeyBinding(new class_304("key.configswitch.open",
                class_3675.class_307.field_1668, -1, "category.configswitch"));
        // AFTER_INIT fires for every screen and on every re-init, so the filtering happens inside
        // addTitleScreenButton.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) ->
                addTitleScreenButton(client, screen));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Looping rather than checking once lets several pending triggers in one tick each
            // open the screen; the screen open at that moment is handed to ConfigScreen.
            while (openConfigScreen.method_1436()) {
                client.method_1507(new ConfigScreen(client.field_1755));
            }
        });
    }

    /**
     * Adds the config button to the title screen, anchored above the
     * language button.
     * <p>
     * If the language button is not found, it falls back to the fixed
     * bottom-left position.
     *
     * @param client game client
     * @param screen the current screen
     */
    private static void addTitleScreenButton(class_310 client, class_437 screen) {
        // Only the title screen gets the button; every other screen passes through untouched.
        if (!(screen instanceof class_442)) return;
        class_339 language = findButton(screen, LANGUAGE_BUTTON_KEY);
        int x, y;
        if (language == null) {
            Log.warn("Language button not found on the title screen, "
                    + "falling back to the bottom left corner");
            // Fixed 4 px inset from the left edge when there is no anchor.
            x = ConfigIconButton.MARGIN;
            y = ConfigIconButton.bottomLeftY(screen.field_22790);
        } else {
            x = language.method_46426();
            // One row step above the language button, keeping the vanilla spacing.
            y = ConfigIconButton.aboveY(language.method_46427(),
                    titleScreenRowStep(screen));
        }
        Screens.getButtons(screen).add(new ConfigIconButton(x, y, ConfigIconButton.SIZE,
                () -> client.method_1507(new ConfigScreen(screen))));
    }

    /**
     * Measures the vertical spacing between the singleplayer and
     * multiplayer buttons on the title screen.
     * <p>
     * This is done by sampling the actual buttons (like addTitleScreenButton)
     * rather than hardcoding the value.
     * Falls back to a default step of 24 when either button is missing.
     */
    private static int titleScreenRowStep(class_437 screen) {
        class_339 singleplayer = findButton(screen, SINGLEPLAYER_BUTTON_KEY);
        class_339 multiplayer = findButton(screen, MULTIPLAYER_BUTTON_KEY);
        // The step is derived from both y positions, so one alone is not enough.
        if (singleplayer == null || multiplayer == null) {
            Log.warn("Singleplayer/multiplayer rows not found on the title screen, "
                    + "using default row step {}", ConfigIconButton.DEFAULT_ROW_STEP);
            return ConfigIconButton.DEFAULT_ROW_STEP;
        }
        int step = ConfigIconButton.rowStep(singleplayer.method_46427(),
                multiplayer.method_46427());
        Log.debug("Title screen row step: {}", step);
        return step;
    }

    /**
     * Locates a vanilla title screen button by its translation key.
     *
     * Matches on the rendered label rather than the widget's concrete
     * class.
     * Returns null when no such button exists on the screen.
     */
    private static class_339 findButton(class_437 screen, String translationKey) {
        // Compared against the translated label, so a match depends on the active language. The
        // first widget with that text wins.
        String label = class_2561.method_43471(translationKey).getString();
        for (class_339 widget : Screens.getButtons(screen)) {
            if (label.equals(widget.method_25369().getString())) return widget;
        }
        return null;
    }
}
