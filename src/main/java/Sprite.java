/*
 * Keeps one sprite's pixel position, facing and frame list. Each update either moves the sprite
 * one step or advances its animation. draw shows the matching cell of a frame sheet through
 * Ui.drawImageFrame, with the facing picking the sheet row.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated sprite drawn from a frame sheet.
 */
public final class Sprite {
    public byte[] frames;
    public byte frameIndex;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public byte direction;
    public byte mode;
    public boolean blockedUp;
    public boolean blockedLeft;
    public boolean blockedDown;
    public boolean blockedRight;
    public int row;
    public int col;
    public int targetRow;
    public int targetCol;
    public byte speed;
    public byte moveStep;
    public int moveCount;
    public int moveDelay;
    public byte fastSpeed;
    public Image sprite;
    public int cols;

    private void advanceFrame() {
        if (++frameIndex >= frames.length) {
            frameIndex = 0;
        }
    }

    public final void setFrame(int index) {
        frameIndex = (byte) index;
    }

    private byte currentFrame() {
        return frames[frameIndex];
    }

    public Sprite(int externalX, int externalY, int spriteWidth, int spriteHeight, int startDirection, int spriteCols) {
        frames = new byte[]{
            0, 1, 2, 3
        };
        frameIndex = 0;
        sprite = null;
        posX = externalX;
        posY = externalY;
        width = spriteWidth;
        height = spriteHeight;
        direction = (byte) startDirection;
        mode = 0;
        blockedUp = false;
        blockedLeft = false;
        blockedDown = false;
        blockedRight = false;
        row = 0;
        col = 0;
        moveCount = 0;
        moveDelay = 0;
        speed = 2;
        // With speed 2 this is 4, so sideways steps cover 4 pixels while up and down steps cover
        // moveStep, which is 2 pixels.
        fastSpeed = (byte) (speed * 2);
        moveStep = speed;
    }

    private void moveOneStep() {
        // 0 moves down, 1 left, 2 right and 3 up; a set blocked flag for that side, or any other
        // direction value, leaves the position unchanged.
        switch (direction) {
            case 0:
                if (!blockedDown) {
                    posY += moveStep;
                    return;
                }
                break;
            case 1:
                if (!blockedLeft) {
                    posX -= fastSpeed;
                    return;
                }
                break;
            case 2:
                if (!blockedRight) {
                    posX += fastSpeed;
                    return;
                }
                break;
            case 3:
                if (!blockedUp) {
                    posY -= moveStep;
                    return;
                }
                break;
        }
    }

    public final void update() {
        if (mode == 1) {
            moveOneStep();
            return;
        }
        // Frames advance only while the value is non-zero: after setFrame(1) they play 1, 2, 3,
        // then wrap to 0 and stay there.
        if (currentFrame() != 0) {
            advanceFrame();
        }
    }

    public final void draw(Graphics graphics) {
        // drawImageCell turns 1 + frame value + cols * direction back into row = direction and
        // column = frame value, as long as the value is below cols.
        Ui.drawImageFrame(graphics, sprite, posX - 7, posY - 20, width, height, cols,
                          1 + currentFrame() + cols * direction, true);
    }
}
