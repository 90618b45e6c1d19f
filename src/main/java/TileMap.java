/*
 * Holds a level as a grid of integer cells, parses it from a text resource and draws each non-zero
 * cell as a frame of the map image. Pixel positions come from columnX and rowY, which offset from
 * the origin by cellSize per cell. loadLevel replaces the grid and adds the number of positive
 * cells to pieceCount, which the game lowers as pieces are taken. draw also turns the start cell
 * (value 4 or more) into an ordinary piece and places the player on it through Main.gameScreen.
 */
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap
{
  /**
   * Not reset by loadLevel; GameScreen.checkLevelEnd zeroes it before the next load.
   */
  public int pieceCount;
  
  public byte rows;
  
  public byte cols;
  
  public byte cellSize;
  
  public byte cellHeight;
  
  public int startX;
  
  public int startY;
  
  public int originX;
  
  public int originY;
  
  public int extraCols;
  
  public int extraRows;
  
  /**
   * Placeholder 2 by 2 grid until loadLevel replaces it; the constructor derives rows and cols
   * from it.
   */
  public int[][] grid = new int[2][2];
  
  public Image mapImage;
  
  public TileMap(int tileWidth, int tileHeight)
  {
    this.rows = ((byte)(this.grid.length - 1));
    this.cols = ((byte)(this.grid[0].length - 1));
    
    this.cellSize = ((byte)tileWidth);
    this.cellHeight = ((byte)tileHeight);
    
    this.originX = 64;
    this.originY = 144;
    
    this.startX = this.originX;
    this.startY = this.originY;
    this.extraCols = 0;
    this.extraRows = 0;
  }
  
  public final void setOrigin(int x, int y)
  {
    this.originX = x;
    this.originY = y;
    this.startX = this.originX;
    this.startY = this.originY;
  }
  
  /**
   * Expected text: four numbers each ending in ',', six skipped characters, then cell data up to
   * '}', where each cell ends in ',' and each row ends in ';'. Any exception is printed and the
   * method returns; a failure before the new grid is allocated leaves the old grid in place.
   */
  public final void loadLevel(String levelDataPath)
  {
    try
    {
      InputStream is = getClass().getResourceAsStream(levelDataPath);
      
      InputStreamReader isReader = new InputStreamReader(is);
      
      char[] bufferChar = new char[1];
      
      StringBuffer intBuffer = new StringBuffer();
      StringBuffer buffData = new StringBuffer();
      
      byte rowsHead = 0;
      byte colsHead = 0;
      
      // header: four comma-terminated numbers, only the first two (rows, cols) are used
      int headerIndex = 0;
      while (headerIndex < 4)
      {
        isReader.read(bufferChar, 0, 1);
        if (bufferChar[0] != ',')
        {
          intBuffer.append(bufferChar[0]);
        }
        else
        {
          switch (headerIndex)
          {
          case 0: 
            // byteValue keeps only the low 8 bits, so row and column counts above 127 do not
            // survive unchanged.
            rowsHead = Integer.valueOf(intBuffer.toString()).byteValue();
            break;
          case 1: 
            colsHead = Integer.valueOf(intBuffer.toString()).byteValue();
            break;
          case 2: 
            Integer.valueOf(intBuffer.toString()).byteValue();
            break;
          case 3: 
            Integer.valueOf(intBuffer.toString()).byteValue();
            break;
          }
          headerIndex++;
          intBuffer.delete(0, intBuffer.length());
        }
      }
      intBuffer.delete(0, intBuffer.length());
      
      this.grid = new int[rowsHead][colsHead];
      
      this.rows = ((byte)this.grid.length);
      this.cols = ((byte)this.grid[0].length);
      
      // skip the characters between the header and the grid data
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      
      // Collects everything up to the first '}'; the three reads after it consume trailing
      // characters before the stream is closed.
      while (bufferChar[0] != '}')
      {
        buffData.append(bufferChar[0]);
        
        isReader.read(bufferChar, 0, 1);
      }
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      isReader.read(bufferChar, 0, 1);
      
      is.close();
      
      int gridRow = 0;
      int cellCursor = 0;
      
      int totalLength = buffData.length();
      for (int pos = 0; pos < totalLength; pos++)
      {
        if (buffData.charAt(pos) == '}') {
          break;
        }
        
        // At ';' the row advances; the ';' and the character two places after it are deleted, and
        // the loop step skips the one between, so two characters after each ';' are dropped.
        // Example: "1,0,;xx2,0," fills row 0 with 1, 0 and row 1 with 2, 0.
        if (buffData.charAt(pos) == ';')
        {
          gridRow++;
          cellCursor = 0;
          
          buffData.deleteCharAt(pos);
          buffData.deleteCharAt(pos + 1);
          totalLength = buffData.length();
        }
        else
        {
          if (buffData.charAt(pos) == ',')
          {
            // A number is stored only once its ',' is seen; positive values add to pieceCount.
            this.grid[gridRow][cellCursor] = Integer.parseInt(intBuffer
              .toString(), 10);
            
            if (this.grid[gridRow][cellCursor] > 0)
            {
              this.pieceCount += 1;
            }
            intBuffer.delete(0, intBuffer.length());
            cellCursor++;
          }
          else
          {
            intBuffer.append(buffData.charAt(pos));
          }
        }
      }
      intBuffer.delete(0, intBuffer.length());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public final int columnX(int colIdx)
  {
    // Example with startX 30 and cellSize 36: column 2 is at x 102.
    return this.startX + colIdx * this.cellSize;
  }
  
  public final int rowY(int rowIdx)
  {
    // Rows also advance by cellSize, e.g. row 1 with startY 60 is at y 96.
    return this.startY + rowIdx * this.cellSize;
  }
  
  public final void draw(Graphics g)
  {
    try
    {
      for (int rr = 0; rr < this.extraRows + this.rows; rr++) {
        if (rr > this.rows) {
          break;
        }
        
        for (int cc = 0; cc < this.extraCols + this.cols; cc++) {
          if (cc > this.cols)
            break;
          int currTile = this.grid[rr][cc];
          
          if (currTile != 0)
          {
            // a value of 4 or more marks the player's start cell
            if (currTile >= 4)
            {
              Main.gameScreen.placePlayer(rr, cc);
              
              // Rewriting the start cell as difficulty + 1 makes the player placement happen only
              // on the first draw after loading; on that draw the frame still uses the original
              // value.
              this.grid[rr][cc] = (Main.gameScreen.difficulty + 1);
              // Facing depends on the edge the start cell is on: top row 0 (down), bottom row 3
              // (up), left column 2 (right), right column 1 (left); any other cell keeps the
              // previous direction.
              if (rr == 0)
              {
                Main.gameScreen.player.direction = 0;
              }
              else if (rr == this.rows - 1)
              {
                Main.gameScreen.player.direction = 3;
              }
              else if (cc == 0)
              {
                Main.gameScreen.player.direction = 2;
              }
              else if (cc == this.cols - 1)
              {
                Main.gameScreen.player.direction = 1;
              }
            }
            Ui.drawImageFrame(g, this.mapImage, 
              columnX(cc), 
              rowY(rr), this.cellSize, this.cellHeight, 3, currTile, 
              true);
          }
        }
      }
    }
    catch (Exception e)
    {
      // An exception stops drawing the remaining cells for this frame only.
      e.printStackTrace();
    }
  }
}
