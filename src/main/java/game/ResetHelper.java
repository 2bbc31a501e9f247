package game;

 final class ResetHelper
 {
   final GameCanvas game;

   ResetHelper(GameCanvas paramGameCanvas)
   {
     this.game = paramGameCanvas;
     resetLevel();
   }

   final void resetLevel()
   {
     this.game.gameState.newGame();
     this.game.gameState.state = 2;
   }
 }
