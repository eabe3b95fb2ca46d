package com.evdalor.biomecontrolengine.client.gui;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/**
 * The small button that ClientEventHandler puts on the title, pause and options screens; pressing it
 * runs the given action, which opens the editor.
 */
public class BceMenuButton extends Button {

    /**
     * The label uses the same translation key as the editor's title. The press handler ignores the
     * button and only runs onPress.
     */
    public BceMenuButton(int x, int y, int width, int height, Runnable onPress) {
        super(x, y, width, height, Component.translatable("biomecontrolengine.screen.title"), button -> onPress.run());
    }
}
