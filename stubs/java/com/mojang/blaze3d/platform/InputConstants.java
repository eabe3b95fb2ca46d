/* Stand-in for Minecraft's InputConstants (not Mojang code): the kind of input a key mapping reads. */
package com.mojang.blaze3d.platform;

/**
 * Only KEYSYM here; Minecraft also has SCANCODE and MOUSE.
 */
public final class InputConstants {
    public enum Type {
        KEYSYM
    }
}
