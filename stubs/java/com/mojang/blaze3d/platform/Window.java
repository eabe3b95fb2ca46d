/* Stand-in for Minecraft's game window (not Mojang code): there is no native window here. */
package com.mojang.blaze3d.platform;

public class Window {
    /** The GLFW window handle; 0 means no native window. */
    public long getWindow() {
        return 0L;
    }

    public int getGuiScaledWidth() {
        // Fixed size here; Minecraft's follows the window and GUI scale.
        return 640;
    }

    public int getGuiScaledHeight() {
        return 360;
    }
}
