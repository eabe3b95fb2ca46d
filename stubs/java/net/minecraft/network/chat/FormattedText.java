/* Stand-in for Minecraft's FormattedText (not Mojang code): text that can be shown. */
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();
}
