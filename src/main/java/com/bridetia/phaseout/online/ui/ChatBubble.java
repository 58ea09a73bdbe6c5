/*
 * Lays out one chat message as a coloured speech bubble. setText measures the text and sizes
 * bounds only, so the caller must then position bounds and set right before draw. Draw paints an
 * outline, a tail, the body and the wrapped text, in that order. Both colours are opaque white
 * until setColor is called.
 */
package com.bridetia.phaseout.online.ui;

import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.gl.TextureRegion;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.Assets;

public class ChatBubble {
  public String text;
  public String name;
  public String msg;

  boolean right;

  final float maxW = 60;
  final float minH = 8f;
  public Rectangle bounds = new Rectangle(0, 0, 0, 0);
  /**
   * Width of a glyph per unit of its height, used to estimate the width of a single line.
   */
  float ratio = (float) Assets.font.glyphWidth / Assets.font.glyphHeight;
  public float[] color = new float[] { 1, 1, 1, 1 }, color2 = new float[] { 1, 1, 1, 1 };

  public void setColor(float[] color, float[] color2) {
    this.color = color;
    this.color2 = color2;
  }

  public void setText(SpriteBatcher batcher, String name, String msg) {
    this.name = name;
    this.msg = msg;
    setText(batcher, name + ": " + msg);
  }

  public void setText(SpriteBatcher batcher, String text) {
    this.text = text;
    // The text is wrapped at glyph size 2 and width 54 only to measure it. A negative result is
    // treated as a multi-line height, giving the full width and that height plus 7. Otherwise the
    // width comes from the character count: 10 characters give 20 times ratio plus 6.
    float h = Assets.font.wrapText(batcher, text, 0, 0, 2, 54, 1);
    if (h < 0) bounds.setDimensions(maxW, -h + 7);
    else bounds.setDimensions((text.length() * 2) * ratio + 6, minH);
    // Discards the glyphs that the measuring call added to the batcher so they are not drawn.
    batcher.clear();
  }

  public void draw(SpriteBatcher batcher) {
    // The outline is 0.8 larger than the body and uses color2 darkened to 60 percent.
    float x = bounds.center.x, y = bounds.center.y, w = bounds.width + 0.8f, h = bounds.height + 0.8f;
    batcher.drawSprite(x, y, w, h, Assets.whiteBubble, new float[] { color2[0] * 0.6f, color2[1] * 0.6f, color2[2] * 0.6f, color2[3] });

    // tip
    float x1, sideMultiplier;
    if (right) {
      // The tail sits 6.75/16 of the width from the centre, on the bottom edge; the negative width
      // on the left side mirrors it.
      x1 = bounds.center.x + bounds.width * 6.75f / 16;
      sideMultiplier = 1;
    } else {
      x1 = bounds.center.x - bounds.width * 6.75f / 16;
      sideMultiplier = -1;
    }
    float y1 = bounds.center.y - bounds.height / 2;
    batcher.drawSprite(x1, y1, sideMultiplier * 2.7f, 2.7f, Assets.triangle, new float[] { color[0] * 0.7f, color[1] * 0.7f, color[2] * 0.7f, color[3] });

    // body
    batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.whiteBubble, color);
    batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.bubble, new float[] { color[0], color[1], color[2], 0.3f });

    // Text starts 3 units in from the left and 3.5 below the top, wrapping 4 units narrower than
    // the bubble.
    Assets.font.wrapText(batcher, text, bounds.lowerLeft.x + 3, bounds.lowerLeft.y + bounds.height - 3.5f, 2, bounds.width - 4, 1);
  }
}
