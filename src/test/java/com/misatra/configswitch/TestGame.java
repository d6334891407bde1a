package com.misatra.configswitch;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.client.main.Main;

/**
 * The game as the launcher starts it, once for the whole test run, with its own game dir and user
 * home (which holds the shared repo).
 */
public final class TestGame {
    public static final Path GAME_DIR;
    public static final Path REPO;
    public static final class_310 CLIENT;

    static {
        try {
            Path root = Files.createTempDirectory("configswitch-test");
            System.setProperty("user.home", root.resolve("home").toString());
            GAME_DIR = root.resolve("game");
            REPO = root.resolve("home").resolve(".configswitch");
            CLIENT = Main.start(GAME_DIR);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TestGame() {
    }

    /** Types the launcher commands, the client ticking after each. */
    public static void run(String... commands) throws InterruptedException {
        for (String command : commands) {
            Main.run(CLIENT, command);
            CLIENT.method_1574();
        }
    }

    /** The texts the current screen draws. */
    public static List<String> texts() {
        class_332 context = new class_332();
        CLIENT.field_1755.method_25394(context, -1, -1, 0);
        return context.drawn().stream().filter(class_332.Drawn::text).map(class_332.Drawn::value).toList();
    }
}
