/* Stand-in for Minecraft's PauseScreen (not Mojang code): the pause menu, with nothing on it of its own. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    public PauseScreen() {
        super(Component.empty());
    }
}
