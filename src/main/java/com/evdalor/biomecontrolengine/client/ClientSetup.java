/*
 * Holds the client-only registration helpers that the mod constructor calls. The editor key,
 * defaulting to F4, is registered through the mod event bus. The mod list's config button is
 * pointed at the editor screen, with the calling screen passed as its parent.
 */
package com.evdalor.biomecontrolengine.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.evdalor.biomecontrolengine.client.gui.BiomeControlEngineScreen;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

import org.lwjgl.glfw.GLFW;

public class ClientSetup {

    public static final KeyMapping KEY_OPEN_EDITOR = new KeyMapping(
            "key.biomecontrolengine.open_editor",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_F4,
            "key.categories.biomecontrolengine"
    );

    public static void registerConfigScreen(ModContainer modContainer) {
        modContainer.registerExtensionPoint(IConfigScreenFactory.class,
                (container, parent) -> new BiomeControlEngineScreen(parent));
    }

    public static void registerKeyMappings(IEventBus modEventBus) {
        // The key only appears in the controls menu once it has been registered through this
        // event; creating the static field alone is not enough.
        modEventBus.addListener(RegisterKeyMappingsEvent.class, event -> {
            event.register(KEY_OPEN_EDITOR);
        });
    }
}
