// Stand-in for Minecraft's KeyBinding (intermediary class_304); not the real class.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
    }

    public String method_1431() {
        return translationKey;
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    /** Stand-in only: the user pressed the bound key once. */
    public void press() {
        timesPressed++;
    }
}
