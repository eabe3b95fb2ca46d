/* Stand-in for Minecraft's FormattedCharSequence (not Mojang code): one laid-out line of text. */
package net.minecraft.util;

public record FormattedCharSequence(String text) {
}
