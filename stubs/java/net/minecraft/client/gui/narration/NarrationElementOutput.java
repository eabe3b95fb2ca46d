/* Stand-in for Minecraft's narration output (not Mojang code): nothing is narrated here. */
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
