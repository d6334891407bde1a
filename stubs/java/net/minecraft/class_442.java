// Stand-in for Minecraft's TitleScreen (intermediary class_442); not the real class. It holds the
// Singleplayer, Multiplayer and 20x20 Language buttons at the vanilla positions; they do nothing.
package net.minecraft;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43473());
    }

    @Override
    protected void method_25426() {
        int y = field_22790 / 4 + 48;
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.singleplayer"), button -> {})
                .method_46434(field_22789 / 2 - 100, y, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("menu.multiplayer"), button -> {})
                .method_46434(field_22789 / 2 - 100, y + 24, 200, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("options.language"), button -> {})
                .method_46434(field_22789 / 2 - 124, y + 72 + 12, 20, 20).method_46431());
    }
}
