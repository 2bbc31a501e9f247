package game;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class RefreshTask extends TimerTask {
	private final Canvas canvas;

	RefreshTask(GameCanvas game, Canvas canvas) {
		this.canvas = canvas;
	}

	// each repaint moves the loading bar, the board and the animations on
	public final void run() {
		this.canvas.repaint();
	}
}
