/*
 * Checks what the mod's client start-up leaves in the one game TestGame starts for the whole run.
 * It looks for a registered open key binding, a config file service that takes a push, a Config
 * Switch button on the title screen, two ways to open the config screen, and one data generator
 * pack. Each screen test sets a fresh title screen on CLIENT, drives it through run with launcher
 * commands, and reads CLIENT.field_1755 to see which screen is open. The game and the service are
 * shared, so what one test leaves behind, such as a busy service, can reach the next.
 */
package com.misatra.configswitch.client;

import static com.misatra.configswitch.TestGame.CLIENT;
import static com.misatra.configswitch.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misatra.configswitch.client.gui.ConfigScreen;
import com.misatra.configswitch.core.ConfigFileServices;
import com.misatra.configswitch.core.SyncOutcome;
import com.misatra.configswitch.core.SyncReport;
import com.misatra.configswitch.core.SyncRequest;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_442;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

class ClientEntrypointsTest {

    /**
     * Matches the visible label text exactly and takes the first such widget; orElseThrow fails
     * the test with NoSuchElementException when the screen has no such button.
     */
    private static class_339 button(class_437 screen, String label) {
        return Screens.getButtons(screen).stream()
                .filter(widget -> widget.method_25369().getString().equals(label)).findFirst().orElseThrow();
    }

    @Test
    void startRegistersTheServiceAndTheKeyBinding() throws Exception {
        assertTrue(KeyBindingHelper.registered().stream()
                .anyMatch(binding -> binding.method_1431().equals("key.configswitch.open")));
        CompletableFuture<SyncReport> report = new CompletableFuture<>();
        // An empty request has nothing to copy, so the report comes back SKIPPED; push returning
        // true shows the service was idle and accepted it.
        assertTrue(ConfigFileServices.push(new SyncRequest(List.of(), report::complete)));
        assertEquals(SyncOutcome.SKIPPED, report.get(5, TimeUnit.SECONDS).outcome());
        // The report can arrive before the service takes requests again, so this pause keeps the
        // next test's request from being refused.
        Thread.sleep(100);
    }

    @Test
    void titleScreenButtonStandsAboveLanguageAndOpensTheScreen() throws Exception {
        class_442 title = new class_442();
        CLIENT.method_1507(title);
        class_339 language = button(title, "Language...");
        class_339 icon = button(title, "Config Switch");
        assertEquals(language.method_46426(), icon.method_46426());
        assertEquals(language.method_46427() - 24, icon.method_46427());
        run("press Config Switch");
        assertInstanceOf(ConfigScreen.class, CLIENT.field_1755);
        run("press Done");
        assertSame(title, CLIENT.field_1755);
    }

    @Test
    void titleScreenButtonFallsBackToTheBottomLeft() {
        // With method_25426 left empty, this title screen adds no widgets of its own, so there is
        // no Language button to line up with. The Config Switch button is still found below, in
        // its fallback spot.
        class_442 noLanguage = new class_442() {
            @Override
            protected void method_25426() {
            }
        };
        CLIENT.method_1507(noLanguage);
        class_339 icon = button(noLanguage, "Config Switch");
        assertEquals(4, icon.method_46426());
        assertEquals(240 - 20 - 4, icon.method_46427());
    }

    /** The key binding and the Mod Menu factory open the screen over the open one, its parent. */
    @ParameterizedTest
    @ValueSource(strings = {"key key.configswitch.open", "modmenu"})
    void opensTheScreenOverTheOpenOne(String command) throws Exception {
        class_442 title = new class_442();
        CLIENT.method_1507(title);
        run(command);
        assertInstanceOf(ConfigScreen.class, CLIENT.field_1755);
        // Esc returns to the title screen that was open when the command ran, so both ways pass
        // the current screen as the parent.
        run("esc");
        assertSame(title, CLIENT.field_1755);
    }

    @Test
    void dataGeneratorCreatesItsPack() {
        List<DataGeneratorEntrypoint> generators = FabricLoader.getInstance()
                .getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class);
        FabricDataGenerator generator = new FabricDataGenerator();
        generators.forEach(entrypoint -> entrypoint.onInitializeDataGenerator(generator));
        // Every fabric-datagen entrypoint FabricLoader lists runs on the same generator, and
        // together they create exactly one pack.
        assertEquals(1, generator.packs().size());
    }
}
