/* Stand-in for Minecraft's KeyMapping (not Mojang code): counts presses of its key until consumed. */
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    private static final List<KeyMapping> REGISTERED = new CopyOnWriteArrayList<>();

    private final int keyCode;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        // Name, type and category are ignored here; Minecraft keeps them.
        this.keyCode = keyCode;
    }

    /** Only mappings registered through RegisterKeyMappingsEvent hear key presses. */
    public static void register(KeyMapping mapping) {
        REGISTERED.add(mapping);
    }

    /** The host's part: a key press. */
    public static void press(int keyCode) {
        for (KeyMapping mapping : REGISTERED) {
            if (mapping.keyCode == keyCode) mapping.clickCount++;
        }
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }
}
