/*
 * Runs a client screen for editing per-biome generation settings. The left side is a movable,
 * resizable browser window with a search box and a biome list grouped into folders. The right side
 * is a panel with a title image, a counter, a status line and four sliders for the selected biome:
 * size, rarity, minimum Y and maximum Y. Clicking a biome row calls selectBiome, which rebuilds
 * the sliders from the stored entry. Each slider change goes through an on*Changed handler that
 * writes to BiomeConfigManager and then refreshes the counter and the list. The browser's bounds
 * live in BrowserWindowState; they are clamped to the screen in init and while dragging, and saved
 * when the mouse is released.
 */
package com.evdalor.biomecontrolengine.client.gui;

import com.evdalor.biomecontrolengine.BiomeControlEngineMod;
import com.evdalor.biomecontrolengine.config.BiomeCategoryManager;
import com.evdalor.biomecontrolengine.config.BiomeConfigManager;
import com.evdalor.biomecontrolengine.config.BiomeEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.lwjgl.glfw.GLFW;

/**
 * Shown on top of a parent screen; onClose hands control back to that parent.
 */
public class BiomeControlEngineScreen extends Screen {

    private final Screen parent;

    private EditBox searchBox;
    private BiomeList biomeList;

    private MultiplierSlider sizeSlider;
    private MultiplierSlider raritySlider;
    private HeightSlider minYSlider;
    private HeightSlider maxYSlider;

    /**
     * Null means nothing is selected. The slider handlers return early on null, and the reset
     * button stays inactive.
     */
    private String selectedBiomeId;
    /**
     * True when the selected biome's folder is FOLDER_UNRESOLVED. In that case no sliders exist
     * and the panel lists the reasons instead.
     */
    private boolean selectedUnresolved;

    private Button resetSelectedButton;

    /**
     * Rewritten after every save, selection or reset, and drawn word-wrapped under the counter.
     */
    private Component statusMessage = Component.empty();
    private Component counterMessage = Component.empty();

    /**
     * Holds the keys of the folders whose biome rows are hidden. Because it lives on the screen
     * instance, it survives re-inits such as window resizes.
     */
    private final Set<String> collapsedFolders = new HashSet<>();
    /**
     * Makes sure every folder starts collapsed only on the first init, so later re-inits keep the
     * user's toggles.
     */
    private boolean collapsedFoldersInitialized = false;

    /**
     * Height of the drag strip at the top of the browser window; the search box sits 2 px below
     * it.
     */
    private static final int BROWSER_HEADER_HEIGHT = 10;
    /**
     * Side length of the square resize grip in the browser's bottom-right corner.
     */
    private static final int BROWSER_RESIZE_HANDLE = 8;
    /**
     * Lower bounds applied to the browser size both when clamping to the screen and during resize
     * drags.
     */
    private static final int BROWSER_MIN_WIDTH = 140;
    private static final int BROWSER_MIN_HEIGHT = 90;

    /**
     * Created once in init, then kept across re-inits so the window stays where the user put it.
     */
    private BrowserWindowState browserState;
    private boolean draggingBrowser;
    private boolean resizingBrowser;
    /**
     * Offset from the window's top-left corner to the cursor at press time. It keeps the window
     * from jumping to the cursor while being dragged.
     */
    private double dragGrabOffsetX;
    private double dragGrabOffsetY;
    /**
     * Snapshot of the cursor and window size taken at the start of a resize, so each drag event
     * measures from these fixed values.
     */
    private int resizeStartMouseX;
    private int resizeStartMouseY;
    private int resizeStartWidth;
    private int resizeStartHeight;

    // Cursor handles. -1L is "not yet created"; each handle is created lazily and cached for the
    // entire JVM lifetime so we don't allocate a fresh handle every time the user moves over
    // the header.
    private static long handCursor = -1L;
    private static long resizeCursor = -1L;
    /**
     * Cached so GLFW is only called when the wanted cursor actually changes, not on every frame.
     */
    private int currentCursorState; // 0 = arrow, 1 = hand, 2 = resize

    /**
     * The min Y slider spans -80 to 320. Any position at or below -64 reads as "no limit" and is
     * sent as null.
     */
    private static final int MIN_Y_SLIDER_FLOOR = -80;
    private static final int MIN_Y_SLIDER_CEIL = 320;
    private static final int MIN_Y_UNLIMITED_AT_OR_BELOW = -64;

    /**
     * The max Y slider spans -64 to 336. Any position at or above 256 reads as "no limit" and is
     * sent as null.
     */
    private static final int MAX_Y_SLIDER_FLOOR = -64;
    private static final int MAX_Y_SLIDER_CEIL = 336;
    private static final int MAX_Y_UNLIMITED_AT_OR_ABOVE = 256;

    private static final ResourceLocation TITLE_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(BiomeControlEngineMod.MODID, "textures/gui/title.png");
    private static final ResourceLocation WARNING_ICON_TEXTURE =
            ResourceLocation.fromNamespaceAndPath(BiomeControlEngineMod.MODID, "textures/gui/warning_icon.png");
    /**
     * Pixel size of the title texture. It is used to keep the drawn aspect ratio, and
     * TITLE_MAX_HEIGHT caps the drawn height at 34.
     */
    private static final int TITLE_TEX_WIDTH = 2048;
    private static final int TITLE_TEX_HEIGHT = 140;
    private static final int TITLE_MAX_HEIGHT = 34;

    /**
     * Vertical layout constants for the right panel: the top margin, the spacing between slider
     * rows, the extra gap between the multiplier group and the height group, and the height
     * reserved at the bottom for the buttons.
     */
    private static final int HEADER_TOP = 6;
    private static final int ROW_STEP = 28;
    private static final int GROUP_GAP = 10;
    private static final int BOTTOM_BAR_HEIGHT = 26;

    public BiomeControlEngineScreen(Screen parent) {
        super(Component.translatable("biomecontrolengine.screen.title"));
        this.parent = parent;
    }

    /**
     * The right panel starts a third of the way across, plus 24. For example, a 480-wide screen
     * gives 184.
     */
    private int rightX() {
        return this.width / 3 + 24;
    }

    private int panelWidth() {
        // The width left to the right of the panel start, minus a 12 px margin, but never below
        // 80. On a 480-wide screen this is 480 - 184 - 12 = 284.
        return Math.max(80, this.width - rightX() - 12);
    }

    private int titleImageHeight() {
        // The widest image allowed by the 34 px height cap is 34 × 2048/140 ≈ 497. With a panel of
        // 284 the draw width is 284, giving a height of 284 × 140 / 2048 = 19.
        int maxWidthByHeight = (int) (TITLE_MAX_HEIGHT * (TITLE_TEX_WIDTH / (double) TITLE_TEX_HEIGHT));
        int drawWidth = Math.min(panelWidth(), maxWidthByHeight);
        return Math.max(1, (drawWidth * TITLE_TEX_HEIGHT) / TITLE_TEX_WIDTH);
    }

    private int titleImageWidth() {
        // Derived back from the rounded height so the width matches it. A height of 19 gives 19 ×
        // 2048 / 140 = 277.
        return titleImageHeight() * TITLE_TEX_WIDTH / TITLE_TEX_HEIGHT;
    }

    private int subtitleY() {
        // Each row below is stacked on the previous one. With an image height of 19: subtitle 31,
        // counter 43, status 55, content top 71.
        return HEADER_TOP + titleImageHeight() + 6;
    }

    private int counterY() {
        return subtitleY() + 12;
    }

    private int statusY() {
        return counterY() + 12;
    }

    private int contentTop() {
        return statusY() + 16;
    }

    private int sizeRowY() {
        return contentTop();
    }

    private int rarityRowY() {
        return sizeRowY() + ROW_STEP;
    }

    private int minYRowY() {
        // Continuing that example: size row 71, rarity row 99, then min Y at 137 (after the 10 px
        // group gap), max Y at 165, and the hover hint at 203.
        return rarityRowY() + ROW_STEP + GROUP_GAP;
    }

    private int maxYRowY() {
        return minYRowY() + ROW_STEP;
    }

    private int hoverHintY() {
        return maxYRowY() + ROW_STEP + 10;
    }

    private int bottomBarY() {
        return this.height - BOTTOM_BAR_HEIGHT;
    }

    /**
     * Runs on first open and again on every resize, after the base screen has dropped all widgets.
     * The browser state must exist before layoutBrowserWidgets, and refreshList needs the fresh
     * list. The slider fields are nulled because their widgets are gone; rebuildSliders recreates
     * them on the next selection.
     */
    @Override
    protected void init() {
        int rightX = rightX();

        if (this.browserState == null) {
            // By default the browser fills the left third less 16 px and reaches 6 px above the
            // bottom button bar. loadOrDefault may replace these values with saved ones.
            int defaultWidth = Math.max(BROWSER_MIN_WIDTH, rightX - 16);
            int defaultHeight = Math.max(BROWSER_MIN_HEIGHT, bottomBarY() - 6);
            this.browserState = BrowserWindowState.loadOrDefault(0, 0, defaultWidth, defaultHeight);
        }
        clampBrowserToScreen();
        layoutBrowserWidgets();

        if (!collapsedFoldersInitialized) {
            collapsedFoldersInitialized = true;
            collapsedFolders.addAll(BiomeCategoryManager.orderedFolders());
        }

        refreshList();
        refreshCounter();

        this.sizeSlider = null;
        this.raritySlider = null;
        this.minYSlider = null;
        this.maxYSlider = null;

        int bottomBarY = bottomBarY();
        int doneWidth = 100;
        int doneX = this.width - doneWidth - 10;
        int resetGap = 10;
        // Example on a 480-wide screen: Done sits at 370. The space for the reset buttons is 370 -
        // 10 - 184 = 176, so each is min(100, 166/2) = 83 wide, and Reset All spans 277 to 360.
        int availableForReset = Math.max(60, doneX - resetGap - rightX);
        int resetBtnWidth = Math.max(40, Math.min(100, (availableForReset - resetGap) / 2));

        this.resetSelectedButton = Button.builder(
                        Component.translatable("biomecontrolengine.screen.reset"),
                        b -> resetSelected())
                .bounds(rightX, bottomBarY, resetBtnWidth, 20)
                .tooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.reset")))
                .build();
        addRenderableWidget(this.resetSelectedButton);
        // Called after the button is built so that a selection kept across a re-init re-enables
        // it.
        updateResetButtonState();

        addRenderableWidget(Button.builder(
                        Component.translatable("biomecontrolengine.screen.reset_all"),
                        b -> resetAll())
                .bounds(rightX + resetBtnWidth + resetGap, bottomBarY, resetBtnWidth, 20)
                .tooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.reset_all")))
                .build());

        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(doneX, bottomBarY, doneWidth, 20).build());
    }

    private int browserSearchY() {
        return browserState.y + BROWSER_HEADER_HEIGHT + 2;
    }

    private int browserListTop() {
        // The list starts below the 18 px search box plus a 4 px gap.
        return browserSearchY() + 18 + 4;
    }

    /**
     * The search box is kept and only moved, so the typed filter survives. The list is recreated
     * with the new size every time, which leaves it empty, so callers must run refreshList
     * afterwards.
     */
    private void layoutBrowserWidgets() {
        int x = browserState.x;
        int y = browserState.y;
        int width = browserState.width;
        int searchY = browserSearchY();
        int listTop = browserListTop();
        // The list ends 2 px above the window's bottom edge. The height is never below 20, and the
        // inner width keeps 8 px of padding on each side but never drops below 40.
        int listBottom = y + browserState.height - 2;
        int listHeight = Math.max(20, listBottom - listTop);
        int innerWidth = Math.max(40, width - 16);

        if (searchBox == null) {
            searchBox = new EditBox(this.font, x + 8, searchY, innerWidth, 18,
                    Component.translatable("biomecontrolengine.screen.search"));
            searchBox.setHint(Component.translatable("biomecontrolengine.screen.search"));
            searchBox.setResponder(s -> refreshList());
            addRenderableWidget(searchBox);
        } else {
            searchBox.setX(x + 8);
            searchBox.setY(searchY);
            searchBox.setWidth(innerWidth);
            // Screen.init clears every widget, so after a re-init the kept box is added again.
            if (!children().contains(searchBox)) addRenderableWidget(searchBox);
        }

        if (biomeList != null) {
            // The old list is removed before a new one is added, so only one list widget is ever
            // registered.
            removeWidget(biomeList);
        }
        biomeList = new BiomeList(this.minecraft, innerWidth, listHeight, listTop, 20);
        biomeList.setX(x + 8);
        biomeList.setY(listTop);
        addRenderableWidget(biomeList);
    }

    /**
     * Used while dragging. It only moves the existing widgets, so rows, scroll position and size
     * stay untouched.
     */
    private void repositionBrowserWidgets() {
        int x = browserState.x;
        int searchY = browserSearchY();
        int listTop = browserListTop();

        if (searchBox != null) {
            searchBox.setX(x + 8);
            searchBox.setY(searchY);
        }
        if (biomeList != null) {
            biomeList.setX(x + 8);
            biomeList.setY(listTop);
        }
    }

    /**
     * Size is clamped before position, so the position limits use the final size. Example: on a
     * 300-wide screen a 400-wide window shrinks to 292, and an x of 50 is pulled back to 8.
     */
    private void clampBrowserToScreen() {
        BrowserWindowState s = browserState;
        s.width = clampInt(s.width, BROWSER_MIN_WIDTH, Math.max(BROWSER_MIN_WIDTH, this.width - 8));
        s.height = clampInt(s.height, BROWSER_MIN_HEIGHT, Math.max(BROWSER_MIN_HEIGHT, this.height - 8));
        s.x = clampInt(s.x, 0, Math.max(0, this.width - s.width));
        s.y = clampInt(s.y, 0, Math.max(0, this.height - s.height));
    }

    private static int clampInt(int value, int min, int max) {
        // Returns min when the range is inverted, so the lower bound wins.
        if (max < min) return min;
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Half-open bounds across the full window width and the top BROWSER_HEADER_HEIGHT rows. A null
     * state never counts as a hit.
     */
    private boolean isInBrowserHeader(double mouseX, double mouseY) {
        BrowserWindowState s = browserState;
        return s != null
                && mouseX >= s.x && mouseX < s.x + s.width
                && mouseY >= s.y && mouseY < s.y + BROWSER_HEADER_HEIGHT;
    }

    /**
     * Matches the 8 × 8 square in the window's bottom-right corner.
     */
    private boolean isInBrowserResizeHandle(double mouseX, double mouseY) {
        BrowserWindowState s = browserState;
        if (s == null) return false;
        int hx = s.x + s.width - BROWSER_RESIZE_HANDLE;
        int hy = s.y + s.height - BROWSER_RESIZE_HANDLE;
        return mouseX >= hx && mouseX < s.x + s.width
                && mouseY >= hy && mouseY < s.y + s.height;
    }

    /**
     * Only the left button starts a gesture. The grip is tested before the header, and both
     * consume the click so it never reaches the list or other widgets underneath.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (button == 0 && browserState != null) {
            if (isInBrowserResizeHandle(mouseX, mouseY)) {
                this.resizingBrowser = true;
                this.resizeStartMouseX = (int) mouseX;
                this.resizeStartMouseY = (int) mouseY;
                this.resizeStartWidth = browserState.width;
                this.resizeStartHeight = browserState.height;
                return true;
            }
            if (isInBrowserHeader(mouseX, mouseY)) {
                this.draggingBrowser = true;
                this.dragGrabOffsetX = mouseX - browserState.x;
                this.dragGrabOffsetY = mouseY - browserState.y;
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // The new size is the press-time size plus the total cursor travel, so rounding never
        // accumulates. The upper limit is the space right of and below the window's corner, so
        // resizing can't push it off screen. The list is rebuilt and refilled on every event.
        if (resizingBrowser) {
            int newWidth = resizeStartWidth + (int) Math.round(mouseX - resizeStartMouseX);
            int newHeight = resizeStartHeight + (int) Math.round(mouseY - resizeStartMouseY);
            browserState.width = clampInt(newWidth, BROWSER_MIN_WIDTH,
                    Math.max(BROWSER_MIN_WIDTH, this.width - browserState.x));
            browserState.height = clampInt(newHeight, BROWSER_MIN_HEIGHT,
                    Math.max(BROWSER_MIN_HEIGHT, this.height - browserState.y));
            layoutBrowserWidgets();
            refreshList();
            return true;
        }
        if (draggingBrowser) {
            // Subtracting the grab offset keeps the same point of the header under the cursor. The
            // window is clamped so it stays fully on screen.
            int newX = (int) Math.round(mouseX - dragGrabOffsetX);
            int newY = (int) Math.round(mouseY - dragGrabOffsetY);
            browserState.x = clampInt(newX, 0, Math.max(0, this.width - browserState.width));
            browserState.y = clampInt(newY, 0, Math.max(0, this.height - browserState.height));
            repositionBrowserWidgets();
            return true;
        }
        return super.mouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // The layout is persisted once, at the end of the gesture, rather than on every drag
        // event. The release is consumed.
        if (draggingBrowser || resizingBrowser) {
            draggingBrowser = false;
            resizingBrowser = false;
            if (browserState != null) {
                browserState.save();
            }
            return true;
        }
        return super.mouseReleased(mouseX, mouseY, button);
    }

    // Hand = grabbable surface we own (header) OR a clickable button. Sliders keep the arrow.
    private boolean isOverButton(double mouseX, double mouseY) {
        // Only active, visible Button children count, so sliders and list rows don't trigger the
        // hand cursor.
        for (GuiEventListener child : this.children()) {
            if (child instanceof Button b && b.visible && b.active && b.isMouseOver(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for active, visible sliders under the cursor; render uses this to draw the "?" marker.
     */
    private boolean isOverHelpTarget(double mouseX, double mouseY) {
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractSliderButton s && s.visible && s.active && s.isMouseOver(mouseX, mouseY)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Priority order is resize grip, then header or button, then arrow. An active gesture keeps
     * its cursor even after the pointer leaves the area.
     */
    private void updateCursor(double mouseX, double mouseY) {
        int wanted;
        if (resizingBrowser || isInBrowserResizeHandle(mouseX, mouseY)) {
            wanted = 2;
        } else if (draggingBrowser || isInBrowserHeader(mouseX, mouseY) || isOverButton(mouseX, mouseY)) {
            wanted = 1;
        } else {
            wanted = 0;
        }
        if (wanted == currentCursorState) return;
        currentCursorState = wanted;
        applyCursor(wanted);
    }

    /**
     * A handle of 0 is passed to glfwSetCursor to restore the default arrow. Any failure is
     * swallowed so a cursor problem can't break rendering.
     */
    private void applyCursor(int state) {
        try {
            long window = this.minecraft.getWindow().getWindow();
            long cursor = 0L;
            if (state == 1) {
                cursor = getOrCreateHandCursor();
            } else if (state == 2) {
                cursor = getOrCreateResizeCursor();
            }
            GLFW.glfwSetCursor(window, cursor);
        } catch (Throwable ignored) {
        }
    }

    /**
     * A failed creation is cached as 0, so it is not retried and that state shows the default
     * arrow.
     */
    private static long getOrCreateHandCursor() {
        if (handCursor == -1L) {
            try {
                handCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_POINTING_HAND_CURSOR);
            } catch (Throwable t) {
                handCursor = 0L;
            }
        }
        return handCursor;
    }

    private static long getOrCreateResizeCursor() {
        if (resizeCursor == -1L) {
            try {
                resizeCursor = GLFW.glfwCreateStandardCursor(GLFW.GLFW_RESIZE_NWSE_CURSOR);
            } catch (Throwable t) {
                resizeCursor = 0L;
            }
        }
        return resizeCursor;
    }

    private void resetCursor() {
        // Skips the GLFW call when the arrow is already shown.
        if (currentCursorState == 0) return;
        currentCursorState = 0;
        applyCursor(0);
    }

    /**
     * A resolved selection gets its sliders rebuilt at default values. An unresolved selection has
     * no sliders to refresh.
     */
    private void resetAll() {
        BiomeConfigManager.resetAll();
        if (selectedBiomeId != null && !selectedUnresolved) {
            rebuildSliders(BiomeEntry.defaults(selectedBiomeId));
        }
        statusMessage = Component.translatable("biomecontrolengine.screen.reset_all_done");
        refreshCounter();
        refreshList();
    }

    /**
     * Filters by case-insensitive substring of the id and groups entries by folder in the order
     * they are found. Folder order follows orderedFolders, then any other keys in first-seen
     * order. Folders with no matching entries are skipped, so a search hides them entirely.
     */
    private void refreshList() {
        if (biomeList == null) return;
        String filter = searchBox == null ? "" : searchBox.getValue().trim().toLowerCase();
        boolean filtering = !filter.isEmpty();

        Map<String, List<BiomeEntry>> byFolder = new LinkedHashMap<>();
        for (var e : BiomeConfigManager.getAllEntries()) {
            if (filtering && !e.id().toLowerCase().contains(filter)) continue;
            String folderKey = BiomeCategoryManager.folderOf(e.id());
            byFolder.computeIfAbsent(folderKey, k -> new ArrayList<>()).add(e);
        }

        List<String> folderKeys = new ArrayList<>(BiomeCategoryManager.orderedFolders());
        for (String key : byFolder.keySet()) {
            if (!folderKeys.contains(key)) folderKeys.add(key);
        }

        List<BiomeList.Row> rows = new ArrayList<>();
        for (String folderKey : folderKeys) {
            var inFolder = byFolder.get(folderKey);
            if (inFolder == null || inFolder.isEmpty()) continue;
            // Customized entries come first, then ids in natural order. For entries b
            // (customized), c and a, the order is b, a, c.
            inFolder.sort((a, b) -> {
                boolean aCustom = isCustomized(a);
                boolean bCustom = isCustomized(b);
                if (aCustom != bCustom) return aCustom ? -1 : 1;
                return a.id().compareTo(b.id());
            });
            // Counts are taken after filtering, so during a search a label such as "(1/3)"
            // describes only the matches.
            int customizedInFolder = 0;
            for (var e : inFolder) if (isCustomized(e)) customizedInFolder++;
            rows.add(biomeList.new FolderRow(folderKey, customizedInFolder, inFolder.size()));
            // Collapsing is ignored while filtering, so every matching biome is visible. The
            // folder row itself is always added.
            if (!filtering && collapsedFolders.contains(folderKey)) continue;
            for (var e : inFolder) {
                rows.add(biomeList.new BiomeRow(e));
            }
        }
        biomeList.setRows(rows);
    }

    private void toggleFolder(String folderKey) {
        // remove returns false when the key was absent, in which case it is added; this toggles
        // the folder.
        if (!collapsedFolders.remove(folderKey)) {
            collapsedFolders.add(folderKey);
        }
        refreshList();
    }

    /**
     * Any value off the defaults counts as customized: size or rarity not exactly 1.0f, the
     * priority flag set, or either height bound set.
     */
    private static boolean isCustomized(BiomeEntry e) {
        return e.size() != 1.0f
                || e.rarity() != 1.0f
                || e.priority()
                || e.minY() != null
                || e.maxY() != null;
    }

    private void refreshCounter() {
        int total = BiomeConfigManager.getTotalCount();
        int customized = BiomeConfigManager.getCustomizedCount();
        counterMessage = Component.translatable("biomecontrolengine.screen.counter", customized, total);
    }

    /**
     * Unresolved status is decided by the folder the id maps to. Only resolved biomes read their
     * stored entry and get sliders. The status line shows the raw id.
     */
    private void selectBiome(String id) {
        this.selectedBiomeId = id;
        selectedUnresolved = BiomeCategoryManager.FOLDER_UNRESOLVED.equals(BiomeCategoryManager.folderOf(id));
        if (selectedUnresolved) {
            clearSliderWidgets();
        } else {
            BiomeEntry entry = BiomeConfigManager.get(id);
            rebuildSliders(entry);
        }
        updateResetButtonState();
        statusMessage = Component.literal(id);
    }

    private void clearSliderWidgets() {
        if (sizeSlider != null) removeWidget(sizeSlider);
        if (raritySlider != null) removeWidget(raritySlider);
        if (minYSlider != null) removeWidget(minYSlider);
        if (maxYSlider != null) removeWidget(maxYSlider);
        sizeSlider = null;
        raritySlider = null;
        minYSlider = null;
        maxYSlider = null;
    }

    private void updateResetButtonState() {
        if (resetSelectedButton != null) {
            // Active only when a resolved biome is selected.
            resetSelectedButton.active = selectedBiomeId != null && !selectedUnresolved;
        }
    }

    /**
     * Old sliders are removed first so no duplicates pile up. A null min Y starts at the -80 floor
     * and a null max Y at the 336 ceiling; both positions read as "no limit".
     */
    private void rebuildSliders(BiomeEntry entry) {
        int rightX = rightX();

        clearSliderWidgets();

        int sliderWidth = panelWidth();

        sizeSlider = new MultiplierSlider(rightX, sizeRowY(), sliderWidth, 20,
                "biomecontrolengine.screen.size_slider", entry.size(), this::onSizeChanged);
        sizeSlider.setTooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.size")));
        raritySlider = new MultiplierSlider(rightX, rarityRowY(), sliderWidth, 20,
                "biomecontrolengine.screen.rarity_slider", entry.rarity(), this::onRarityChanged);
        raritySlider.setTooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.rarity")));

        addRenderableWidget(sizeSlider);
        addRenderableWidget(raritySlider);

        minYSlider = new HeightSlider(rightX, minYRowY(), sliderWidth, 20,
                "biomecontrolengine.screen.min_y_slider", MIN_Y_SLIDER_FLOOR, MIN_Y_SLIDER_CEIL,
                MIN_Y_UNLIMITED_AT_OR_BELOW, true, entry.minY(), MIN_Y_SLIDER_FLOOR, this::onMinYChanged);
        minYSlider.setTooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.min_y")));
        addRenderableWidget(minYSlider);

        maxYSlider = new HeightSlider(rightX, maxYRowY(), sliderWidth, 20,
                "biomecontrolengine.screen.max_y_slider", MAX_Y_SLIDER_FLOOR, MAX_Y_SLIDER_CEIL,
                MAX_Y_UNLIMITED_AT_OR_ABOVE, false, entry.maxY(), MAX_Y_SLIDER_CEIL, this::onMaxYChanged);
        maxYSlider.setTooltip(Tooltip.create(Component.translatable("biomecontrolengine.tooltip.max_y")));
        addRenderableWidget(maxYSlider);
    }

    private void onSizeChanged(float size) {
        if (selectedBiomeId == null) return;
        // update stores size and rarity together, so the other slider's current value is read. It
        // falls back to 1.0 when that slider doesn't exist.
        float rarity = raritySlider != null ? raritySlider.currentMultiplier() : 1.0f;
        BiomeConfigManager.update(selectedBiomeId, size, rarity);
        statusMessage = Component.translatable("biomecontrolengine.screen.saved", selectedBiomeId);
        refreshCounter();
        refreshList();
    }

    private void onRarityChanged(float rarity) {
        if (selectedBiomeId == null) return;
        float size = sizeSlider != null ? sizeSlider.currentMultiplier() : 1.0f;
        BiomeConfigManager.update(selectedBiomeId, size, rarity);
        statusMessage = Component.translatable("biomecontrolengine.screen.saved", selectedBiomeId);
        refreshCounter();
        refreshList();
    }

    private void onMinYChanged(Integer minY) {
        if (selectedBiomeId == null) return;
        // updateHeightRange takes both bounds, so the other slider's value is read as well. Null
        // here means no limit.
        Integer maxY = maxYSlider != null ? maxYSlider.currentValue() : null;
        BiomeConfigManager.updateHeightRange(selectedBiomeId, minY, maxY);
        statusMessage = Component.translatable("biomecontrolengine.screen.saved", selectedBiomeId);
        refreshCounter();
        refreshList();
    }

    private void onMaxYChanged(Integer maxY) {
        if (selectedBiomeId == null) return;
        Integer minY = minYSlider != null ? minYSlider.currentValue() : null;
        BiomeConfigManager.updateHeightRange(selectedBiomeId, minY, maxY);
        statusMessage = Component.translatable("biomecontrolengine.screen.saved", selectedBiomeId);
        refreshCounter();
        refreshList();
    }

    private void resetSelected() {
        // Does nothing with no selection or an unresolved one, which matches the button's active
        // state.
        if (selectedBiomeId == null || selectedUnresolved) return;
        // Writes the defaults explicitly, then rebuilds the sliders from BiomeEntry.defaults so
        // their positions match what was stored.
        BiomeConfigManager.update(selectedBiomeId, 1.0f, 1.0f);
        BiomeConfigManager.updateHeightRange(selectedBiomeId, null, null);
        rebuildSliders(BiomeEntry.defaults(selectedBiomeId));
        statusMessage = Component.translatable("biomecontrolengine.screen.saved", selectedBiomeId);
        refreshCounter();
        refreshList();
    }

    /**
     * Overlays are drawn after the widgets so the header strip, resize grip and text sit on top of
     * them. The cursor is updated here, once per frame.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);

        if (browserState != null) {
            BrowserWindowState s = browserState;
            graphics.fill(s.x, s.y, s.x + s.width, s.y + BROWSER_HEADER_HEIGHT, 0xF01A1A1A);
            // A glyph drawn in the header, 3 px left of its centre.
            drawOutlined(graphics, Component.literal("\u2630"), s.x + s.width / 2 - 3, s.y, 0xAAAAAA);
            int hx = s.x + s.width - BROWSER_RESIZE_HANDLE;
            int hy = s.y + s.height - BROWSER_RESIZE_HANDLE;
            // Draws two 1 px lines, one vertical and one horizontal, meeting near the corner so
            // the grip reads as an L.
            graphics.fill(hx + BROWSER_RESIZE_HANDLE - 2, hy + 1,
                    hx + BROWSER_RESIZE_HANDLE - 1, hy + BROWSER_RESIZE_HANDLE - 1, 0xFFCCCCCC);
            graphics.fill(hx + 1, hy + BROWSER_RESIZE_HANDLE - 2,
                    hx + BROWSER_RESIZE_HANDLE - 1, hy + BROWSER_RESIZE_HANDLE - 1, 0xFFCCCCCC);
        }

        // Shown in the browser's list area only when the manager holds no biomes at all.
        if (BiomeConfigManager.getTotalCount() == 0 && browserState != null) {
            drawOutlinedWordWrap(graphics,
                    Component.translatable("biomecontrolengine.screen.no_biomes_warning"),
                    browserState.x + 8, browserListTop() + 4, Math.max(40, browserState.width - 16), 0xFFD966);
        }

        int rightX = rightX();
        int panelWidth = panelWidth();
        int panelCenterX = rightX + panelWidth / 2;

        int imgWidth = titleImageWidth();
        int imgHeight = titleImageHeight();
        // Centres the scaled title image across the right panel.
        int imgX = rightX + (panelWidth - imgWidth) / 2;
        graphics.blit(TITLE_TEXTURE, imgX, HEADER_TOP, imgWidth, imgHeight,
                0.0F, 0.0F, TITLE_TEX_WIDTH, TITLE_TEX_HEIGHT, TITLE_TEX_WIDTH, TITLE_TEX_HEIGHT);

        drawOutlinedCentered(graphics, this.title, panelCenterX, subtitleY(), 0xFFE9B3);
        drawOutlinedCentered(graphics, counterMessage, panelCenterX, counterY(), 0xC0C0C0);

        int hintMaxWidth = panelWidth;
        drawOutlinedWordWrap(graphics, statusMessage, rightX, statusY(), hintMaxWidth, 0xC0C0C0);

        if (selectedBiomeId == null) {
            drawOutlinedWordWrap(graphics, Component.translatable("biomecontrolengine.screen.pick_hint"),
                    rightX, contentTop(), hintMaxWidth, 0x909090);
        } else if (selectedUnresolved) {
            // Each call returns the y below its last line, so the title and every reason stack
            // with 4 px gaps.
            int y = contentTop();
            y = drawOutlinedWordWrap(graphics,
                    Component.translatable("biomecontrolengine.screen.unresolved_title"),
                    rightX, y, hintMaxWidth, 0xFF6B6B);
            y += 4;
            for (Component reason : BiomeCategoryManager.explainUnresolvedReasons(selectedBiomeId)) {
                y = drawOutlinedWordWrap(graphics, reason, rightX, y, hintMaxWidth, 0xC0C0C0);
                y += 4;
            }
        } else {
            drawOutlinedWordWrap(graphics,
                    Component.translatable("biomecontrolengine.screen.hover_hint"),
                    rightX, hoverHintY(), hintMaxWidth, 0x707070);
        }

        updateCursor(mouseX, mouseY);

        // Draws a "?" beside the cursor while it is over an active slider.
        if (isOverHelpTarget(mouseX, mouseY)) {
            drawOutlined(graphics, Component.literal("?"), mouseX + 10, mouseY - 4, 0xFFFFAA);
        }
    }

    /**
     * Restores the arrow before switching back, since the GLFW cursor is a window-wide setting.
     */
    @Override
    public void onClose() {
        resetCursor();
        if (this.minecraft != null) {
            this.minecraft.setScreen(parent);
        }
    }

    @Override
    public void removed() {
        // Make sure we don't leave a custom cursor set if the screen is replaced
        // without going through onClose().
        resetCursor();
        super.removed();
    }

    /**
     * Draws the text in black offset one pixel left, right, up and down, then in the given colour
     * on top, which gives a one-pixel outline. The two overloads below do the same for other text
     * types.
     */
    private void drawOutlined(GuiGraphics graphics, Component text, int x, int y, int color) {
        graphics.drawString(this.font, text, x - 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x + 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y - 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y + 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y, color, false);
    }

    private void drawOutlined(GuiGraphics graphics, FormattedCharSequence text, int x, int y, int color) {
        graphics.drawString(this.font, text, x - 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x + 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y - 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y + 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y, color, false);
    }

    private void drawOutlined(GuiGraphics graphics, String text, int x, int y, int color) {
        graphics.drawString(this.font, text, x - 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x + 1, y, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y - 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y + 1, 0xFF000000, false);
        graphics.drawString(this.font, text, x, y, color, false);
    }

    /**
     * Centres by subtracting half the rendered width. With odd widths the text sits half a pixel
     * left.
     */
    private void drawOutlinedCentered(GuiGraphics graphics, Component text, int centerX, int y, int color) {
        int width = this.font.width(text);
        drawOutlined(graphics, text, centerX - width / 2, y, color);
    }

    private void drawWarningIcon(GuiGraphics graphics, int x, int y) {
        // Draws the full 9 × 9 texture at its natural size.
        graphics.blit(WARNING_ICON_TEXTURE, x, y, 0.0F, 0.0F, 9, 9, 9, 9);
    }

    /**
     * Splits the text to fit maxWidth and draws one line every 9 px. It returns the y just below
     * the last line so callers can chain further text.
     */
    private int drawOutlinedWordWrap(GuiGraphics graphics, FormattedText text,
                                     int x, int y, int maxWidth, int color) {
        for (FormattedCharSequence line : this.font.split(text, maxWidth)) {
            drawOutlined(graphics, line, x, y, color);
            y += 9;
        }
        return y;
    }

    /**
     * The slider position runs from 0 to 1 and maps logarithmically to a multiplier. The label
     * shows the multiplier to two decimals. applyValue sends the new multiplier to the handler
     * given at construction.
     */
    private class MultiplierSlider extends AbstractSliderButton {
        private final String labelKey;
        private final Consumer<Float> onChange;

        MultiplierSlider(int x, int y, int width, int height, String labelKey, float initialMultiplier,
                         Consumer<Float> onChange) {
            super(x, y, width, height, Component.empty(), BiomeControlEngineScreen.toSliderValue(initialMultiplier));
            this.labelKey = labelKey;
            this.onChange = onChange;
            updateMessage();
        }

        float currentMultiplier() {
            return BiomeControlEngineScreen.toMultiplier(this.value);
        }

        @Override
        protected void updateMessage() {
            setMessage(Component.translatable(labelKey, String.format("%.2f", currentMultiplier())));
        }

        @Override
        protected void applyValue() {
            onChange.accept(currentMultiplier());
        }
    }

    // Logarithmic mapping between the 0..1 slider position and the 0.2..4.0 multiplier range.
    private static double toSliderValue(float multiplier) {
        // Input is clamped to 0.2–4.0. Example: 1.0 gives log(5)/log(20) ≈ 0.537, 0.2 gives 0 and
        // 4.0 gives 1.
        float m = Math.max(0.2f, Math.min(4.0f, multiplier));
        return Math.log(m / 0.2f) / Math.log(20.0);
    }

    private static float toMultiplier(double sliderValue) {
        // The inverse of toSliderValue: 0.2 × 20^v. Example: v = 0.5 gives about 0.894.
        return (float) (0.2f * Math.pow(4.0 / 0.2f, sliderValue));
    }

    /**
     * Maps the 0–1 position linearly to whole numbers in rangeMin–rangeMax. The unlimitedBelow
     * flag chooses whether the "no limit" zone lies at or below the boundary, or at or above it.
     */
    private class HeightSlider extends AbstractSliderButton {
        private final String labelKey;
        private final int rangeMin;
        private final int rangeMax;
        private final int unlimitedBoundary;
        private final boolean unlimitedBelow;
        private final Consumer<Integer> onChange;

        HeightSlider(int x, int y, int width, int height,
                     String labelKey,
                     int rangeMin, int rangeMax,
                     int unlimitedBoundary, boolean unlimitedBelow,
                     Integer initialValue, int fallbackDisplayValue,
                     Consumer<Integer> onChange) {
            super(x, y, width, height, Component.empty(),
                    BiomeControlEngineScreen.toHeightSliderValue(
                            initialValue != null ? initialValue : fallbackDisplayValue,
                            rangeMin, rangeMax));
            this.labelKey = labelKey;
            this.rangeMin = rangeMin;
            this.rangeMax = rangeMax;
            this.unlimitedBoundary = unlimitedBoundary;
            this.unlimitedBelow = unlimitedBelow;
            this.onChange = onChange;
            updateMessage();
        }

        private int currentIntValue() {
            // Example on the min Y slider (range 400): a position of 0.5 gives -80 + 200 = 120.
            return rangeMin + (int) Math.round(this.value * (rangeMax - rangeMin));
        }

        private boolean currentIsUnlimited() {
            int v = currentIntValue();
            // Example on the max Y slider: a position of 0.8 gives -64 + 320 = 256, which is at
            // the boundary and so unlimited.
            return unlimitedBelow ? v <= unlimitedBoundary : v >= unlimitedBoundary;
        }

        /**
         * Reports null inside the "no limit" zone, otherwise the integer height.
         */
        Integer currentValue() {
            return currentIsUnlimited() ? null : currentIntValue();
        }

        /**
         * The label shows the translated "no limit" text instead of a number while inside that
         * zone.
         */
        @Override
        protected void updateMessage() {
            Component valueText = currentIsUnlimited()
                    ? Component.translatable("biomecontrolengine.screen.no_limit")
                    : Component.literal(String.valueOf(currentIntValue()));
            setMessage(Component.translatable(labelKey, valueText));
        }

        @Override
        protected void applyValue() {
            onChange.accept(currentValue());
        }
    }

    /**
     * Clamps the value into range, then normalizes it. Example: 0 on the min Y slider gives (0 +
     * 80)/400 = 0.2; a value above rangeMax maps to 1.0.
     */
    private static double toHeightSliderValue(int value, int rangeMin, int rangeMax) {
        int clamped = Math.max(rangeMin, Math.min(rangeMax, value));
        return (double) (clamped - rangeMin) / (rangeMax - rangeMin);
    }

    /**
     * Rows are never edited in place. refreshList builds a fresh list and setRows swaps it in.
     */
    private class BiomeList extends AbstractSelectionList<BiomeList.Row> {
        BiomeList(Minecraft mc, int width, int height, int y0, int itemHeight) {
            super(mc, width, height, y0, itemHeight);
        }

        void setRows(List<Row> rows) {
            // Clearing first ensures the list holds only the given rows.
            this.children().clear();
            this.children().addAll(rows);
        }

        /**
         * Rows are 12 px narrower than the list, and the scrollbar sits 6 px inside the right
         * edge.
         */
        @Override
        public int getRowWidth() {
            return this.width - 12;
        }

        @Override
        protected int getScrollbarPosition() {
            return this.getX() + this.width - 6;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
        }

        abstract class Row extends AbstractSelectionList.Entry<Row> {
        }

        /**
         * A clickable header for one folder. The label text is fixed when the row is built.
         */
        class FolderRow extends Row {
            private final String folderKey;
            private final Component label;
            private final boolean unresolved;

            FolderRow(String folderKey, int customizedCount, int totalCount) {
                this.folderKey = folderKey;
                this.unresolved = folderKey.equals(BiomeCategoryManager.FOLDER_UNRESOLVED);
                // The arrow is computed when the row is built, so it is only correct because
                // toggleFolder rebuilds every row. A search shows every folder expanded.
                String arrow = BiomeControlEngineScreen.this.collapsedFolders.contains(folderKey)
                        && BiomeControlEngineScreen.this.searchBox.getValue().trim().isEmpty() ? "▶ " : "▼ ";
                this.label = Component.literal(arrow)
                        .append(BiomeCategoryManager.displayName(folderKey))
                        .append(Component.literal(" (" + customizedCount + "/" + totalCount + ")"));
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
                graphics.fill(left, top, left + width, top + height, 0x60000000);
                // Unresolved folders are drawn red with a warning icon, and the text is shifted
                // right by the 9 px icon plus a 3 px gap.
                int color = unresolved ? 0xFF6B6B : 0xFFD966;
                int textX = left + 4;
                if (unresolved) {
                    BiomeControlEngineScreen.this.drawWarningIcon(graphics, left + 4, top + 5);
                    textX = left + 4 + 9 + 3;
                }
                drawOutlined(graphics, label, textX, top + 6, color);
            }

            /**
             * Any click on the row toggles the folder, which rebuilds every row.
             */
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                BiomeControlEngineScreen.this.toggleFolder(folderKey);
                return true;
            }
        }

        class BiomeRow extends Row {
            /**
             * The entry as it was when the row was built. Each save calls refreshList, so the
             * colour stays current.
             */
            private final BiomeEntry data;

            BiomeRow(BiomeEntry data) {
                this.data = data;
            }

            @Override
            public void render(GuiGraphics graphics, int index, int top, int left, int width, int height,
                               int mouseX, int mouseY, boolean hovering, float partialTick) {
                // Selection outranks customization when choosing the colour.
                boolean selected = data.id().equals(selectedBiomeId);
                boolean customized = isCustomized(data);
                int color;
                if (selected) {
                    color = 0xFFFFA0;
                } else if (customized) {
                    color = 0xFFE100;
                } else {
                    color = 0xFFFFFF;
                }
                // Indented 14 px, against the folder row's 4 px, so biomes read as nested under
                // their folder.
                drawOutlined(graphics, data.id(), left + 14, top + 6, color);
            }

            /**
             * Any mouse button on the row selects the biome.
             */
            @Override
            public boolean mouseClicked(double mouseX, double mouseY, int button) {
                selectBiome(data.id());
                return true;
            }
        }
    }
}
