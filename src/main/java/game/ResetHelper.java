/*
 * Starts a new game on a canvas at construction and on each resetLevel call.
 */
package game;

 final class ResetHelper
 {
   final GameCanvas canvas;

   ResetHelper(GameCanvas paramGameCanvas)
   {
     this.canvas = paramGameCanvas;
     resetLevel();
   }

   final void resetLevel()
   {
     this.canvas.gameState.newGame();
     // Assigned after newGame, so state ends at 2 whatever newGame set.
     this.canvas.gameState.state = 2;
   }
 }
