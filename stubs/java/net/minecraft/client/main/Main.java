// Stand-in for the game's launcher (net.minecraft.client.main.Main); not the real game. It builds
// the loader and client, runs every client entrypoint, opens the title screen, then reads one
// command a line from standard input and ticks the client after each (see README).
package net.minecraft.client.main;

import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_442;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int gameDirArg = Arrays.asList(args).indexOf("--gameDir");
        class_310 client = start(Path.of(gameDirArg >= 0 ? args[gameDirArg + 1] : "."));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) {
                run(client, line.trim());
            }
            // The client ticks once after each input line, blank lines included, not 20 times a
            // second as the game does.
            client.method_1574();
        }
        System.exit(0);
    }

    /** Builds the loader and client, runs the client entrypoints and opens the title screen. */
    public static class_310 start(Path gameDir) throws IOException {
        FabricLoader loader = FabricLoader.launch(gameDir);
        class_310 client = new class_310();
        // Only client entrypoints run here, while Fabric on a real client runs the main
        // entrypoints first.
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        client.method_1507(new class_442());
        client.method_1574();
        return client;
    }

    /** Runs one typed command (without the tick that follows it). */
    public static void run(class_310 client, String line) throws InterruptedException {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "show" -> show(screen);
            case "press" -> press(screen, rest);
            case "click" -> {
                String[] xy = rest.split(" +");
                click(screen, Double.parseDouble(xy[0]), Double.parseDouble(xy[1]));
            }
            case "key" -> KeyBindingHelper.registered().stream().filter(key -> key.method_1431().equals(rest))
                    .findFirst().ifPresentOrElse(class_304::press, () -> System.out.println("no key binding " + rest));
            case "drop" -> screen.method_29638(Arrays.stream(rest.split(" +")).map(Path::of).toList());
            case "wait" -> {
                // Twenty ticks 50 ms apart stand in for about one second of game time.
                for (int i = 0; i < 20; i++) {
                    Thread.sleep(50);
                    client.method_1574();
                }
            }
            case "esc" -> screen.method_25404(256, 0, 0);
            // Each modmenu entrypoint's screen opens in turn, with the screen open at that moment
            // as its parent, so the last one stays shown; Mod Menu opens a config screen only when
            // its entry is chosen.
            case "modmenu" -> FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).forEach(api ->
                    client.method_1507(api.getModConfigScreenFactory().create(client.field_1755)));
            case "datagen" -> {
                for (DataGeneratorEntrypoint entrypoint : FabricLoader.getInstance()
                        .getEntrypoints("fabric-datagen", DataGeneratorEntrypoint.class)) {
                    FabricDataGenerator generator = new FabricDataGenerator();
                    entrypoint.onInitializeDataGenerator(generator);
                    System.out.println(entrypoint.getClass().getName() + " created " + generator.packs().size() + " pack(s)");
                }
            }
            default -> System.out.println("unknown command: " + line);
        }
    }

    private static List<class_332.Drawn> render(class_437 screen) {
        class_332 context = new class_332();
        screen.method_25394(context, -1, -1, 0);
        return context.drawn();
    }

    private static void show(class_437 screen) {
        if (screen == null) {
            System.out.println("no screen");
            return;
        }
        System.out.println("screen " + screen.getClass().getName());
        for (class_339 widget : screen.buttons()) {
            System.out.printf("  widget '%s' at %d,%d size %dx%d%s%n", widget.method_25369().getString(),
                    widget.method_46426(), widget.method_46427(), widget.method_25368(), widget.method_25364(),
                    widget.field_22764 ? "" : " hidden");
        }
        for (class_332.Drawn drawn : render(screen)) {
            System.out.printf("  %s '%s' at %d,%d size %dx%d%n", drawn.text() ? "text" : "texture", drawn.value(),
                    drawn.x(), drawn.y(), drawn.width(), drawn.height());
        }
    }

    private static void press(class_437 screen, String label) {
        List<class_332.Drawn> drawn = render(screen);
        for (int i = drawn.size() - 1; i >= 0; i--) {
            class_332.Drawn text = drawn.get(i);
            if (text.text() && text.value().equals(label)) {
                click(screen, text.x() + text.width() / 2.0, text.y() + text.height() / 2.0);
                return;
            }
        }
        for (class_339 widget : screen.buttons().reversed()) {
            if (widget.field_22764 && widget.method_25369().getString().equals(label)) {
                click(screen, widget.method_46426() + widget.method_25368() / 2.0,
                        widget.method_46427() + widget.method_25364() / 2.0);
                return;
            }
        }
        System.out.println("nothing labelled '" + label + "'");
    }

    private static void click(class_437 screen, double x, double y) {
        screen.method_25402(x, y, 0);
        screen.method_25406(x, y, 0);
    }
}
