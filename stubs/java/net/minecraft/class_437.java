// Stand-in for Minecraft's Screen (intermediary class_437); not the real class. Clicks and
// releases go to the children in order until one takes them.
package net.minecraft;

import java.nio.file.Path;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public abstract class class_437 implements class_4068, class_364 {
    protected final class_2561 field_22785;
    public int field_22789;
    public int field_22790;
    protected class_310 field_22787;
    protected class_327 field_22793;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        children.clear();
        drawables.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    protected <T extends class_364 & class_4068 & class_6379> T method_37063(T child) {
        drawables.add(child);
        children.add(child);
        return child;
    }

    protected <T extends class_364 & class_6379> T method_25429(T child) {
        children.add(child);
        return child;
    }

    /** Stand-in only: the live list behind Fabric's Screens.getButtons. */
    public List<class_339> buttons() {
        return new AbstractList<>() {
            @Override
            public class_339 get(int index) {
                return widgets().get(index);
            }

            @Override
            public int size() {
                return widgets().size();
            }

            @Override
            public void add(int index, class_339 widget) {
                method_37063(widget);
            }

            private List<class_339> widgets() {
                return children.stream().filter(class_339.class::isInstance).map(class_339.class::cast).toList();
            }
        };
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        for (class_4068 drawable : drawables) {
            drawable.method_25394(context, mouseX, mouseY, delta);
        }
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // The child that takes the click is not focused or marked as dragging here, unlike
        // Minecraft.
        return children.stream().anyMatch(child -> child.method_25402(mouseX, mouseY, button));
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return children.stream().anyMatch(child -> child.method_25406(mouseX, mouseY, button));
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Only Escape is handled here, and it closes the screen without checking shouldCloseOnEsc;
        // Minecraft also moves focus with keys such as Tab.
        if (keyCode == 256) {
            method_25419();
            return true;
        }
        return false;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_29638(List<Path> paths) {
    }
}
