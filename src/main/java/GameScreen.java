/*
 * Runs the game on a full-screen canvas whose own thread repaints at a fixed period, so each
 * frame's game logic runs inside paint. The integer state picks the screen by its hundreds: 100
 * difficulty menu, 200 play, 400 pause menu, 600 next-level load, 800 action menu, 900
 * cell-removal editor, 1000 win, 1100 lose, 1200 all-clear, 1300 exit, 1400 and 1500 help pages,
 * and 0 draws nothing. On the win, lose and exit screens the low digits count frames. keyPressed
 * handles the menus directly, but during play it only sets static direction flags, which
 * updateGame consumes on the next painted frame. init must run before startThread, and startGame
 * before play begins.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen
  extends Canvas
  implements Runnable
{
  /**
   * Created by init, and startThread starts it, so init has to come first.
   */
  public Thread gameThread;
  
  /**
   * Loop condition of run; startThread also checks it so the thread is not started twice.
   */
  public boolean running;
  
  public long frameStart;
  
  public long frameEnd;
  
  /**
   * Target frame length in milliseconds; 100 allows at most ten frames per second, and the exit
   * screen lowers it to 30.
   */
  public long framePeriod;
  
  /**
   * Counts painted frames and drives animation: the coin icon uses frame 1 + frameCounter % 3,
   * cycling 1, 2, 3, and the win and lose fades step only on even values.
   */
  public static int frameCounter = 0;
  
  /**
   * Set while the canvas is hidden; keyPressed ignores every key until showNotify clears it.
   */
  public boolean paused;
  
  public int offsetX = 0;
  
  public int offsetY = 0;
  
  /**
   * keyPressed truncates this to hundreds, so a counter value such as 1017 is handled as 1000.
   */
  public int state;
  
  /**
   * Chooses where the pause menu returns: true resumes play (200), false resumes the difficulty
   * menu (100); each way out of the pause menu sets it back to true.
   */
  public static boolean menuIdle = true;
  
  /**
   * State that loadLevel switches to after loading; checkLevelEnd sets it to 200 so later loads go
   * straight back to play.
   */
  public int returnState;
  
  public Image mapImage;
  
  public Image spriteImage;
  
  public Image backgroundImage;
  
  public Image goldImage;
  
  public TileMap level;
  
  public Sprite player;
  
  /**
   * Movement flags written by keyPressed and read by updateGame; static so clearKeys can reset
   * them without an instance.
   */
  public static boolean leftPressed = false;
  
  public static boolean rightPressed = false;
  
  public static boolean upPressed = false;
  
  public static boolean downPressed = false;
  
  /**
   * Advanced in the 600 state and set to 0 on a difficulty change, so that the next advance loads
   * level 1.
   */
  public static int levelNumber = 0;
  
  public int winFillColor;
  
  public int difficulty;
  
  /**
   * Starting value of timeLeft; the HUD shows timeLeft / 10, so 900 appears as 90.
   */
  public int levelTimeLimit;
  
  public int timeLeft;
  
  public int coins;
  
  /**
   * Charged when the editor is opened from the action menu; turnCost below is charged to reverse
   * the player's direction.
   */
  public int removeCost;
  
  public int turnCost;
  
  public long lastSecondTick;
  
  /**
   * Moved by stepFade within 0 to 6, starting at 1.
   */
  public byte fadeStep;
  
  /**
   * One cursor shared by the difficulty, pause and action menus; it is set to 0 when the pause or
   * action menu is opened from play.
   */
  public static byte menuCursor = 0;
  
  /**
   * Frames spent on the all-clear screen.
   */
  public int endCounter;
  
  public int cursorRow;
  
  public int cursorCol;
  
  /**
   * The editor cursor shows only on frames where frameCounter is a multiple of this, so it must be
   * non-zero before the editor is drawn; resetCursor sets it to 3.
   */
  public int blinkPeriod;
  
  /**
   * Once set, every later exit-screen frame requests the intro scene.
   */
  public boolean exiting;
  
  public GameScreen()
  {
    this.fadeStep = 1;
    
    this.endCounter = 0;
    this.exiting = false;
    // The thread and all resources come later from init; only frame timing and full-screen mode
    // are set here.
    this.framePeriod = 100L;
    
    setFullScreenMode(true);
  }
  
  public final void run()
  {
    // Any exception in a frame prints its trace and ends the loop, and with it the game thread.
    try
    {
      while (this.running)
      {
        this.frameStart = System.currentTimeMillis();
        
        // serviceRepaints waits for paint, so the frame's logic is finished before the frame is
        // timed.
        repaint();
        
        serviceRepaints();
        
        frameCounter++;
        
        this.frameEnd = System.currentTimeMillis();
        long frameDelta;
        // Sleeps for what remains of framePeriod: a 40 ms frame at period 100 sleeps 60 ms, and a
        // frame of 100 ms or more does not sleep.
        if ((frameDelta = this.frameEnd - this.frameStart) < this.framePeriod) {
          try
          {
            Thread.sleep(this.framePeriod - frameDelta);
          }
          catch (InterruptedException e)
          {
            e.printStackTrace();
          }
        }
      }
    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }
  }
  
  public final void paint(Graphics g)
  {
    g.translate(this.offsetX, this.offsetY);
    // Low digits are dropped, so every counter value of a screen draws the same screen; hundreds
    // 3, 5 and 7 draw nothing.
    switch (this.state / 100)
    {
    case 0: 
      return;
    case 2: 
      drawGame(g);
      return;
    case 4: 
      drawPauseMenu(g);
      return;
    case 8: 
      drawSelectMenu(g);
      return;
    case 10: 
      drawWin(g);
      return;
    case 11: 
      drawLose(g);
      return;
    case 12: 
      drawClear(g);
      return;
    case 13: 
      // Exit frames run at up to about 33 per second.
      this.framePeriod = 30L;
      
      drawExit(g);
      return;
    case 6: 
      // Loads the next level and moves on, since loadLevel sets the state; nothing is drawn
      // for this frame.
      levelNumber += 1;
      
      loadLevel(levelNumber);
      return;
    case 1: 
      drawDifficultyMenu(g);
      return;
    case 9: 
      drawEditor(g);
      return;
    case 14: 
      // The help and about pages return the state to continue with, which is stored directly.
      this.state = Ui.drawHelpPage(g, "\u5e2e\u52a9", Ui.introText, 2);
      return;
    case 15: 
      this.state = Ui.drawHelpPage(g, "\u5173\u4e8e", Ui.contactInfo, 2);
      return;
    }
  }
  
  /**
   * Drops all pending movement input; called on level load, after each movement update and on
   * entering the exit screen, so no press carries into the next screen.
   */
  private static void clearKeys()
  {
    upPressed = false;
    leftPressed = false;
    downPressed = false;
    rightPressed = false;
  }
  
  public final void keyPressed(int keyCode)
  {
    if (this.paused) {
      return;
    }
    switch (this.state / 100 * 100)
    {
    case 0: 
      return;
    case 200: 
      // During play, 5 opens the action menu (800) and confirm opens the pause menu (400), each
      // with the cursor on its first item.
      if (keyCode == Canvas.KEY_NUM5)
      {
        menuCursor = 0;
        this.state = 800;
      }
      if (keyCode == Ui.layout.keyConfirm)
      {
        menuCursor = 0;
        this.state = 400;
      }
      // Direction flags are set only while the player stands (mode 0), so presses during a jump
      // are dropped.
      if (((keyCode == Ui.layout.keyUp) || (keyCode == Canvas.KEY_NUM2)) && (this.player.mode == 0)) {
        upPressed = true;
      }
      if (((keyCode == Ui.layout.keyDown) || (keyCode == Canvas.KEY_NUM8)) && (this.player.mode == 0)) {
        downPressed = true;
      }
      if (((keyCode == Ui.layout.keyLeft) || (keyCode == Canvas.KEY_NUM4)) && (this.player.mode == 0)) {
        leftPressed = true;
      }
      if (((keyCode == Ui.layout.keyRight) || (keyCode == Canvas.KEY_NUM6)) && (this.player.mode == 0)) {
        rightPressed = true;
      }
      return;
    case 900: 
      if ((keyCode == Ui.layout.keyUp) || (keyCode == Canvas.KEY_NUM2)) {
        // The editor cursor moves one cell per press, bounded by the grid's last row and last
        // column indexes.
        this.cursorRow = Ui.cycleIndex(0, this.level.grid.length - 1, this.cursorRow, -1);
      }
      if ((keyCode == Canvas.KEY_NUM8) || (keyCode == Ui.layout.keyDown)) {
        this.cursorRow = Ui.cycleIndex(0, this.level.grid.length - 1, this.cursorRow, 1);
      }
      if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Ui.layout.keyLeft)) {
        this.cursorCol = Ui.cycleIndex(0, this.level.grid[0].length - 1, this.cursorCol, -1);
      }
      if ((keyCode == Canvas.KEY_NUM6) || (keyCode == Ui.layout.keyRight)) {
        this.cursorCol = Ui.cycleIndex(0, this.level.grid[0].length - 1, this.cursorCol, 1);
      }
      // A cell is removed only when it is occupied and is not the cell the player is on.
      if (((keyCode == Ui.layout.keyConfirm) || (keyCode == Ui.layout.keyAction) || (keyCode == Canvas.KEY_NUM5)) && (this.level.grid[this.cursorRow][this.cursorCol] != 0) && ((this.cursorRow != this.player.row) || (this.cursorCol != this.player.col)))
      {
        // Removing a piece also lowers pieceCount, so the next checkLevelEnd can declare a win if
        // one piece remains.
        this.level.grid[this.cursorRow][this.cursorCol] = 0;
        this.state = 200;
        this.level.pieceCount -= 1;
      }
      // Cancel refunds removeCost, which was charged when the editor was opened.
      if (keyCode == Ui.layout.keyBack)
      {
        this.coins += this.removeCost;
        this.state = 200;
      }
      return;
    case 1300: 
      return;
    case 100: 
      handleDifficultyKey(keyCode);
      return;
    case 1400: 
      this.state = Ui.handleScrollKey(keyCode);
      return;
    case 1500: 
      this.state = Ui.handleScrollKey(keyCode);
      return;
    case 400: 
      if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Ui.layout.keyLeft) || (keyCode == Ui.layout.keyUp) || (keyCode == Canvas.KEY_NUM2)) {
        menuCursor = Ui.cycleIndex(0, Ui.menuButtons[1].length, menuCursor, -1);
      } else if ((keyCode == Canvas.KEY_NUM6) || (keyCode == Ui.layout.keyRight) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Ui.layout.keyDown)) {
        menuCursor = Ui.cycleIndex(0, Ui.menuButtons[1].length, menuCursor, 1);
      }
      if ((keyCode == Ui.layout.keyConfirm) || (keyCode == Ui.layout.keyAction) || (keyCode == Canvas.KEY_NUM5)) {
        switch (menuCursor)
        {
        // Resume item: returns to play or to the difficulty menu according to menuIdle.
        case 0: 
          if (menuIdle) {
            this.state = 200;
          } else {
            this.state = 100;
          }
          menuIdle = true;
          
          break;
        case 1: 
          this.state = Ui.enterScreen(1400, 400, true); break;
        case 2: 
          this.state = Ui.enterScreen(1500, 400, true); break;
        case 3: 
          // Exit item starts the exit screen at its first frame, 1300.
          this.state = 1300; break;
        }
      }
      if ((keyCode == Ui.layout.keyBack) || (keyCode == Ui.layout.keySelect))
      {
        if (menuIdle) {
          this.state = 200;
        } else {
          this.state = 100;
        }
        menuIdle = true;
      }
      return;
    case 300: 
      return;
    case 1200: 
      return;
    case 700: 
      return;
    case 800: 
      if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Ui.layout.keyLeft) || (keyCode == Ui.layout.keyUp) || (keyCode == Canvas.KEY_NUM2)) {
        menuCursor = Ui.cycleIndex(0, Ui.gameButtons.length - 1, menuCursor, -1);
      } else if ((keyCode == Canvas.KEY_NUM6) || (keyCode == Ui.layout.keyRight) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Ui.layout.keyDown)) {
        menuCursor = Ui.cycleIndex(0, Ui.gameButtons.length - 1, menuCursor, 1);
      }
      if ((keyCode == Ui.layout.keyConfirm) || (keyCode == Ui.layout.keyAction) || (keyCode == Canvas.KEY_NUM5)) {
        switch (menuCursor)
        {
        case 0: 
          // An unaffordable action leaves the menu open and unchanged; drawSelectMenu shows that
          // item in another button colour.
          if (this.coins - this.removeCost < 0) {
            return;
          }
          this.coins -= this.removeCost;
          
          // resetCursor must run before state 900 so the cursor starts at (0, 0) and blinkPeriod
          // is non-zero for drawCursor.
          resetCursor();
          this.state = 900;
          break;
        case 1: 
          if (this.coins - this.turnCost < 0) {
            return;
          }
          this.coins -= this.turnCost;
          // Swaps each direction with its opposite, 3 (up) with 0 (down) and 1 (left) with 2
          // (right), using the codes scanTarget assigns; this allows the move back that
          // updatePlayerMove otherwise refuses.
          if (this.player.direction == 3) {
            this.player.direction = 0;
          } else if (this.player.direction == 0) {
            this.player.direction = 3;
          } else if (this.player.direction == 1) {
            this.player.direction = 2;
          } else if (this.player.direction == 2) {
            this.player.direction = 1;
          }
          this.state = 200;
        }
      }
      if ((keyCode == Ui.layout.keyBack) || (keyCode == Ui.layout.keySelect)) {
        this.state = 200;
      }
      return;
    case 1100: 
      // On the lose screen confirm skips straight to the exit screen; the win screen below does
      // the same rather than loading the next level.
      if (keyCode == Ui.layout.keyConfirm)
      {
        this.state = 1300;
        return;
      }
      return;
    case 1000: 
      if (keyCode == Ui.layout.keyConfirm)
      {
        this.state = 1300;
        return;
      }
      return;
    }
  }
  
  /**
   * Flags are cleared by updateGame every frame, so releases need no handling.
   */
  public final void keyReleased(int keyCode) {}
  
  /**
   * Remembers whether exactly the difficulty menu (100) was showing, then forces the pause menu so
   * play resumes through it.
   */
  public final void hideNotify()
  {
    this.paused = true;
    if (this.state == 100) {
      menuIdle = false;
    } else {
      menuIdle = true;
    }
    this.state = 400;
  }
  
  public final void showNotify()
  {
    this.paused = false;
  }
  
  public final void startThread()
  {
    if (!this.running)
    {
      this.running = true;
      
      this.gameThread.start();
    }
  }
  
  /**
   * Starts a fresh game: level 1, difficulty 0, no coins, difficulty menu showing; returnState 100
   * is only a start value, since handleDifficultyKey sets state to 200 after its own load.
   */
  public final void startGame()
  {
    resetMenuCursor();
    resetLevelVars();
    this.state = 100;
    this.returnState = 100;
  }
  
  public final void init()
  {
    // Images must be loaded before initPlayer, which copies the sprite and map image references
    // into the player and the level.
    this.gameThread = new Thread(this);
    
    loadImages();
    
    initPlayer();
  }
  
  /**
   * Each image loads only while its field is null, so a repeated init reuses the ones already
   * loaded.
   */
  private void loadImages()
  {
    if (this.backgroundImage == null) {
      this.backgroundImage = Ui.loadImage("/res/bg0.png", true);
    }
    if (this.mapImage == null) {
      this.mapImage = Ui.loadImage("/res/map.png", true);
    }
    if (this.spriteImage == null) {
      this.spriteImage = Ui.loadImage("/res/sprite.png", true);
    }
    if (this.goldImage == null) {
      this.goldImage = Ui.loadImage("/res/gold.png", true);
    }
  }
  
  /**
   * Difficulty 0 to 2 selects the file family, e.g. difficulty 1 and number 3 give
   * /res/normal_3.png; a higher difficulty, set after the last hard level is won, goes to the
   * all-clear screen (1200) instead.
   */
  private void loadLevel(int number)
  {
    if (this.difficulty <= 2)
    {
      // The timer restarts at the full limit from now, and stale movement flags are dropped before
      // the grid changes.
      this.lastSecondTick = System.currentTimeMillis();
      
      this.timeLeft = this.levelTimeLimit;
      
      String levelPath = null;
      clearKeys();
      
      if (this.difficulty == 0) {
        levelPath = "/res/easy_" + number + ".png";
      } else if (this.difficulty == 1) {
        levelPath = "/res/normal_" + number + ".png";
      } else if (this.difficulty == 2) {
        levelPath = "/res/hard_" + number + ".png";
      }
      this.level.loadLevel(levelPath);
      
      this.state = this.returnState;
    }
    else
    {
      this.state = 1200;
    }
  }
  
  /**
   * Runs after each play frame, and running out of time is checked first. A level is won when one
   * piece is left, the one under the player; pieceCount is zeroed here because TileMap.loadLevel
   * adds to it without resetting it.
   */
  private void checkLevelEnd()
  {
    if (this.timeLeft == 0)
    {
      this.state = 1100;
    }
    else if (this.level.pieceCount == 1)
    {
      this.state = 1000;
      this.returnState = 200;
      this.level.pieceCount = 0;
    }
  }
  
  private static void drawDifficultyMenu(Graphics g)
  {
    int cx = Ui.layout.centerX;
    int centerY = Ui.layout.centerY;
    
    // nextInt() % 2 is -1, 0 or 1, so the menu shakes by up to one pixel each frame.
    int jitterX = cx + Ui.random.nextInt() % 2;
    int jitterY = centerY + Ui.random.nextInt() % 2;
    
    Ui.fillScreen(g, 0);
    
    Ui.drawButton(g, jitterX - 40, jitterY - 12, 80, 30, 4428801, 0);
    Ui.drawGradientText(g, Ui.difficultyNames[menuCursor], jitterX, jitterY - 8, 0, 16776960, -786432, Graphics.TOP | Graphics.HCENTER);
    
    Math.abs(Ui.random.nextInt());
    Ui.drawTriangle(g, jitterX - 50, jitterY, 6, 8, 16777215, 3);
    Ui.drawTriangle(g, jitterX + 48, jitterY, 6, 8, 16777215, 2);
    
    Ui.drawButton(g, 1, Ui.layout.height() - 18, Ui.layout.width - 2, 16, 4428801, 1);
    g.setColor(16776960);
    
    g.drawString("\u786e\u5b9a", 2, Ui.layout.height() - 6, Graphics.BOTTOM | Graphics.LEFT);
  }
  
  /**
   * Unlike the other menus, 5 does not confirm here; only the confirm and action keys do. Each
   * difficulty starts with 100 coins, and levelNumber (1 after startGame) is loaded from the
   * chosen set before play (200) is forced.
   */
  private void handleDifficultyKey(int keyCode)
  {
    if ((keyCode == Canvas.KEY_NUM4) || (keyCode == Ui.layout.keyLeft) || (keyCode == Ui.layout.keyUp) || (keyCode == Canvas.KEY_NUM2)) {
      menuCursor = Ui.cycleIndex(0, Ui.difficultyNames.length - 1, menuCursor, -1);
    } else if ((keyCode == Canvas.KEY_NUM6) || (keyCode == Ui.layout.keyRight) || (keyCode == Canvas.KEY_NUM8) || (keyCode == Ui.layout.keyDown)) {
      menuCursor = Ui.cycleIndex(0, Ui.difficultyNames.length - 1, menuCursor, 1);
    }
    if ((keyCode == Ui.layout.keyConfirm) || (keyCode == Ui.layout.keyAction))
    {
      this.difficulty = menuCursor;
      
      if (this.difficulty == 0) {
        this.coins = 100;
      } else if (this.difficulty == 1) {
        this.coins = 100;
      } else if (this.difficulty == 2) {
        this.coins = 100;
      }
      this.backgroundImage = Ui.loadImage("/res/bg" + this.difficulty + ".png", true);
      loadLevel(levelNumber);
      
      this.state = 200;
    }
  }
  
  private void resetLevelVars()
  {
    this.difficulty = 0;
    this.levelTimeLimit = 900;
    this.timeLeft = this.levelTimeLimit;
    levelNumber = 1;
    this.turnCost = 50;
    this.removeCost = 100;
    this.coins = 0;
  }
  
  private void initPlayer()
  {
    // The level uses 36 by 39 pixel cells drawn from (30, 60); the player's position is set later
    // by placePlayer when the level's start cell is first drawn.
    this.player = new Sprite(0, 0, 48, 45, 0, 0);
    
    this.player.cols = 4;
    
    this.player.sprite = this.spriteImage;
    
    this.level = new TileMap(36, 39);
    this.level.setOrigin(30, 60);
    this.level.mapImage = this.mapImage;
    
    this.lastSecondTick = System.currentTimeMillis();
  }
  
  private void drawGame(Graphics g)
  {
    // Order matters: updateGame moves the player first, level.draw may call placePlayer for the
    // start cell and so precedes player.draw, and drawHud ticks the timer before checkLevelEnd
    // reads it.
    Ui.fillScreen(g, 16776960);
    
    g.drawImage(this.backgroundImage, 0, 0, 0);
    
    updateGame();
    
    this.level.draw(g);
    
    this.player.draw(g);
    
    drawHud(g);
    
    checkLevelEnd();
  }
  
  private void drawHud(Graphics g)
  {
    long currentSec = System.currentTimeMillis();
    // currentSec is the whole seconds since lastSecondTick; once one has passed, one is taken off
    // timeLeft and lastSecondTick moves on by those seconds.
    currentSec = (currentSec - this.lastSecondTick) / 1000L;
    // Example: 2.4 s after lastSecondTick, currentSec is 2, timeLeft drops by only one and
    // lastSecondTick advances 2000 ms, keeping the 0.4 s remainder; timeLeft never goes below 0
    // here.
    if ((currentSec != 0L) && (this.timeLeft != 0))
    {
      this.timeLeft -= 1;
      this.lastSecondTick += currentSec * 1000L;
    }
    // Integer division: 900 shows as 90 and 9 shows as 0.
    Ui.drawShadowText(g, String.valueOf(this.timeLeft / 10), Ui.layout.centerX, 7, 16711935, 16776960, Graphics.TOP | Graphics.HCENTER);
    
    Ui.drawImageFrame(g, this.goldImage, -10, -50, 10, 10, 3, 
      1 + frameCounter % 3, true);
    Ui.drawGradientText(g, String.valueOf(this.coins), 30, 7, 0, 16776960, -786432, 0);
    
    Ui.drawGradientText(g, "\u7b2c" + levelNumber + "\u5173", Ui.layout.centerX + 46, 7, 0, 16776960, -786432, 0);
  }
  
  private void drawWin(Graphics g)
  {
    // Frames 1000 to 1020 show the win text (21 frames), 1021 to 1040 run the fade on even frames,
    // and the end of the fade or any later value moves to 600, which loads the next level.
    if (this.state <= 1020)
    {
      Ui.fillScreen(g, this.winFillColor);
      // Finishing level 10 moves to the next difficulty and sets levelNumber to 0, so the 600
      // state's increment loads level 1; this runs on the first win frame only, since levelNumber
      // is no longer 10 afterwards, and difficulty 3 makes loadLevel show the all-clear screen.
      if (levelNumber == 10)
      {
        if (this.difficulty == 0)
        {
          Ui.drawGradientText(g, "\u8fdb\u5165\u4e2d\u7ea7\u96be\u5ea6!", Ui.layout.centerX, Ui.layout.centerY + 18, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
          this.difficulty = 1;
          levelNumber = 0;
          this.backgroundImage = Ui.loadImage("/res/bg" + this.difficulty + ".png", true);
        }
        else if (this.difficulty == 1)
        {
          Ui.drawGradientText(g, "\u8fdb\u5165\u9ad8\u7ea7\u96be\u5ea6!", Ui.layout.centerX, Ui.layout.centerY + 18, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
          this.difficulty = 2;
          levelNumber = 0;
          
          this.backgroundImage = Ui.loadImage("/res/bg" + this.difficulty + ".png", true);
        }
        else if (this.difficulty == 2)
        {
          Ui.drawGradientText(g, "\u83b7\u5f97\u5168\u80dc!", Ui.layout.centerX, Ui.layout.centerY + 18, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
          
          this.difficulty = 3;
          levelNumber = 0;
          
          this.backgroundImage = null;
        }
      }
      Ui.drawGradientText(g, "\u4f60\u80dc\u5229\u4e86!", Ui.layout.centerX, Ui.layout.centerY, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
      this.state += 1;
    }
    else if (this.state <= 1040)
    {
      Ui.fillScreen(g, this.winFillColor);
      if (frameCounter % 2 == 0)
        if (stepFade(true))
        {
          this.state += 1;
        }
        else
        {
          if (this.difficulty == 3) {
            this.state = 1200;
          }
          this.state = 600;
        }
    }
    else
    {
      this.state = 600;
    }
  }
  
  /**
   * Moves fadeStep one step toward 6 (fadeIn) or toward 0 and returns true; at a bound it undoes
   * the step and returns false. Example from 1: five calls reach 6, and the sixth returns false
   * with fadeStep still 6.
   */
  private boolean stepFade(boolean fadeIn)
  {
    boolean flag = true;
    if (fadeIn)
    {
      this.fadeStep = ((byte)(this.fadeStep + 1));
      if (this.fadeStep > 6)
      {
        this.fadeStep = ((byte)(this.fadeStep - 1));
        flag = false;
      }
    }
    else
    {
      this.fadeStep = ((byte)(this.fadeStep - 1));
      if (this.fadeStep < 0)
      {
        this.fadeStep = ((byte)(this.fadeStep + 1));
        flag = false;
      }
    }
    return flag;
  }
  
  private static void resetMenuCursor()
  {
    menuCursor = 0;
  }
  
  private static void drawPauseMenu(Graphics g)
  {
    Ui.fillScreen(g, 0);
    
    int cx = Ui.layout.centerX;
    int cy = Ui.layout.centerY;
    Ui.drawButton(g, cx - 70, cy - 10, 140, 30, 4428801, 0);
    // Row menuCursor of Ui.menuButtons gives the centre title in column 0 and the two soft-key
    // labels in columns 1 and 2.
    Ui.drawGradientText(g, Ui.menuButtons[menuCursor][0], cx, cy - 8, 0, 16776960, -786432, Graphics.TOP | Graphics.HCENTER);
    
    Math.abs(Ui.random.nextInt());
    Ui.drawTriangle(g, cx - 85, cy + 5, 6, 8, 16777215, 3);
    Ui.drawTriangle(g, cx + 85, cy + 5, 6, 8, 16777215, 2);
    
    Ui.drawButton(g, 2, Ui.layout.height() - 20, Ui.layout.width - 4, 15, 4428801, 1);
    
    Ui.drawGradientText(g, Ui.menuButtons[menuCursor][1], 2, Ui.layout.height() - 30, 0, 16776960, -786432, 0);
    Ui.drawGradientText(g, Ui.menuButtons[menuCursor][2], Ui.layout.width - 45, Ui.layout.height() - 30, 0, 16776960, -786432, 0);
  }
  
  private void drawLose(Graphics g)
  {
    // Same timing as drawWin: 1100 to 1120 show the message, 1121 to 1140 fade on even frames,
    // then the exit screen follows.
    if (this.state <= 1120)
    {
      Ui.drawGradientText(g, "\u6e38\u620f\u5931\u8d25!!!!!", Ui.layout.centerX, Ui.layout.centerY, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
      this.state += 1;
    }
    else if (this.state <= 1140)
    {
      if (frameCounter % 2 == 0)
        if (stepFade(true))
        {
          this.state += 1;
        }
        else
        {
          this.state = 1300;
        }
    }
    else {
      this.state = 1300;
    }
  }
  
  private void drawClear(Graphics g)
  {
    Ui.drawGradientText(g, "\u606d\u559c\u4f60\u901a\u5173\u4e86!", Ui.layout.centerX, Ui.layout.centerY, 16776960, 987136, 786432, Graphics.TOP | Graphics.HCENTER);
    // Post-increment: the move to the exit screen happens on the 42nd call, when the old value 41
    // exceeds 40.
    if (this.endCounter++ > 40) {
      this.state = 1300;
    }
  }
  
  private void drawSelectMenu(Graphics g)
  {
    Ui.fillScreen(g, 0);
    int buttonColor = 4428801;
    // highlight the button when the selected action cannot be paid for
    if (((this.coins - this.turnCost < 0) && (menuCursor == 1)) || ((this.coins - this.removeCost < 0) && (menuCursor == 0))) {
      buttonColor = 14417289;
    }
    // Both actions share one button, so only the colour shows whether the selected one is
    // affordable.
    Ui.drawButton(g, Ui.layout.centerX - 40, Ui.layout.centerY - 10, 80, 30, buttonColor, 0);
    Ui.drawGradientText(g, Ui.gameButtons[menuCursor][0], Ui.layout.centerX, Ui.layout.centerY - 8, 0, 16776960, -786432, Graphics.TOP | Graphics.HCENTER);
    
    Math.abs(Ui.random.nextInt());
    Ui.drawTriangle(g, Ui.layout.centerX - 50, Ui.layout.centerY + 5, 6, 8, 16777215, 3);
    Ui.drawTriangle(g, Ui.layout.centerX + 48, Ui.layout.centerY + 5, 6, 8, 16777215, 2);
    
    Ui.drawButton(g, 2, Ui.layout.height() - 20, Ui.layout.width - 4, 15, 4428801, 1);
    
    Ui.drawGradientText(g, Ui.gameButtons[menuCursor][1], 2, Ui.layout.height() - 28, 0, 16776960, -786432, 0);
    Ui.drawGradientText(g, Ui.gameButtons[menuCursor][2], Ui.layout.width - 45, Ui.layout.height() - 28, 0, 16776960, -786432, 0);
  }
  
  private void resetCursor()
  {
    this.cursorRow = 0;
    this.cursorCol = 0;
    this.blinkPeriod = 3;
  }
  
  private void drawEditor(Graphics g)
  {
    Ui.fillScreen(g, 16776960);
    
    g.drawImage(this.backgroundImage, 0, 0, 0);
    
    updateGame();
    
    this.level.draw(g);
    
    drawCursor(g);
    
    this.player.draw(g);
  }
  
  private void drawCursor(Graphics g)
  {
    // With blinkPeriod 3 the cursor shows on every third frame, in a random colour each time.
    if (frameCounter % this.blinkPeriod == 0)
    {
      g.setColor(Ui.random.nextInt());
      
      // The rectangle is cellSize - 2 wide and cellHeight - 3 high, just inside one cell.
      g.drawRect(this.level.columnX(this.cursorCol) + 20, 
        this.level.rowY(this.cursorRow) - this.level.cellHeight + 70, 
        this.level.cellSize - 2, this.level.cellHeight - 3);
    }
  }
  
  private void drawExit(Graphics g)
  {
    // Exit takes two frames: at 1300 the keys are cleared and state moves to 1301; on the next
    // frame the screen turns white, exiting is set and the intro scene is requested with 2000
    // passed to switchScene.
    Ui.random.nextInt();
    Ui.random.nextInt();
    Ui.fillScreen(g, 0);
    
    Ui.drawGradientText(g, "\u9000\u51fa\u6e38\u620f", Ui.layout.centerX, Ui.layout.centerY, 0, 16776960, -786432, Graphics.TOP | Graphics.HCENTER);
    if (this.state++ == 1300) {
      clearKeys();
    } else {
      g.setColor(255, 255, 255);
      g.fillRect(0, 0, Ui.layout.width, Ui.layout.height());
      this.exiting = true;
    }
    if (this.exiting)
    {
      Main.switchScene(Main.SCENE_INTRO, 2000);
      
      Main.showScene(Main.SCENE_INTRO);
    }
  }
  
  /**
   * Puts the player on the given grid cell.
   */
  public final void placePlayer(int startRow, int startCol)
  {
    // Pixel and grid positions are set together so the jump checks in updateGame, which compare
    // both, start consistent.
    this.player.posX = this.level.columnX(startCol);
    this.player.posY = this.level.rowY(startRow);
    this.player.row = startRow;
    this.player.col = startCol;
  }
  
  private void updateGame()
  {
    // Flags are consumed once per frame and then cleared, so each key press triggers at most one
    // scan.
    if ((upPressed) || (downPressed) || (leftPressed) || (rightPressed))
    {
      updatePlayerMove();
      clearKeys();
    }
    this.player.update();
    
    // Mode 1 is a jump from (row, col) to (targetRow, targetCol); past halfway frame 2
    // is shown, and on arrival the cell left is cleared and one piece is taken off.
    if (this.player.mode == 1) {
      // Direction codes as scanTarget sets them: 3 up, 0 down, 1 left, 2 right.
      if (this.player.direction == 3)
      {
        // Example going up from row 4 to row 1 with origin y 60 and cell size 36: rowY gives 204
        // and 96, the midpoint is (204 - 96) / 2 + 96 = 150, so frame 2 shows once posY reaches
        // 150 and the landing happens at 96.
        if (this.player.posY <= (this.level.rowY(this.player.row) - this.level.rowY(this.player.targetRow)) / 2 + this.level.rowY(this.player.targetRow)) {
          this.player.setFrame(2);
        }
        if (this.player.posY <= this.level.rowY(this.player.targetRow))
        {
          // The cell being left is cleared before row is overwritten, because it is indexed by the
          // old row.
          this.level.grid[this.player.row][this.player.col] = 0;
          this.player.posY = this.level.rowY(this.player.targetRow);
          this.player.row = this.player.targetRow;
          this.player.setFrame(3);
          this.player.mode = 0;
          this.level.pieceCount -= 1;
        }
      }
      else if (this.player.direction == 0)
      {
        if (this.player.posY >= (this.level.rowY(this.player.row) - this.level.rowY(this.player.targetRow)) / 2 + this.level.rowY(this.player.targetRow)) {
          this.player.setFrame(2);
        }
        if (this.player.posY >= this.level.rowY(this.player.targetRow))
        {
          this.level.grid[this.player.row][this.player.col] = 0;
          this.player.posY = this.level.rowY(this.player.targetRow);
          this.player.row = this.player.targetRow;
          this.player.setFrame(3);
          this.player.mode = 0;
          this.level.pieceCount -= 1;
        }
      }
      else if (this.player.direction == 1)
      {
        if (this.player.posX <= (this.level.columnX(this.player.col) - this.level.columnX(this.player.targetCol)) / 2 + this.level.columnX(this.player.targetCol)) {
          this.player.setFrame(2);
        }
        if (this.player.posX <= this.level.columnX(this.player.targetCol))
        {
          this.level.grid[this.player.row][this.player.col] = 0;
          this.player.col = this.player.targetCol;
          this.player.posX = this.level.columnX(this.player.targetCol);
          this.player.setFrame(3);
          this.player.mode = 0;
          this.level.pieceCount -= 1;
        }
      }
      else if (this.player.direction == 2)
      {
        if (this.player.posX >= (this.level.columnX(this.player.col) - this.level.columnX(this.player.targetCol)) / 2 + this.level.columnX(this.player.targetCol)) {
          this.player.setFrame(2);
        }
        if (this.player.posX >= this.level.columnX(this.player.targetCol))
        {
          this.level.grid[this.player.row][this.player.col] = 0;
          this.player.col = this.player.targetCol;
          this.player.posX = this.level.columnX(this.player.targetCol);
          this.player.setFrame(3);
          this.player.mode = 0;
          this.level.pieceCount -= 1;
        }
      }
    }
  }
  
  private int updatePlayerMove()
  {
    // A press opposite to the last move is refused: up after moving down (0), down after up (3),
    // left after right (2), right after left (1); reversing costs turnCost through the action
    // menu.
    if ((upPressed) && (this.player.direction != 0)) {
      scanTarget(-1, 0);
    }
    if ((downPressed) && (this.player.direction != 3)) {
      scanTarget(1, 0);
    }
    if ((leftPressed) && (this.player.direction != 2)) {
      scanTarget(0, -1);
    }
    if ((rightPressed) && (this.player.direction != 1)) {
      scanTarget(0, 1);
    }
    return 1;
  }
  
  /**
   * Starting one cell past the player, skips cells of 0 or below and targets the first positive
   * one, starting a jump (mode 1, frame 1) and recording its direction. Example: player at (2, 1)
   * scanning right, columns 2 and 3 empty and column 4 holding 3, gives target (2, 4) with
   * direction 2. If the grid edge comes first, the player is left as it was.
   */
  private boolean scanTarget(int rowStep, int colStep)
  {
    int targetRow = this.player.row + rowStep;
    int targetCol = this.player.col + colStep;
    
    // walk in the given direction until the first occupied cell
    while ((targetRow <= this.level.grid.length - 1) && (targetRow >= 0) && 
      (targetCol <= this.level.grid[0].length - 1) && 
      (targetCol >= 0))
    {
      int cell = this.level.grid[targetRow][targetCol];
      if (cell > 0)
      {
        this.player.targetRow = targetRow;
        this.player.targetCol = targetCol;
        this.player.mode = 1;
        this.player.setFrame(1);
        if (rowStep > 0) {
          this.player.direction = 0;
        } else if (rowStep < 0) {
          this.player.direction = 3;
        } else if (colStep > 0) {
          this.player.direction = 2;
        } else if (colStep < 0) {
          this.player.direction = 1;
        }
        break;
      }
      else
      {
        targetRow += rowStep;
        targetCol += colStep;
      }
    }
    return false;
  }
}
