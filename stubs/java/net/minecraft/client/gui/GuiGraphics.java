/*
 * Stand-in for Minecraft's GuiGraphics (not Mojang code and not a renderer): draws fills, textures
 * and text onto an image. Text is drawn as one block per character and also kept as a list of the
 * strings drawn, in order, so what a screen shows can be read back.
 */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final BufferedImage image;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphics(int width, int height) {
        this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> texts() {
        return texts;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        g.dispose();
    }

    /**
     * dropShadow is ignored here; Minecraft draws a darker copy one pixel down and right.
     */
    public int drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        texts.add(text);
        // A colour with no alpha is drawn opaque.
        int argb = (color >>> 24) == 0 ? color | 0xFF000000 : color;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != ' ') {
                fill(x + i * Font.ADVANCE, y + 1, x + i * Font.ADVANCE + Font.ADVANCE - 1, y + 8, argb);
            }
        }
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, color, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean dropShadow) {
        return drawString(font, text.text(), x, y, color, dropShadow);
    }

    /** Draws the texture region (u, v, uWidth, vHeight) scaled into (x, y, width, height). */
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {
        Graphics2D g = image.createGraphics();
        g.drawImage(texture(texture), x, y, x + width, y + height,
                (int) u, (int) v, (int) u + uWidth, (int) v + vHeight, null);
        g.dispose();
    }

    public void blit(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height, u, v, width, height, textureWidth, textureHeight);
    }

    private static BufferedImage texture(ResourceLocation location) {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        try (InputStream in = GuiGraphics.class.getClassLoader().getResourceAsStream(path)) {
            // Minecraft draws a missing-texture pattern instead of throwing.
            if (in == null) throw new IllegalStateException("Missing texture: " + location);
            return ImageIO.read(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
