/*
 * Gives the client two ways to open the editor. A small button goes in the top-right corner of the
 * pause, title and options screens. A key opens the editor during gameplay. The button passes the
 * screen it sits on as the editor's parent, so closing the editor can go back there; the key opens
 * it with no parent.
 */
package com.evdalor.biomecontrolengine.client;

import com.evdalor.biomecontrolengine.BiomeControlEngineMod;
import com.evdalor.biomecontrolengine.client.gui.BceMenuButton;
import com.evdalor.biomecontrolengine.client.gui.BiomeControlEngineScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = BiomeControlEngineMod.MODID, value = Dist.CLIENT)
public class ClientEventHandler {

    private static final int BUTTON_WIDTH = 22;
    private static final int BUTTON_HEIGHT = 22;
    private static final int MARGIN = 6;

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        Screen screen = event.getScreen();
        if (!(screen instanceof PauseScreen) && !(screen instanceof TitleScreen) && !(screen instanceof OptionsScreen)) {
            return;
        }

        // Right-aligned from the screen width: on a 320-wide screen the left edge is 320 - 22 - 6
        // = 292, leaving a 6-pixel gap on the right and at the top.
        int x = screen.width - BUTTON_WIDTH - MARGIN;
        int y = MARGIN;

        event.addListener(new BceMenuButton(x, y, BUTTON_WIDTH, BUTTON_HEIGHT, () -> {
            Minecraft.getInstance().setScreen(new BiomeControlEngineScreen(screen));
        }));
    }

    // Клавиша открытия редактора работает только когда на экране нет иного GUI.
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The loop drains every queued press in this tick, so presses made while another screen is
        // open are discarded rather than opening the editor later.
        while (ClientSetup.KEY_OPEN_EDITOR.consumeClick()) {
            if (mc.screen == null) {
                mc.setScreen(new BiomeControlEngineScreen(null));
            }
        }
    }
}
