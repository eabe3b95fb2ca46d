/*
 * Stand-in for Minecraft's list widget (not Mojang code): rows laid out from the list's top at
 * itemHeight each, drawn while they fit, and a click sent to the row under the mouse.
 */
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.empty());
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public List<E> children() {
        return children;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2 + 2;
    }

    /**
     * Unlike Minecraft, the row top adds no scroll amount, header height or top padding.
     */
    public int getRowTop(int index) {
        return getY() + index * itemHeight;
    }

    protected int getScrollbarPosition() {
        return getX() + width / 2 + 124;
    }

    /**
     * There is no scrolling: rows past height / itemHeight are neither drawn nor clickable. For
     * example, a height of 100 with an itemHeight of 24 shows at most 4 rows.
     */
    private int rowsShown() {
        return Math.min(children.size(), height / itemHeight);
    }

    private E entryAt(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) return null;
        int index = (int) ((mouseY - getY()) / itemHeight);
        return index < rowsShown() ? children.get(index) : null;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        E entry = entryAt(mouseX, mouseY);
        return entry != null && entry.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        E hovered = entryAt(mouseX, mouseY);
        for (int i = 0; i < rowsShown(); i++) {
            E entry = children.get(i);
            entry.render(graphics, i, getRowTop(i), getRowLeft(), getRowWidth(), itemHeight - 4,
                    mouseX, mouseY, entry == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);
    }
}
