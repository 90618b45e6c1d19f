import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Manages application scenes and top-level game state.
 */
public class Main extends MIDlet {

    public static Main midlet;

    /** Scene that shows {@link #gameCanvas}. */
    public static final byte SCENE_INTRO = 1;

    /** Scene that shows {@link #gameScreen}. */
    public static final byte SCENE_GAME = 2;

    /** Exit scene. */
    public static final byte SCENE_EXIT = 3;

    public static byte scene = 0;

    public static GameScreen gameScreen;

    public static GameCanvas gameCanvas;

    /**
     * switchScene is called in the constructor, so the canvas and its thread already exist when
     * startApp shows them.
     */
    public Main() {
        midlet = this;
        new Ui();
        this.switchScene(SCENE_INTRO, 1000);
    }

    public void startApp() {
        this.showScene(scene);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }

    /** Terminates the application. */
    public static void exitApp() {
        midlet.destroyApp(true);
        midlet.notifyDestroyed();
        midlet = null;
    }

    /**
     * SCENE_INTRO always builds a new canvas and thread, with param as its starting sceneId.
     * SCENE_GAME reuses one game screen and only restarts its game state.
     */
    public static void switchScene(int scene_id, int param) {
        scene = (byte) scene_id;
        switch (scene) {
            case SCENE_INTRO:
                gameCanvas = new GameCanvas();
                gameCanvas.setScene(param);
                gameCanvas.startLoop();
                return;
            case SCENE_GAME:
                if (gameScreen == null) {
                    gameScreen = new GameScreen();
                }
                gameScreen.startGame();
                gameScreen.init();
                return;
        }
    }

    /**
     * Only switches what is displayed; switchScene must already have built gameCanvas or
     * gameScreen for the same id.
     */
    public static void showScene(int scene_id) {
        scene = (byte) scene_id;
        switch (scene) {
            case SCENE_INTRO:
                Display.getDisplay(midlet).setCurrent(gameCanvas);
                return;
            case SCENE_GAME:
                Display.getDisplay(midlet).setCurrent(gameScreen);
                gameScreen.startThread();
                return;
            case SCENE_EXIT:
                exitApp();
                return;
        }
    }

    /** Canvas that drives the current scene and input loop. */
    public static final class GameCanvas extends Canvas implements Runnable {

        public static int sceneId = 1000;

        public boolean inputLocked = false;

        public Thread thread;

        public boolean stopped;

        public long frameStart;

        public long frameEnd;

        public long frameDelay;

        public Image logoImage;

        public Image flashImage;

        /** Background image of the start and menu screens. */
        public Image startImage;

        /** Decremented by 16 on each logo frame while it stays non-negative. */
        public int fade;

        /** Left edge of the clip used while the start image is revealed. */
        public int clipX;

        /** Top of the strip of the start image revealed next. */
        public int scrollY;

        /** Height of each revealed strip. */
        public int scrollStep;

        /** Frame counter of the logo sequence. */
        public int frameCounter;

        /** Set once the prompt has asked to open the next scene. */
        public boolean startRequested;

        /** Currently highlighted menu entry after slide animation. */
        public int menuIndex;

        /** Horizontal slide offset while the menu animates. */
        public int slideOffset;

        /** Slide velocity for menu animations. */
        public int slideSpeed;

        /** Sign of the slide animation direction. */
        public int slideDir;

        public GameCanvas() {
            fade = 0x80;
            clipX = 0;
            scrollY = 0;
            scrollStep = 36;
            startRequested = false;
            menuIndex = 0;
            slideOffset = 0;
            slideSpeed = 0;
            slideDir = 0;
            setFullScreenMode(true);
        }

        public final void setScene(int id) {
            sceneId = id;
            stopped = false;
            frameStart = 0;
            frameEnd = 0;
            frameDelay = 100;
        }

        public final void startLoop() {
            thread = new Thread(this);
            thread.start();
        }

        public final void run() {
            while (!stopped) {
                frameStart = System.currentTimeMillis();
                repaint();
                frameEnd = System.currentTimeMillis();
                // The frame is padded to frameDelay milliseconds; a frame that already took longer
                // is not delayed.
                if (frameEnd - frameStart < frameDelay) {
                    try {
                        Thread.sleep(frameDelay - (frameEnd - frameStart));
                    } catch (InterruptedException error) {
                        error.printStackTrace();
                    }
                }
            }
        }

        /** Renders the current scene by id. */
        public final void paint(Graphics graphics) {
            switch (sceneId / 1000) {
                case 1:
                    drawIntro(graphics);
                    return;
                case 2:
                    // The frame delay is set here on each paint, so the intro keeps the 100 ms
                    // from setScene, the menu runs at 30 ms and the prompt at 80 ms.
                    frameDelay = 30;
                    drawSlideMenu(graphics);
                    return;
                case 3:
                    frameDelay = 80;
                    drawStartPrompt(graphics);
                    return;
                case 4:
                    return;
                case 5:
                    // The help and about pages return the next scene id, so they stay open until
                    // they finish scrolling.
                    sceneId = Ui.drawHelpPage(graphics, "帮助", Ui.introText, 2);
                    return;
                case 6:
                    sceneId = Ui.drawHelpPage(graphics, "关于", Ui.contactInfo, 2);
                    return;
                case 7:
                    exitApp();
                    return;
                case 9:
                    openGame();
                    return;
                case 10:
                    exitGame();
                    return;
            }
        }

        /** Forwards input to the active scene. */
        public final void keyPressed(int key) {
            if (inputLocked) {
                return;
            }
            switch (sceneId / 1000) {
                case 1:
                case 4:
                    return;
                case 2:
                    handleMenuKey(key);
                    return;
                case 3:
                    handlePromptKey(key);
                    return;
                case 5:
                    sceneId = Ui.handleScrollKey(key);
                    return;
                case 6:
                    sceneId = Ui.handleScrollKey(key);
                    return;
                case 7:
                    exitApp();
                    return;
            }
        }

        /** Shows the logo images, then reveals the start image strip by strip. */
        private void drawIntro(Graphics graphics) {
            // The logo phase lasts until sceneId reaches 1300; with 20 added per frame that is 15
            // frames after 1000, and afterwards each frame reveals one more strip.
            if (sceneId < 1300) {
                if (logoImage == null) {
                    logoImage = Ui.loadImage("/res/monternet.png", true);
                }
                if (flashImage == null) {
                    flashImage = Ui.loadImage("/res/aaa.png", true);
                }
                // Starting from 0x80 (128), fade reaches 0 after 8 frames and then stays at 0
                // instead of going negative.
                if (fade - 16 >= 0) {
                    fade -= 16;
                }
                frameCounter++;
                // Frames 1 to 9 show the first logo and 10 to 19 the second; later logo frames
                // draw nothing new, so the last image stays on the canvas.
                if (frameCounter < 10) {
                    graphics.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                } else if (frameCounter < 20) {
                    graphics.drawImage(flashImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // The start image is loaded only once, on the first strip; later frames reuse it.
                if (scrollY == 0 && startImage == null) {
                    startImage = Ui.loadImage("/res/begin.png", true);
                }
                // Each frame clips to a 36-pixel strip at scrollY, so at 320 pixels tall the whole
                // image is revealed in about 9 frames without redrawing earlier strips.
                graphics.setClip(clipX, scrollY, Ui.layout.width, scrollStep);
                graphics.drawImage(startImage, 0, 0, 0);
                scrollY += scrollStep;
            }
            // Runs in every branch, so the intro always moves forward by 20 per frame whatever was
            // drawn.
            sceneId += 20;
        }

        /** Shows the enter-game prompt, then opens the SCENE_GAME scene. */
        private void drawStartPrompt(Graphics graphics) {
            // The two discarded values only advance the shared random sequence before the game
            // screen is built.
            Ui.random.nextInt();
            Ui.random.nextInt();
            Ui.fillScreen(graphics, 0x000000);
            graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                    Font.SIZE_SMALL));
            Ui.drawShadowText(graphics,
                              "进入游戏",
                              Ui.layout.centerX,
                              Ui.layout.centerY, 0x000000, 0xFFFF00,
                              Graphics.TOP | Graphics.HCENTER);
            // Only the first prompt frame, at exactly 3000, builds and starts a new game screen;
            // the post-increment then moves sceneId past 3000, so later frames go through the else
            // branch.
            if (sceneId++ == 3000) {
                Main.gameScreen = new GameScreen();
                Main.gameScreen.startGame();
                Main.gameScreen.init();
                Main.gameScreen.startThread();
            } else {
                // Every frame after the first sets the request, so the game scene opens on the
                // second prompt frame.
                startRequested = true;
            }
            if (startRequested) {
                openGame();
            }
        }

        /** Shows the SCENE_GAME scene. */
        private static void openGame() {
            // Called from paint and from the prompt after the game screen exists;
            // showScene(SCENE_GAME) uses Main.gameScreen, so that field must already be set.
            showScene(SCENE_GAME);
        }

        /** Exits the game from a prompt scene. */
        private static void exitGame() {
            exitApp();
        }

        /** Draws the slide menu and its animated selection. */
        private void drawSlideMenu(Graphics graphics) {
            if (startImage == null) {
                startImage = Ui.loadImage("/res/begin.png", true);
            }
            Ui.fillScreen(graphics, 0x000000);
            graphics.drawImage(startImage, 0, 0, 0);
            int baseX = Ui.layout.centerX;
            int baseY = Ui.layout.height() - 40;
            // Adding a random value of -1, 0 or 1 to each coordinate makes the button shake
            // slightly on every frame.
            int originX = baseX + Ui.random.nextInt() % 2;
            int originY = baseY + Ui.random.nextInt() % 2;
            int menuWidth = 80;
            int menuHeight = 20;

            Ui.drawButton(graphics,
                          originX - menuWidth / 2,
                          originY,
                          menuWidth,
                          menuHeight, 0x439401,
                          0);

            if (slideDir != 0) {
                slideOffset = slideOffset + slideSpeed;
                slideSpeed++;

                // The new entry starts half a screen less half the button away on the side
                // opposite the slide, then moves in by slideOffset. The offset grows by 0, 1, 2
                // and so on, so the slide speeds up.
                int slideX = originX + -slideDir * (Ui.layout.centerX - menuWidth / 2)
                        + slideDir * slideOffset;
                // The slide ends once the entry reaches the centre from either side; offset, speed
                // and direction are cleared together so the next frame takes the still branch.
                if (slideDir > 0 && slideX >= Ui.layout.centerX || slideDir < 0
                        && slideX <= Ui.layout.centerX) {
                    slideOffset = 0;
                    slideSpeed = 0;
                    slideDir = 0;
                }
                // Direction 0 only wraps an out-of-range value, so menuIndex - slideDir picks the
                // entry that was selected before the key press.
                byte slideIndex = Ui.cycleIndex(0,
                                                Ui.cycle.length - 1,
                                                menuIndex - slideDir,
                                                0);

                graphics.setClip(originX - (menuWidth / 2 + 2), originY,
                                 menuWidth,
                                 menuHeight);

                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_PLAIN,
                                              Font.SIZE_SMALL));
                // The previous entry is drawn one half-screen further along the slide direction,
                // so it leaves the clip while the new one comes in.
                Ui.drawShadowText(graphics, Ui.menuItems[Ui.cycle[slideIndex]],
                                  slideX + slideDir * Ui.layout.centerX,
                                  originY, 0x000000, 0xFFFF00,
                                  Graphics.TOP |
                        Graphics.HCENTER);

                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_PLAIN,
                                              Font.SIZE_SMALL));
                Ui.drawShadowText(graphics,
                                  Ui.menuItems[Ui.cycle[menuIndex]],
                                  slideX,
                                  originY, 0x000000, 0xFFFF00,
                                  Graphics.TOP | Graphics.HCENTER);
            } else {

                graphics.setClip(originX - (menuWidth / 2 + 2), originY,
                                 menuWidth,
                                 menuHeight);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE,
                                              Font.STYLE_PLAIN,
                                              Font.SIZE_SMALL));

                Ui.drawShadowText(graphics, Ui.menuItems[Ui.cycle[menuIndex]],
                                  originX,
                                  originY, 0x000000, 0xFFFF00,
                                  Graphics.TOP |
                        Graphics.HCENTER);
            }
            // Resets the clip to the full screen so the arrows outside the button are not cut off.
            graphics.setClip(0,
                             0,
                             Ui.layout.width,
                             Ui.layout.height());

            Ui.drawTriangle(graphics,
                            originX - menuWidth / 2 - 15,
                            originY + menuHeight / 2,
                            5 - slideDir * slideOffset % 7, 6, 0xFFFFFF,
                            3);
            Ui.drawTriangle(graphics,
                            originX + menuWidth / 2 + 15,
                            originY + menuHeight / 2,
                            5 - -slideDir * slideOffset % 7, 6,
                            0xFFFFFF, 0x02);
        }

        /**
         * Handles menu navigation and selection.
         */
        private void handleMenuKey(int keyCode) {
            if (inputLocked) {
                return;
            }
            if (keyCode == Canvas.KEY_NUM4 ||
                keyCode == Ui.layout.keyLeft ||
                keyCode == Ui.layout.keyUp ||
                keyCode == Canvas.KEY_NUM2) {
                // Left, up, 2 and 4 all go to the previous entry and right, down, 6 and 8 to the
                // next, wrapping at both ends of the cycle array.
                menuIndex = Ui.cycleIndex(0,
                                          Ui.cycle.length - 1,
                                          menuIndex,
                                          -1);
                slideDir = -1;
                return;
            }
            if (keyCode == Canvas.KEY_NUM6 ||
                keyCode == Ui.layout.keyRight ||
                keyCode == Canvas.KEY_NUM8 ||
                keyCode == Ui.layout.keyDown) {
                menuIndex = Ui.cycleIndex(0,
                                          Ui.cycle.length - 1,
                                          menuIndex,
                                          1);
                slideDir = 1;
                return;
            }
            if (keyCode == Ui.layout.keyConfirm || keyCode == Canvas.KEY_NUM5 ||
                keyCode == Ui.layout.keyAction) {

                // The case numbers are indexes into menuItems taken through the cycle array, not
                // positions in the menu, so the entry "继续游戏" (1) is never reached.
                switch (Ui.cycle[menuIndex]) {
                    case 0:
                        inputLocked = true;
                        // Input stays locked from here on, so the prompt at 3000 cannot be left or
                        // confirmed twice.
                        sceneId = 3000;
                        return;
                    case 1:
                        sceneId = 4000;
                        return;
                    case 2:
                        // The help and about panels return to 2000, the menu, when closed; the
                        // exit entry returns to 10000, whose paint case ends the application.
                        sceneId = Ui.enterScreen(5000, 2000, true);

                        return;
                    case 3:
                        sceneId = Ui.enterScreen(6000, 2000, true);

                        return;
                    case 4:
                        sceneId = Ui.enterScreen(7000, 10000, true);
                        return;
                }
            }
        }

        /** Handles confirm and back keys on the enter-game prompt. */
        private void handlePromptKey(int keyCode) {
            if (inputLocked) {
                return;
            }
            if (keyCode == Canvas.KEY_NUM5 || keyCode == Ui.layout.keyConfirm) {
                inputLocked = true;
            } else if (keyCode == Ui.layout.keyBack) {
                sceneId = 2000;
                return;
            }

        }

    }
}
