package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameBoard;
import unnamed.GameMenu;

 final class ScreenStateHandler
 {
   int subLevel;
   int state;
   Image image;
   final GameCanvas game;

   ScreenStateHandler(GameCanvas paramGameCanvas, int paramInt)
   {
     this.game = paramGameCanvas;
     setState(0);
   }

   final void setState(int paramInt)
   {
     if (this.game.state != 1)
     {
       this.game.spriteSet.pageImage = null;
       if (this.state == 0)
       {
         System.out.println("create menu_bnt");
         System.gc();
       }
     }
     this.game.state = 1;
     this.state = paramInt;
     this.game.spriteSet.pageLines = null;
     switch (this.state)
     {
     case 0:
       if (this.game.musicPlayer != null)
         this.game.musicPlayer = null;
       if (this.game.menuView != null)
         this.game.menuView = null;
       this.game.gameData.loadScreen(this.state);
       this.game.gameData.setCursor(15, 35, GameMenu.screenWidth / 2);
       this.game.spriteSet.pageImage = null;
       this.game.spriteSet.pageImage = GameMenu.loadImage("/btn1");
       this.image = null;
       this.image = GameMenu.loadImage("/btn2");
       this.game.spriteSet.init();
       System.gc();
       break;
     case 1:
       this.game.setPageText(this.state, 0);
       this.game.gameData.setCursor(90, 50, 12);
       break;
     case 2:
       this.game.setPageText(this.state, 0);
       this.game.gameData.setCursor(90, 50, 12);
       break;
     case 4:
       this.game.setPageText(this.state, 0);
       this.game.gameData.setCursor(15, 22, 15);
       this.game.gameData.flag = 15;
       GameCanvas.pageIndex = 1;
       break;
     case 5:
       this.game.gameData.fontSize = 11;
       this.game.gameData.setCursor(15, 25, 13);
       this.game.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 7:
       this.game.setPageText(this.state, 0);
       this.game.gameData.setCursor(15, 22, 12);
       this.game.gameData.flag = 15;
       break;
     case 9:
       GameBoard localGameBoard = this.game.gameState;
       int i = localGameBoard.mode;
       localGameBoard.mode = 0;
       break;
     case 10:
       this.game.gameData.setCursor(5, 25, 12);
       this.game.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 11:
       i = this.subLevel;
       ScreenStateHandler localScreenStateHandler = this;
       localScreenStateHandler.game.background = null;
       localScreenStateHandler.game.background = GameMenu.loadImage("/pbg");
       localScreenStateHandler.game.spriteSet.pageLines = null;
       localScreenStateHandler.game.gameData.fontSize = 7;
       localScreenStateHandler.game.gameData.cursorX = (2 * GameMenu.screenHeight / 3 + 10);
       GameCanvas.pageIndex = 1;
       switch (i)
       {
       case 0:
         localScreenStateHandler.game.spriteSet.pageImage = null;
         localScreenStateHandler.game.spriteSet.pageImage = GameMenu.loadImage("/l1-start");
         localScreenStateHandler.game.spriteSet.pageLines = new String[] { "", "Diamonds tell a  ", "remarkable story,", "natural diamonds ", "have fascinated  ", "mankind throughout ", "the centuries. Not ", "", "only were they rare", "and beautiful, they", "were unique and no ", "2 diamonds are the ", "same. Each has its ", "own characteristics ", "", "and has been through", "its individual    ", "journey from mine", "to finger.         ", "", "" };
         break;
       case 1:
         localScreenStateHandler.game.spriteSet.pageImage = null;
         localScreenStateHandler.game.spriteSet.pageImage = GameMenu.loadImage("/l2-start");
         localScreenStateHandler.game.spriteSet.pageLines = new String[] { "", "Natural diamonds are", "enchanting treasures.", "They hold incredible ", "tales of passion and ", "intrigue, love won ", "and betrayed, empires", "", "conquered and lost,  ", "stories which embody ", "thbeauty, magic and  ", "mystery of diamonds. ", "The cut of a diamond", " determines its    ", "", "brilliance. Today ", "there are many", "different cuts of a", "diamond sometimes ", "customized to the   ", "design of a piece of ", "", "jewellery. At Lumora ", "we consider cut the most", "important diamond", "characteristic because", "even if a diamond has     ", "perfect color and ", "", "clarity, a diamond with", "a poor cut will leave ", "the diamond lacking    ", "in brilliance.", "", "" };
         break;
       case 2:
         localScreenStateHandler.game.spriteSet.pageImage = null;
         localScreenStateHandler.game.spriteSet.pageImage = GameMenu.loadImage("/l3-start");
         localScreenStateHandler.game.spriteSet.pageLines = new String[] { "", "Rare, precious and  ", "always sparkling with", "elegance fine jewellery", "is an art form that ", "always finds a way to", "charm. It is the ", "", "ultimate expression of", "a diamond, the   ", "destination point of ", "its journey from rough", "Our designers and ", "master craftsmanship", "", "strive to surprise and", "delight with every look.", "The fusion of intricate", "designs, meticulous  ", "selection of diamonds  ", "and delicate setting all", "", "in pursuit of perfection.", "Our creations and designs", "demonstrate our heritage", "and expertise.       ", "", "" };
       }
       localScreenStateHandler.game.spriteSet.layout();
       localScreenStateHandler.game.gameState.level = 1;
       if (localScreenStateHandler.game.gameState.hint != localScreenStateHandler.subLevel + 1)
       {
         localScreenStateHandler.game.gameState.hint = (localScreenStateHandler.subLevel + 1);
         localScreenStateHandler.game.spriteSet.refresh();
       }
       GameCanvas.pageIndex = 1;
       break;
     case 21:
       this.game.gameData.setCursor(15, 25, 26);
       this.game.setPageText(this.state, 0);
       GameCanvas.pageIndex = 1;
       break;
     case 30:
       GameCanvas.pageIndex = 1;
       break;
     case 99:
       this.game.gameData.loadScreen(this.state);
       this.game.gameData.setCursor(15, 25, 8);
       break;
     case 211:
       this.game.gameData.setCursor(114, 25, 13);
       this.game.setPageText(this.state, 0);
       break;
     case 212:
       this.game.gameData.setCursor(114, 25, 13);
       this.game.setPageText(this.state, 0);
     }
     paramInt = this.subLevel;
     this.subLevel = 0;
     if (this.game.background == null)
     {
       this.game.background = GameMenu.loadImage("/mbg");
       this.game.spriteSet.pageImage = null;
       this.game.spriteSet.pageImage = GameMenu.loadImage("/btn1");
     }
     System.gc();
   }

   // Draws a small black triangle at (x, y): type 0 narrows downwards, type 1 widens downwards
   static void drawArrow(Graphics paramGraphics, int paramInt1, int paramInt2, int paramInt3)
   {
     paramGraphics.setColor(0);
     int width;
     int row;
     switch (paramInt1)
     {
     case 0:
       width = 8;
       row = 0;
       for (; width >= 0; row++)
       {
         paramGraphics.drawLine(paramInt2 - width / 2, paramInt3 + row / 2, paramInt2 + width / 2, paramInt3 + row / 2);
         width--;
       }
       break;
     case 1:
       width = 0;
       row = 0;
       for (; width < 9; row++)
       {
         paramGraphics.drawLine(paramInt2 - width / 2, paramInt3 + row / 2, paramInt2 + width / 2, paramInt3 + row / 2);
         width++;
       }
     }
   }

   final void setMenuItems(int paramInt)
   {
     this.game.gameData.menuItems = null;
     switch (paramInt)
     {
     case 9:
       this.game.gameData.menuItems = new String[2];
       this.game.gameData.menuItems[0] = "Normal";
       this.game.gameData.menuItems[1] = "Time Trial";
       break;
     case 10:
       this.game.gameData.menuItems = new String[3];
       this.game.gameData.menuItems[0] = "Rough";
       this.game.gameData.menuItems[1] = "Polished";
       this.game.gameData.menuItems[2] = "Jewelry";
     }
   }
 }
