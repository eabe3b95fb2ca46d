/* Stand-in for Minecraft's font (not Mojang code): every character advances a fixed width. */
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int ADVANCE = 6;

    public int width(String text) {
        return text.length() * ADVANCE;
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    /** Wraps at spaces so each line fits maxWidth; a word longer than a line is cut. */
    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / ADVANCE);
        List<FormattedCharSequence> lines = new ArrayList<>();
        String line = "";
        for (String word : text.getString().split(" ")) {
            String joined = line.isEmpty() ? word : line + " " + word;
            if (joined.length() <= perLine) {
                line = joined;
                continue;
            }
            if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
            for (line = word; line.length() > perLine; line = line.substring(perLine)) {
                lines.add(new FormattedCharSequence(line.substring(0, perLine)));
            }
        }
        if (!line.isEmpty()) lines.add(new FormattedCharSequence(line));
        return lines;
    }
}
