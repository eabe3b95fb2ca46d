package com.evdalor.biomecontrolengine.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/** Drives the open screen as a player would: clicks, drags and reading what one frame shows. */
final class ScreenDriver {
    private ScreenDriver() {
    }

    static Screen screen() {
        return Minecraft.getInstance().screen;
    }

    static void click(double x, double y) {
        // A press and a release at the same point, with button 0.
        screen().mouseClicked(x, y, 0);
        screen().mouseReleased(x, y, 0);
    }

    static void drag(double fromX, double fromY, double toX, double toY) {
        screen().mouseClicked(fromX, fromY, 0);
        // The whole move arrives as one drag event with the full delta, so clamping must handle a
        // single large jump.
        screen().mouseDragged(toX, toY, 0, toX - fromX, toY - fromY);
        screen().mouseReleased(toX, toY, 0);
    }

    static <T> List<T> widgets(Class<T> type) {
        return screen().children().stream().filter(type::isInstance).map(type::cast).toList();
    }

    static Button button(String label) {
        return widgets(Button.class).stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    static void press(AbstractWidget widget) {
        // The +1 keeps the point inside the widget's top-left corner.
        click(widget.getX() + 1, widget.getY() + 1);
    }

    static void type(String text) {
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
    }

    /** Clicks a slider at the given fraction of its track. */
    static void slide(AbstractSliderButton slider, double fraction) {
        // The track runs from x + 4 to x + width - 4. On a 200-wide slider, a fraction of 0.5
        // clicks at x + 100.
        click(slider.getX() + 4 + fraction * (slider.getWidth() - 8), slider.getY() + 5);
    }

    static List<AbstractSliderButton> sliders() {
        return widgets(AbstractSliderButton.class);
    }

    /** Clicks row i of the biome browser. */
    static void clickRow(int i) {
        AbstractSelectionList<?> list = widgets(AbstractSelectionList.class).get(0);
        // The offsets put the click inside the row rather than on its edge.
        click(list.getX() + 10, list.getRowTop(i) + 5);
    }

    /** The distinct lines of text one frame draws, in drawing order. */
    static List<String> shownText() {
        // distinct() drops repeats, so a text drawn twice in one frame reads once.
        return Minecraft.getInstance().render(0, 0).texts().stream().distinct().toList();
    }

    /** Whether one frame shows the text, reading wrapped lines as one. */
    static boolean shows(String text) {
        return String.join(" ", shownText()).contains(text);
    }

    /** The rows of the biome browser as drawn: folder labels and biome ids. */
    static List<String> rows() {
        // Folder labels start with an arrow. Biome ids contain ':' but no space, which excludes
        // lines like "Min Y: no limit".
        return shownText().stream().filter(t -> t.startsWith("▶") || t.startsWith("▼") || t.contains(":") && !t.contains(" ")).toList();
    }
}
