/*
 * Draws strings with GlyphFont using GameMenu.textAnchor, optionally shifting the x position by
 * half the string's width; the constructor runs the font's static setup.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameMenu;

public final class TextRenderer
{
  private int screenWidth;

  public TextRenderer(int paramInt1, int paramInt2)
  {
    this.screenWidth = paramInt1;
    new GlyphFont();
    GlyphFont.init();
  }

  public static void drawText(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, Image paramImage)
  {
    GlyphFont.draw(paramGraphics, paramString, paramInt1, paramInt2, GameMenu.textAnchor, paramImage);
  }

  public static void drawTextRight(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, Image paramImage)
  {
    // x moves right by half the string width. A 40-pixel string given x=100 is drawn at 120 here,
    // and at 80 by drawTextLeft.
    GlyphFont.draw(paramGraphics, paramString, paramInt1 + GlyphFont.width(paramString) / 2, paramInt2, GameMenu.textAnchor, paramImage);
  }

  public static void drawTextLeft(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, Image paramImage)
  {
    GlyphFont.draw(paramGraphics, paramString, paramInt1 - GlyphFont.width(paramString) / 2, paramInt2, GameMenu.textAnchor, paramImage);
  }
}
