/* Stand-in for Minecraft's OptionsScreen (not Mojang code): the options menu, with nothing on it of its own. */
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    public OptionsScreen() {
        super(Component.empty());
    }
}
