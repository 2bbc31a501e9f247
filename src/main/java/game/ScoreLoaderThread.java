/*
 * Builds a ScoreCanvas on a background thread, attaches it to the game canvas, fills it with
 * eleven empty score buffers and the names from fetchScores, and prints both to the console.
 */
package game;

final class ScoreLoaderThread extends Thread
{
  private GameCanvas canvas;

  ScoreLoaderThread(GameCanvas paramGameCanvas)
  {
    this.canvas = paramGameCanvas;
  }

  public final void run()
  {
    ScoreCanvas localScoreCanvas = new ScoreCanvas(this.canvas.midlet, this.canvas.gameData);
    this.canvas.scoreCanvas = localScoreCanvas;
    localScoreCanvas.scores = new StringBuffer[11];
    for (int i = 0; i < localScoreCanvas.scores.length; i++)
      localScoreCanvas.scores[i] = new StringBuffer("");
    localScoreCanvas.names = localScoreCanvas.fetchScores();
    // fetchScores must return at least ten names, or this loop fails.
    for (int i = 0; i < 10; i++)
      System.out.println(localScoreCanvas.names[i]);
    for (int i = 0; i < localScoreCanvas.scores.length; i++)
    {
      StringBuffer localStringBuffer = new StringBuffer("score=");
      System.out.println(localStringBuffer.append(localScoreCanvas.scores[i]).toString());
    }
    System.out.println("run ... ");
  }
}
