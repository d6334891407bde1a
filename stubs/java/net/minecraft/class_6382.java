// Stand-in for Minecraft's NarrationMessageBuilder (intermediary class_6382); not the real class.
package net.minecraft;

public interface class_6382 {
}
