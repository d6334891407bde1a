package com.misatra.configswitch.client.gui.widget;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.jetbrains.annotations.Nullable;

/**
 * Generic scrollable list widget base class.
 *
 * <p>Extends the MC {@link net.minecraft.class_4265}
 * for automatic row rendering, scrollbar, and narration.
 * It sets:
 * <ul>
 *   <li>{@link #method_25322()} – row width (widget width minus 32, or 38 when the scrollbar is shown)</li>
 *   <li>{@link #method_25329()} – scrollbar X coordinate (right edge minus 6)</li>
 * </ul>
 *
 * @param <E> row entry type, must extend
 *            {@link net.minecraft.class_4265.class_4266}
 */
@Environment(EnvType.CLIENT)
public abstract class ScrollableListWidget<E extends net.minecraft.class_4265.class_4266<E>>
        extends net.minecraft.class_4265<E> {

    /** Optional row click callback (consumes the click when set). */
    private Consumer<E> onRowClick = null;

    public ScrollableListWidget(net.minecraft.class_310 client,
                                int width, int height, int y, int rowHeight) {
        super(client, width, height, y, rowHeight);

        this.field_22744 = false;
    }

    /**
     * Set the row click callback.
     *
     * @param onRowClick click callback (row entry); pass {@code null} to clear
     */
    public void setOnRowClick(Consumer<E> onRowClick) {
        this.onRowClick = onRowClick;
    }

    @Override
    public int method_25322() {
        // For a width of 200 this gives 168, or 162 when method_57717 returns true.
        return field_22758 - (this.method_57717() ? 38 : 32);
    }


    @Override
    protected int method_25329() {
        return method_55442() - 6;
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Update the scrollbar dragging state on left click
        if (button == 0) {
            // This runs before the row callback, so every left click reaches it even when the
            // callback consumes the click.
            this.method_25318(mouseX, mouseY, button);
        }

        // Dispatch row click callback (consumes when onRowClick is set)
        if (button == 0 && this.method_25405(mouseX, mouseY)) {
            E entry = this.method_25308(mouseX, mouseY);
            // A click with no row under it, or with no callback set, falls through to the base
            // handling.
            if (entry != null && this.onRowClick != null) {
                this.onRowClick.accept(entry);
                return true;
            }
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    @Nullable
    public net.minecraft.class_364 method_25399() {
        return super.method_25336();
    }
}
