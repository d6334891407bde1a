// Stand-in for Minecraft's Tooltip (intermediary class_7919); not the real class. Tooltips are not shown.
package net.minecraft;

public final class class_7919 {
    private class_7919() {
    }

    public static class_7919 method_47407(class_2561 content) {
        return new class_7919();
    }
}
