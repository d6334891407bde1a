package com.misatra.configswitch.client.gui.widget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * The ≡ quick-open button drawn at the bottom-left of a Screen.
 *
 * <p>Visual states are provided by sprite triplets
 * ({@code cs_button.png}, {@code cs_button_highlighted.png},
 * {@code cs_button_disabled.png}) living at
 * {@code assets/configswitch/textures/gui/sprites/}.
 *
 * <p>Input dispatch, narration and the click sound come from the vanilla
 * button base class; only the widget rendering is overridden so the
 * button draws its own sprite.
 */
@Environment(EnvType.CLIENT)
public class ConfigIconButton extends net.minecraft.class_4185 {

    /** Standard button size (pixels) — matches vanilla's small square buttons. */
    public static final int SIZE = 20;

    /** Margin between the button edge and the screen edge. */
    public static final int MARGIN = 4;

    /** Default vertical pitch between stacked button rows (button size + 4 px). */
    public static final int DEFAULT_ROW_STEP = SIZE + 4;

    private static final String LABEL_KEY = "configswitch.button.open";

    private static final String TEXTURE_DIR = "textures/gui/sprites/";
    private static final String TEXTURE_NAME = "cs_button";

    /**
     * One size value sets both width and height, so the button is always square.
     */
    public ConfigIconButton(int x, int y, int size, Runnable onPress) {
        super(
            x, y, size, size,
            net.minecraft.class_2561.method_43471(LABEL_KEY),
            btn -> onPress.run(),
            net.minecraft.class_4185.field_40754
        );
        this.method_47400(net.minecraft.class_7919.method_47407(
            net.minecraft.class_2561.method_43471(LABEL_KEY)
        ));
    }

    /**
     * Returns the next anchor Y position for a new row stacked above the first row.
     * Uses the anchor Y as the bottom row baseline and steps upward by {@code rowStep}.
     * Pure helper; no dependency on Minecraft classes.
     */
    public static int aboveY(int anchorY, int rowStep) {
        // The result is not clamped, so an anchor smaller than the step gives a negative Y.
        return anchorY - rowStep;
    }

    // Distance between two row Y positions; falls back to DEFAULT_ROW_STEP when not positive.
    public static int rowStep(int upperRowY, int lowerRowY) {
        int step = lowerRowY - upperRowY;
        // Rows that are equal or out of order give a step of zero or less, so the default of 24 is
        // used. For example, 176 and 200 give 24, and 200 and 200 give 24 too.
        return step > 0 ? step : DEFAULT_ROW_STEP;
    }

    /**
     * Returns the Y top-edge position for the bottom-left button given a
     * screen height. Pure formula, no Minecraft dependency — does not touch the GUI system.
     */
    public static int bottomLeftY(int screenHeight) {
        // For a screen height of 240 this gives 240 - 20 - 4 = 216, which leaves a 4 px gap below
        // the button.
        return screenHeight - SIZE - MARGIN;
    }

    /**
     * Picks the texture resource name for the current hover / disable state.
     * Pure string mapping, no Minecraft dependency.
     */
    static String texturePath(boolean active, boolean hovered) {
        String suffix;
        // Disabled is checked first, so an inactive button under the mouse still gets the disabled
        // sprite.
        if (!active) {
            suffix = "_disabled";
        } else if (hovered) {
            suffix = "_highlighted";
        } else {
            suffix = "";
        }
        // For example, active and not hovered gives "textures/gui/sprites/cs_button.png".
        return TEXTURE_DIR + TEXTURE_NAME + suffix + ".png";
    }

    @Override
    protected void method_48579(net.minecraft.class_332 guiGraphics, int mouseX, int mouseY, float delta) {
        // The path is resolved under the "configswitch" namespace, which matches the asset folder
        // named in the class comment.
        net.minecraft.class_2960 path = net.minecraft.class_2960.method_60655(
            "configswitch",
            texturePath(this.field_22763, this.method_25405(mouseX, mouseY))
        );
        guiGraphics.method_25290(path, this.method_46426(), this.method_46427(),
            0.0F, 0.0F, this.method_25368(), this.method_25364(),
            this.method_25368(), this.method_25364());
    }
}
