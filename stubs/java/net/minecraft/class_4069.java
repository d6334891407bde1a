// Stand-in for Minecraft's ParentElement (intermediary class_4069); not the real class.
package net.minecraft;

import java.util.List;

public interface class_4069 extends class_364 {
    List<? extends class_364> method_25396();

    class_364 method_25399();
}
