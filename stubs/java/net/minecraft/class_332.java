// Stand-in for Minecraft's DrawContext (intermediary class_332); not the real class. Nothing is
// rendered: text and textures are recorded with their positions, fills are dropped.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /** Stand-in only: one drawn text or texture. */
    public record Drawn(boolean text, String value, int x, int y, int width, int height) {}

    private final List<Drawn> drawn = new ArrayList<>();

    /** Stand-in only: what was drawn, in drawing order. */
    public List<Drawn> drawn() {
        return drawn;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        String value = text.getString();
        method_27535(textRenderer, text, centerX - textRenderer.method_1727(value) / 2, y, color);
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        String value = text.getString();
        int width = textRenderer.method_1727(value);
        drawn.add(new Drawn(true, value, x, y, width, textRenderer.field_2000));
        return x + width;
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
        drawn.add(new Drawn(false, texture.toString(), x, y, width, height));
    }
}
