// Stand-in for Minecraft's MutableText (intermediary class_5250); not the real class. Translatable
// text resolves through the assets/<mod id>/lang/en_us.json of every loaded mod, %s filled in.
package net.minecraft;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public final class class_5250 implements class_2561 {
    private static Map<String, String> translations;

    private final String content;
    private final Object[] args;
    private final boolean translatable;

    class_5250(String content, Object[] args, boolean translatable) {
        this.content = content;
        this.args = args;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        if (!translatable) {
            return content;
        }
        // Unlike Minecraft, the pattern goes through String.format, so any Java format specifier
        // works, not only %s and %1$s.
        String pattern = translations().getOrDefault(content, content);
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = args[i] instanceof class_2561 text ? text.getString() : String.valueOf(args[i]);
        }
        try {
            return String.format(Locale.ROOT, pattern, values);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }

    /**
     * The map is loaded once and kept; unlike Minecraft, nothing reloads it on a resource reload,
     * and a key in a later file replaces the same key from an earlier one.
     */
    private static synchronized Map<String, String> translations() {
        if (translations == null) {
            translations = new HashMap<>();
            ClassLoader loader = class_5250.class.getClassLoader();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                try {
                    for (URL url : Collections.list(loader.getResources(
                            "assets/" + mod.getMetadata().getId() + "/lang/en_us.json"))) {
                        try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                            translations.putAll(new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}));
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return translations;
    }
}
