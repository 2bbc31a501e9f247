/*
 * Switches the game canvas between menu and information pages and sets each one up. showPage puts
 * the canvas into state 1, records the page number and clears the page text. It then, by page,
 * loads images, sets cursor values on gameData, fills page text or resets the game mode. subLevel
 * picks which of three level introductions page 11 shows and is reset to zero after every call, so
 * callers set it just before showPage(11). preparePage supplies menu labels for pages 9 and 10,
 * and drawArrow draws small black triangles.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameMenu;

 final class ScreenStateHandler
 {
   /**
    * Picks the level text and image for page 11; cleared by every showPage call.
    */
   int subLevel;
   /**
    * Current page number, as last passed to showPage.
    */
   int state;
   Image image;
   final GameCanvas canvas;

   ScreenStateHandler(GameCanvas paramGameCanvas, int paramInt)
   {
     this.canvas = paramGameCanvas;
     // Every handler starts on page 0.
     showPage(0);
   }

   final void showPage(int paramInt)
   {
     // Coming from another canvas state drops the main sprite image; the message and collection
     // happen only when the previous page was 0.
     if (this.canvas.state != 1)
     {
       this.canvas.spriteSet.mainImage = null;
       if (this.state == 0)
       {
         System.out.println("create menu_bnt");
         System.gc();
       }
     }
     this.canvas.state = 1;
     this.state = paramInt;
     // Pages that set no text keep it null. Page numbers without a case, such as 3, get only this
     // reset and the background check at the end.
     this.canvas.spriteSet.pageText = null;
     switch (this.state)
     {
     case 0:
       // Page 0 drops the name form and menu view, loads its screen data and swaps in the two
       // button images. It releases the other sprite images before collecting garbage.
       if (this.canvas.nameForm != null)
         this.canvas.nameForm = null;
       if (this.canvas.menuView != null)
         this.canvas.menuView = null;
       this.canvas.gameData.loadScreen(this.state);
       this.canvas.gameData.setCursor(15, 35, GameMenu.screenWidth / 2);
       this.canvas.spriteSet.mainImage = null;
       this.canvas.spriteSet.mainImage = GameMenu.loadImage("/btn1");
       this.image = null;
       this.image = GameMenu.loadImage("/btn2");
       this.canvas.spriteSet.releaseImages();
       System.gc();
       break;
     case 1:
       this.canvas.setPageText(this.state, 0);
       this.canvas.gameData.setCursor(90, 50, 12);
       break;
     case 2:
       this.canvas.setPageText(this.state, 0);
       this.canvas.gameData.setCursor(90, 50, 12);
       break;
     // Pages 4, 5, 10, 11, 21 and 30 reset GameCanvas.pageIndex to 1; pages 4 and 7 also set
     // gameData.flag to 15.
     case 4:
       this.canvas.setPageText(this.state, 0);
       this.canvas.gameData.setCursor(15, 22, 15);
       this.canvas.gameData.flag = 15;
       GameCanvas.pageIndex = 1;
       break;
     case 5:
       this.canvas.gameData.fontSize = 11;
       this.canvas.gameData.setCursor(15, 25, 13);
       this.canvas.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 7:
       this.canvas.setPageText(this.state, 0);
       this.canvas.gameData.setCursor(15, 22, 12);
       this.canvas.gameData.flag = 15;
       break;
     case 9:
       // Page 9 only resets the game mode; its menu labels come from preparePage.
       this.canvas.gameState.mode = 0;
       break;
     case 10:
       this.canvas.gameData.setCursor(5, 25, 12);
       this.canvas.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 11:
       // Page 11 replaces the background with /pbg, so the /mbg fallback at the end is skipped.
       this.canvas.background = null;
       this.canvas.background = GameMenu.loadImage("/pbg");
       this.canvas.spriteSet.pageText = null;
       this.canvas.gameData.fontSize = 7;
       // cursorX is two thirds of the screen height plus 10, with integer division: a
       // 320-pixel-high screen gives 640 / 3 = 213, then 223.
       this.canvas.gameData.cursorX = (2 * GameMenu.screenHeight / 3 + 10);
       GameCanvas.pageIndex = 1;
       // Only sub-levels 0 to 2 have text and an image; any other value leaves pageText null and
       // mainImage unchanged.
       switch (this.subLevel)
       {
       case 0:
         this.canvas.spriteSet.mainImage = null;
         this.canvas.spriteSet.mainImage = GameMenu.loadImage("/l1-start");
         this.canvas.spriteSet.pageText = new String[] { "", "Diamonds tell a  ", "remarkable story,", "natural diamonds ", "have fascinated  ", "mankind throughout ", "the centuries. Not ", "", "only were they rare", "and beautiful, they", "were unique and no ", "2 diamonds are the ", "same. Each has its ", "own characteristics ", "", "and has been through", "its individual    ", "journey from mine", "to finger.         ", "", "" };
         break;
       case 1:
         this.canvas.spriteSet.mainImage = null;
         this.canvas.spriteSet.mainImage = GameMenu.loadImage("/l2-start");
         this.canvas.spriteSet.pageText = new String[] { "", "Natural diamonds are", "enchanting treasures.", "They hold incredible ", "tales of passion and ", "intrigue, love won ", "and betrayed, empires", "", "conquered and lost,  ", "stories which embody ", "thbeauty, magic and  ", "mystery of diamonds. ", "The cut of a diamond", " determines its    ", "", "brilliance. Today ", "there are many", "different cuts of a", "diamond sometimes ", "customized to the   ", "design of a piece of ", "", "jewellery. At Lumora ", "we consider cut the most", "important diamond", "characteristic because", "even if a diamond has     ", "perfect color and ", "", "clarity, a diamond with", "a poor cut will leave ", "the diamond lacking    ", "in brilliance.", "", "" };
         break;
       case 2:
         this.canvas.spriteSet.mainImage = null;
         this.canvas.spriteSet.mainImage = GameMenu.loadImage("/l3-start");
         this.canvas.spriteSet.pageText = new String[] { "", "Rare, precious and  ", "always sparkling with", "elegance fine jewellery", "is an art form that ", "always finds a way to", "charm. It is the ", "", "ultimate expression of", "a diamond, the   ", "destination point of ", "its journey from rough", "Our designers and ", "master craftsmanship", "", "strive to surprise and", "delight with every look.", "The fusion of intricate", "designs, meticulous  ", "selection of diamonds  ", "and delicate setting all", "", "in pursuit of perfection.", "Our creations and designs", "demonstrate our heritage", "and expertise.       ", "", "" };
       }
       this.canvas.spriteSet.loadImages();
       // hint tracks the sub-level plus one. Level images are reloaded only when hint changes, so
       // reopening the same introduction skips that load.
       this.canvas.gameState.level = 1;
       if (this.canvas.gameState.hint != this.subLevel + 1)
       {
         this.canvas.gameState.hint = (this.subLevel + 1);
         this.canvas.spriteSet.loadLevelImages();
       }
       GameCanvas.pageIndex = 1;
       break;
     case 21:
       this.canvas.gameData.setCursor(15, 25, 26);
       this.canvas.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 30:
       GameCanvas.pageIndex = 1;
       break;
     case 99:
       this.canvas.gameData.loadScreen(this.state);
       this.canvas.gameData.setCursor(15, 25, 8);
       break;
     case 211:
       this.canvas.gameData.setCursor(114, 25, 13);
       this.canvas.setPageText(this.state, 0);
       break;
     case 212:
       this.canvas.gameData.setCursor(114, 25, 13);
       this.canvas.setPageText(this.state, 0);
     }
     // Reset so the next showPage(11) uses sub-level 0 unless the caller sets it again.
     this.subLevel = 0;
     // Any page that leaves no background gets the /mbg image and the /btn1 button image.
     if (this.canvas.background == null)
     {
       this.canvas.background = GameMenu.loadImage("/mbg");
       this.canvas.spriteSet.mainImage = null;
       this.canvas.spriteSet.mainImage = GameMenu.loadImage("/btn1");
     }
     System.gc();
   }

   // Draws a small black triangle at (x, y): type 0 narrows downwards, type 1 widens downwards
   static void drawArrow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
   {
     // The colour is set to black before the type check, so an unknown type draws nothing but
     // still changes the colour.
     paramGraphics.setColor(0);
     int width;
     int row;
     switch (paramInt1)
     {
     case 0:
       // Nine lines of width 8 down to 0, two per pixel row since y advances by row/2. At x=50,
       // y=20 the first two span 46 to 54 and 47 to 53 on row 20, and the last is the single point
       // 50 on row 24.
       width = 8;
       row = 0;
       for (; width >= 0; row++)
       {
         paramGraphics.drawLine(paramInt2 - width / 2, paramInt3 + row / 2, paramInt2 + width / 2, paramInt3 + row / 2);
         width--;
       }
       break;
     case 1:
       // The same nine lines in reverse order, from a point at y up to width 8 at y+4.
       width = 0;
       row = 0;
       for (; width < 9; row++)
       {
         paramGraphics.drawLine(paramInt2 - width / 2, paramInt3 + row / 2, paramInt2 + width / 2, paramInt3 + row / 2);
         width++;
       }
     }
   }

   final void preparePage(int paramInt)
   {
     // menuItems is cleared first, so pages other than 9 and 10 end up with no items.
     this.canvas.gameData.menuItems = null;
     switch (paramInt)
     {
     case 9:
       this.canvas.gameData.menuItems = new String[2];
       this.canvas.gameData.menuItems[0] = "Normal";
       this.canvas.gameData.menuItems[1] = "Time Trial";
       break;
     case 10:
       this.canvas.gameData.menuItems = new String[3];
       this.canvas.gameData.menuItems[0] = "Rough";
       this.canvas.gameData.menuItems[1] = "Polished";
       this.canvas.gameData.menuItems[2] = "Jewelry";
     }
   }
 }
