// Stand-in for Fabric Loader's FabricLoader; not the real class. The mods are every
// fabric.mod.json on the class path, the one inside each jar in game dir/mods (metadata only) and
// the built-in minecraft 1.21.1; entrypoints come from the class path mods.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoader {
    private static FabricLoader instance;

    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();
    private final List<JsonObject> classPathEntrypoints = new ArrayList<>();

    private record Metadata(String getId, String getName, Version getVersion) implements ModMetadata {}

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath();
    }

    /**
     * Returns null until launch has run, while Fabric Loader gives mods an instance that is
     * already set up.
     */
    public static FabricLoader getInstance() {
        return instance;
    }

    /** Stand-in only: what the real loader does at launch, for the given game dir. */
    public static FabricLoader launch(Path gameDir) throws IOException {
        FabricLoader loader = new FabricLoader(gameDir);
        Files.createDirectories(loader.getConfigDir());
        loader.add(new Metadata("minecraft", "Minecraft", () -> "1.21.1"));
        for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                loader.add(json);
                if (json.has("entrypoints")) {
                    loader.classPathEntrypoints.add(json.getAsJsonObject("entrypoints"));
                }
            }
        }
        Path modsDir = loader.gameDir.resolve("mods");
        if (Files.isDirectory(modsDir)) {
            try (Stream<Path> files = Files.list(modsDir)) {
                for (Path jar : files.filter(file -> file.toString().endsWith(".jar")).sorted().toList()) {
                    try (ZipFile zip = new ZipFile(jar.toFile())) {
                        var entry = zip.getEntry("fabric.mod.json");
                        if (entry != null) {
                            try (Reader reader = new InputStreamReader(zip.getInputStream(entry), StandardCharsets.UTF_8)) {
                                loader.add(JsonParser.parseReader(reader).getAsJsonObject());
                            }
                        }
                    }
                }
            }
        }
        instance = loader;
        return loader;
    }

    private void add(JsonObject json) {
        String id = json.get("id").getAsString();
        String name = json.has("name") ? json.get("name").getAsString() : id;
        String version = json.has("version") ? json.get("version").getAsString() : "";
        add(new Metadata(id, name, () -> version));
    }

    /**
     * Duplicate ids are kept here, and getModContainer returns the first of them; Fabric Loader
     * stops the launch on a duplicate id.
     */
    private void add(ModMetadata metadata) {
        mods.add(() -> metadata);
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(mods);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject declared : classPathEntrypoints) {
            if (!declared.has(key)) {
                continue;
            }
            for (JsonElement element : declared.getAsJsonArray(key)) {
                String className = element.isJsonObject()
                        ? element.getAsJsonObject().get("value").getAsString() : element.getAsString();
                try {
                    // Each call builds new instances through the no-argument constructor and
                    // ignores any adapter or member reference. Fabric Loader goes through language
                    // adapters and keeps one instance per entry.
                    entrypoints.add(type.cast(Class.forName(className).getConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, e);
                }
            }
        }
        return entrypoints;
    }
}
