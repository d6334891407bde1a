// Stand-in for Minecraft's TextRenderer (intermediary class_327); not the real class. Every
// character is 6 pixels wide.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.length() * 6;
    }
}
