// Stand-in for Minecraft's EntryListWidget (intermediary class_350); not the real class. It does
// not scroll: row i is drawn at the list's top + 4 + i * itemHeight, and that is where
// method_25308 finds it.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class class_350<E extends class_350.class_351<E>> extends class_339 implements class_4069 {
    protected boolean field_22744 = true;
    protected final int field_22741;
    private final List<E> entries = new ArrayList<>();

    public class_350(class_310 client, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, class_2561.method_43473());
        this.field_22741 = itemHeight;
    }

    @Override
    public final List<E> method_25396() {
        return entries;
    }

    /**
     * Nothing is ever selected here, so this is always null, where Minecraft returns the selected
     * entry.
     */
    public E method_25336() {
        return null;
    }

    protected void method_25314(Collection<E> newEntries) {
        entries.clear();
        entries.addAll(newEntries);
    }

    public int method_25322() {
        return 220;
    }

    public int method_25342() {
        return method_46426() + field_22758 / 2 - method_25322() / 2 + 2;
    }

    protected int method_25337(int index) {
        return method_46427() + 4 + index * field_22741;
    }

    protected int method_25329() {
        return method_25342() + method_25322() + 6;
    }

    protected boolean method_57717() {
        return false;
    }

    protected void method_25318(double mouseX, double mouseY, int button) {
    }

    protected final E method_25308(double x, double y) {
        int half = method_25322() / 2;
        int center = method_46426() + field_22758 / 2;
        int offset = (int) Math.floor(y - method_46427()) - 4;
        int index = offset / field_22741;
        return x >= center - half && x <= center + half && offset >= 0 && index < entries.size()
                ? entries.get(index) : null;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        E hovered = method_25405(mouseX, mouseY) ? method_25308(mouseX, mouseY) : null;
        for (int i = 0; i < entries.size() && method_25337(i) < method_46427() + field_22759; i++) {
            E entry = entries.get(i);
            entry.method_25343(context, i, method_25337(i), method_25342(), method_25322(), field_22741 - 4,
                    mouseX, mouseY, entry == hovered, delta);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }

    public abstract static class class_351<E extends class_351<E>> implements class_364 {
        public abstract void method_25343(class_332 context, int index, int y, int x, int entryWidth,
                int entryHeight, int mouseX, int mouseY, boolean hovered, float tickDelta);
    }
}
