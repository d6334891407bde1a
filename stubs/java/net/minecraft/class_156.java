// Stand-in for Minecraft's Util (intermediary class_156); not the real class. Opening a folder
// prints the path that would be opened.
package net.minecraft;

import java.io.File;

public final class class_156 {
    private static final class_158 OPERATING_SYSTEM = new class_158();

    private class_156() {
    }

    public static class_158 method_668() {
        return OPERATING_SYSTEM;
    }

    public static class class_158 {
        public void method_672(File file) {
            System.out.println("open " + file.getAbsolutePath());
        }
    }
}
