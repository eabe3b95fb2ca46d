/* Stand-in for Minecraft's TitleScreen (not Mojang code): the title screen, with nothing on it of its own. */
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.empty());
    }
}
