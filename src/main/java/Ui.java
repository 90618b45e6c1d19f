/*
 * Holds the shared menu labels and panel texts, a shared Random and the device Layout, and
 * supplies static drawing helpers for shadowed and row-gradient text, bevel buttons, triangles and
 * sheet cells. One scrolling text panel is kept in static fields. enterScreen sets its start
 * position and its open and back scene ids; then drawHelpPage on each frame and handleScrollKey on
 * each key return one of those ids for the caller to store as its scene. The constructor assigns
 * layout, so a Ui must be built before any helper that reads it.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared menu rendering and screen transition data.
 */
public final class Ui {
    
    public static Layout layout;

    /**
     * Random.nextInt() can be negative, so a caller's nextInt() % 2 gives -1, 0 or 1.
     */
    public static Random random = new Random();
    public static final String[] menuItems = {"新的游戏", "继续游戏", "帮   助", "关   于", "退   出"};
    /**
     * Maps menu positions to menuItems indexes; index 1 is absent, so only four of the five labels
     * are reachable and positions run 0 to 3.
     */
    public static final byte[] cycle = new byte[] {
        0, 2,  3,  4
    };

    public final static String[] introText = new String[]{
        "",
        "游戏简介:",
        "小青蛙出去玩却不",
        "知不觉来到了一个",
        "神秘的小岛上，你",
        "能帮助小青蛙在这",
        "些复杂的迷宫中找",
        "到出去的路吗？",
        "",
        "操作说明:",
        "方向键/2468键",
        "控制跳跃方向",
        "左软键：菜单/确定",
        " 右软键：返回",
        "数字键5：",
        "消除砖块/转身"
    };

    /**
     * Contact details shown on the about page.
     */
    public static final String[] contactInfo = new String[]{
        "示例游戏",
        "工作室",
        "客服电话：",
        "000-00000000",
        "客服邮箱：",
        "support@",
        "mail.example"
    };

    /**
     * Labels with confirm and back captions.
     */
    public static final String[][] menuButtons = new String[][]{
        {"继续游戏", "确定", "返回"},
        {"帮助", "确定", "返回"},
        {"关于", "确定", "返回"},
        {"返回主菜单", "确定", "返回"}
    };

    /**
     * Difficulty names.
     */
    public static final String[] difficultyNames = new String[]{"初级", "中级", "高级"};

    /**
     * Action labels with confirm and back captions.
     */
    public static final String[][] gameButtons = new String[][]{
        {"消方块", "确定", "返回"},
        {"转身", "确定", "返回"}
    };

    /**
     * Horizontal position of the panel text.
     */
    public static int scrollX = 0;

    /**
     * Vertical scroll offset of the panel text.
     */
    public static int scrollY = 0;

    /**
     * Screen id returned while the panel stays open.
     */
    public static int openScene = 0;

    /**
     * Screen id returned on back or when the text has scrolled out.
     */
    public static int backScene = 0;

    /**
     * Shows the back label and enables the back key on information screens.
     */
    public static boolean showBackButton = true;

    public Ui() {
        layout = new Layout();
    }

    /**
     * Initializes a scrolling information panel.
     */
    public static final int enterScreen(int open, int back, boolean backVisible) {
        // On a 240x320 layout the text starts at x 120, y 260; drawHelpPage then lowers scrollY
        // each frame so the text moves up.
        scrollX = Ui.layout.centerX;
        scrollY = Ui.layout.height() - 60;
        openScene = open;
        backScene = back;
        showBackButton = backVisible;
        return open;
       }

    /**
     * Draws a scrolling information panel.
     */
    public static final int drawHelpPage(Graphics graphics, String title, String[] lines, int scrollSpeed) {
        fillColorRect(graphics, 0, 0, layout.width, layout.height(), 0x000000);
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL));
        drawGradientText(graphics, title, layout.centerX, 2, 0x444444,
                         0xFFFF00, -1048576,
                         Graphics.TOP | Graphics.HCENTER);
        if (showBackButton) {
            // MIDP takes an anchor of 0 as TOP | LEFT, so the label's left edge sits 36 pixels
            // left of the right edge.
            drawGradientText(graphics, "返回", layout.width - 36,
                             layout.height() - 18,
                             0x000000, 0xFFFF00, -1048576,
                             0);
        }
        graphics.setColor(0xFFFF00);
        // The clip is set after both title calls because drawGradientText resets it to the full
        // screen; it keeps the scrolling lines between y 20 and 20 pixels above the bottom.
        graphics.setClip(0, 20, layout.width, layout.height() - 40);
        // Passing lines.length - 1 as the last index draws every line, since drawTextLines counts
        // inclusively.
        drawTextLines(graphics, Ui.scrollX, Ui.scrollY, lines,
                      lines.length - 1,
                      Graphics.TOP | Graphics.HCENTER);
        Ui.scrollY -= scrollSpeed;
        // Example: introText has 16 lines, so the limit is -300; starting from 260 at speed 2, the
        // back id is returned on the 280th frame. scrollY is not reset here, only by enterScreen.
        if (Ui.scrollY <= -(lines.length - 1) * 20) {
            return Ui.backScene;
        }
        return Ui.openScene;
    }

    /**
     * Handles input for scrolling panels and returns the next screen id.
     */
    public static final int handleScrollKey(int keyCode) {
        // Back or select returns backScene only while showBackButton is true, and 0 otherwise;
        // every other key returns openScene.
        int nextScene = 0;
        if (keyCode == Ui.layout.keyBack || keyCode == Ui.layout.keySelect) {
            if (Ui.showBackButton) {
                nextScene = Ui.backScene;
            }
            return nextScene;
        } else if (keyCode == Ui.layout.keyUp || keyCode == Canvas.KEY_NUM2) {
            // Up stops once scrollY reaches height - 54, which is 266 on a 240x320 layout, but a
            // press from just below it can add up to 11 past that.
            if (scrollY < layout.height() - 54) {
                Ui.scrollY += 12;
            }
        } else if (keyCode == Ui.layout.keyDown || keyCode == Canvas.KEY_NUM8) {
            // Down has no limit here; the next drawHelpPage frame returns backScene once the text
            // is past its end.
            Ui.scrollY -= 8;
        }

        nextScene = Ui.openScene;
        return nextScene;
    }

    private static void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
        int previousColor = graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(previousColor);
    }

    /**
     * Draws text with a one-pixel shadow.
     */
    public static void drawShadowText(Graphics graphics, String text, int x, int y, int shadowColor, int textColor, int anchor) {
        // The shadow goes first, one pixel right and down, so the main text covers all of it
        // except that offset edge.
        graphics.setColor(shadowColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        graphics.setColor(textColor);
        graphics.drawString(text, x, y, anchor);
    }

    /**
     * Draws shadowed text whose color changes by step on each pixel row.
     */
    public static void drawGradientText(Graphics graphics, String text, int x, int y, int shadowColor, int textColor, int step, int anchor) {
        graphics.setColor(shadowColor);
        graphics.drawString(text, x + 1, y + 1, anchor);
        int color = textColor;
        // The string is drawn 21 times, each pass clipped to one pixel row from y to y + 20, with
        // step added to the color between rows. With step -0x100000 the red part falls by 0x10 per
        // row from 0xFFFF00; setColor keeps only the low 24 bits, so from row 16 red wraps back to
        // 0xFF.
        for (int offset = 0; offset <= 20; offset++) {
            graphics.setClip(0, y + offset, layout.width, 1);
            graphics.setColor(color);
            graphics.drawString(text, x, y, anchor);
            color += step;
        }
        // Resets the clip to the full layout, which also drops any clip the caller set before.
        graphics.setClip(0, 0, layout.width, layout.height());
    }

    private static void drawTextLines(Graphics graphics, int startX, int startY, String[] lines, int count, int anchor) {
        graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                                      Font.SIZE_SMALL));
        // count is the last index drawn, and y advances 20 before each line, so the first line
        // lands 20 pixels below startY.
        for (int index = 0; index <= count; index++) {
            startY += 20;
            graphics.drawString(lines[index], startX, startY, anchor);
        }
    }

    public static final void fillScreen(Graphics graphics, int color) {
        int previousColor = graphics.getColor();
        graphics.setColor(color);
        graphics.fillRect(0, 0, Ui.layout.width, Ui.layout.height());
        graphics.setColor(previousColor);
    }
    
    /**
     * Draws a beveled button.
     */
    public static final void drawButton(Graphics graphics, int x, int y, int width, int height, int fillColor, int pressed) {
        int edgeColor = 0x787878;
        int glowColor = 0;
        int gapColor = 0x000000;
        int lightColor;
        int shadowColor;
        // Any pressed value other than 0 swaps light and shadow, so the bevel reads as sunk.
        if (pressed == 0) {
            lightColor = 0xFFFFFF;
            shadowColor = 0x1E1E1E;
        } else {
            lightColor = 0x1E1E1E;
            shadowColor = 0xFFFFFF;
        }
        graphics.setColor(fillColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(fillColor);
        // The frame reaches two pixels past the rectangle on each side. The inner ring uses the
        // fill color on top and left and edgeColor on right and bottom. The outer ring uses
        // lightColor on top and left and shadowColor on right and bottom, plus single corner
        // pixels.
        graphics.drawLine(x, y - 1, x + width - 1, y - 1);
        graphics.drawLine(x - 1, y, x - 1, y + height - 1);
        graphics.setColor(edgeColor);
        graphics.drawLine(x + width, y, x + width, y + height - 1);
        graphics.drawLine(x, y + height, x + width - 1, y + height);
        graphics.setColor(lightColor);
        graphics.drawLine(x - 1, y - 1, x - 1, y - 1);
        graphics.drawLine(x - 1, y + height, x - 1, y + height);
        graphics.drawLine(x, y - 2, x + width - 1, y - 2);
        graphics.drawLine(x - 2, y, x - 2, y + height - 1);
        graphics.setColor(shadowColor);
        graphics.drawLine(x + width, y - 1, x + width, y - 1);
        graphics.drawLine(x + width, y + height, x + width, y + height);
        graphics.drawLine(x + width + 1, y, x + width + 1, y + height - 1);
        graphics.drawLine(x, y + height + 1, x + width - 1, y + height + 1);
    }
    
    /**
     * Draws from the tip at (x, y). The shape widens upward for direction 0, downward for 1,
     * leftward for 2 and rightward for 3, so it points down, up, right and left; other values draw
     * nothing.
     */
    public static final void drawTriangle(Graphics graphics, int x, int y, int width, int height, int fillColor, int direction) {

        int previousColor = graphics.getColor();
        graphics.setColor(fillColor);
        switch (direction) {
            case 0: {
                int widthStep = 0;
                int heightStep = 0;
                // Both steps grow together, so min(width, height) lines are drawn, with
                // half-lengths from 0 up to one less than that. Width 5 and height 6 give 5 lines,
                // and a width or height of 0 or less draws none.
                while (widthStep < width && heightStep < height) {
                    graphics.drawLine(x - widthStep, y - heightStep, x + widthStep, y - heightStep);
                    if (widthStep < width) {
                        widthStep++;
                    }
                    if (heightStep < height) {
                        heightStep++;
                    }
                }
                break;
            }
            case 1: {
                int widthStep = 0;
                int heightStep = 0;
                while (widthStep < width && heightStep < height) {
                    graphics.drawLine(x - widthStep, y + heightStep, x + widthStep, y + heightStep);
                    if (widthStep < width) {
                        widthStep++;
                    }
                    if (heightStep < height) {
                        heightStep++;
                    }
                }
                break;
            }
            case 2: {
                int widthStep = 0;
                int heightStep = 0;
                while (widthStep < width && heightStep < height) {
                    graphics.drawLine(x - widthStep, y - heightStep, x - widthStep, y + heightStep);
                    if (widthStep < width) {
                        widthStep++;
                    }
                    if (heightStep < height) {
                        heightStep++;
                    }
                }
                break;
            }
            case 3: {
                int widthStep = 0;
                int heightStep = 0;
                while (widthStep < width && heightStep < height) {
                    graphics.drawLine(x + widthStep, y - heightStep, x + widthStep, y + heightStep);
                    if (widthStep < width) {
                        widthStep++;
                    }
                    if (heightStep < height) {
                        heightStep++;
                    }
                }
                break;
            }
        }
        graphics.setColor(previousColor);
    }
    

    
    /**
     * Frames are numbered from 1, row by row across columns cells; the cell spacing is fixed at 0.
     */
    public static final void drawImageFrame(Graphics graphics, Image image, int x, int y, int width, int height, int columns, int frame, boolean clip) {
        drawImageCell(graphics, image, x, y, width, height, 0, columns, frame, clip);
    }

    private static void drawImageCell(Graphics graphics, Image image, int x, int y, int width, int height, int spacing, int columns, int frame, boolean clip) {
        // Example: columns 4 and frame 6 give row 5 / 4 = 1 and column 5 % 4 = 1, the second cell
        // of the second row.
        int row = (frame - 1) / columns;
        int column = (frame - 1) % columns;
        if (clip) {
            graphics.setClip(x - spacing + 20, y - height + 70, width, height);
        }
        // The whole sheet is moved so the chosen cell falls on (x+20, y-height+70). Only the clip
        // set when clip is true hides the other cells, and it is reset to the full screen
        // afterwards.
        graphics.drawImage(image, x - spacing - column * width + 20, y - height - row * height + 70, 0);
        graphics.setClip(0, 0, layout.width, layout.height());
    }
    
    public static final byte cycleIndex(int min, int max, int value, int direction) {
        // Direction 0 only folds an out-of-range value back by its overshoot. With min 0 and max
        // 3, value 4 becomes 0 and -1 becomes 3, which is how the menu finds the label beside
        // menuIndex.
        if (direction == 0) {
            if (value > max) {
                value = min + (value - max - 1);
            } else if (value < min) {
                value = max - (min - value - 1);
            }
        } else if (direction > 0) {
            // Positive directions step up once, wrapping to min past max, or staying at max when
            // direction is 10 or more; negative ones mirror this. Example: max 3, value 3 and
            // direction 1 give 0.
            value++;
            if (value > max) {
                if (direction >= 10) {
                    value--;
                } else {
                    value = min;
                }
            }
        } else if (direction < 0) {
            value--;
            if (value < min) {
                if (direction <= -10) {
                    value++;
                } else {
                    value = max;
                }
            }
        }
        return (byte) value;
    }
    
    public static Image loadImage(String path, boolean required) {
        System.out.println(path);
        Image image = null;
        // With required false nothing is loaded and null is returned; a failed load prints its
        // stack trace and also returns null.
        if (required) {
            try {
                image = Image.createImage(path);
            } catch (Exception error) {
                error.printStackTrace();
            }
        }
        return image;
    }

    /**
     * Display metrics and key mappings for the active device.
     */
    public static class Layout {
        /**
         * This field initializer runs before the block below because it comes first, so the switch
         * sees mode 1 and every Layout is 240x320, with -6 for confirm and -7 for back.
         */
        public int mode = 1;

        public byte keySelect;

        public byte keyConfirm;

        public byte keyBack;

        public byte keyUp;

        public byte keyDown;

        public byte keyLeft;

        public byte keyRight;

        public byte keyAction;

        public int width;

        public int height;

        public int centerX;

        public int centerY;

        private int thirdWidth;

        {
            switch (mode) {
                case 0:
                    width = 128;
                    height = 128;
                    keyConfirm = -6;
                    keyBack = -7;
                    keyUp = -1;
                    keyDown = -2;
                    keyLeft = -3;
                    keyRight = -4;
                    keyAction = -100;
                    keySelect = -100;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;
                case 1:
                    width = 240;
                    height = 320;
                    keyConfirm = -6;
                    keyBack = -7;
                    keyUp = -1;
                    keyDown = -2;
                    keyLeft = -3;
                    keyRight = -4;
                    keyAction = -5;
                    keySelect = -100;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;
                case 2:
                    width = 176;
                    height = 208;
                    keyConfirm = -6;
                    keyBack = -7;
                    keyUp = -1;
                    keyDown = -2;
                    keyLeft = -3;
                    keyRight = -4;
                    keyAction = -5;
                    keySelect = -100;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;
                case 3:
                    width = 240;
                    height = 320;
                    keyConfirm = -6;
                    keyBack = -7;
                    keyUp = -1;
                    keyDown = -2;
                    keyLeft = -3;
                    keyRight = -4;
                    keyAction = -5;
                    keySelect = -11;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;
                case 4:
                    width = 176;
                    height = 204;
                    keyConfirm = 21;
                    keyBack = 22;
                    keyUp = 1;
                    keyDown = 6;
                    keyLeft = 2;
                    keyRight = 5;
                    keyAction = 20;
                    keySelect = -100;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;

                case 5:
                    width = 176;
                    height = 204;
                    keyConfirm = -21;
                    keyBack = -22;
                    keyUp = -1;
                    keyDown = -6;
                    keyLeft = -2;
                    keyRight = -5;
                    keyAction = -20;
                    keySelect = -100;
                    centerX = width / 2;
                    centerY = height / 2;
                    thirdWidth = width / 3;
                    break;
            }
        }

        public final int height() {
            // Under mode 3 height is forced back to 320 on each call; other modes return the
            // stored field. Callers read height through this method but read width directly.
            if (mode == 3) {
                height = 320;
            }
            return height;
        }
    }
}
