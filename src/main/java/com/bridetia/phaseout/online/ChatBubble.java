/*
 * Builds a chat bubble whose size comes from its wrapped text, then draws it as stacked sprites.
 * setText runs the font's wrapText against the batcher only to measure the text, then sets the
 * size of bounds from the result. draw lays down a darkened outline, a tail triangle, a fill, a
 * translucent overlay and finally the text. The caller must have a batch open with a texture that
 * holds these regions.
 */
package com.bridetia.phaseout.online;

import com.bridetia.badlogic.gl.SpriteBatcher;
import com.bridetia.badlogic.math.Rectangle;
import com.bridetia.phaseout.Assets;

public class ChatBubble {
	public Rectangle bounds;
	float ratio;
	public String name;
	
	public String msg;
	public int turn;
	public String text;
	
	public float[] color;
	public float[] color2;	
	final float maxW = 60;
	final float minH = 8;
	boolean right;
	
	public ChatBubble() {
		bounds = new Rectangle(0, 0, 0, 0);
		// Glyph width over glyph height; at text size 2 a line of n characters is n * 2 * ratio
		// wide.
		ratio = ((float)Assets.font.glyphWidth) / Assets.font.glyphHeight; 
		color = new float[] {1, 1, 1, 1};
		color2 = new float[] {1, 1, 1, 1};
	}

	public void setColor (float[] c, float[] c2) {
		color = c;
		color2 = c2;
	}
	
	public void setText(SpriteBatcher batcher, String name, String msg) {
		this.name = name;
		this.msg = msg;
		setText(batcher, name + ": " + msg);
	}
	
	public void setText (SpriteBatcher batcher, String t) {
		text = t;
		
		// measure the wrapped text; a negative offset means it spans several lines
		float offset = Assets.font.wrapText(batcher, text, 0, 0, 2, maxW - 6, 1);
		if (offset < 0) {
			// Multi-line: width is fixed at maxW and height is the wrapped height plus 7, so an
			// offset of -10 gives 60 by 17.
			bounds.setDimensions(maxW, -offset + minH - 1);
		} else {
			// Single line: 10 characters with ratio 0.5 give a width of 16 and a height of minH
			// (8).
			bounds.setDimensions(text.length() * 2 * ratio + 6, minH);
		}
		
		// The measuring pass went into this batcher, so it is cleared to keep that text out of the
		// next draw.
		batcher.clear();

	}
	
	public void draw (SpriteBatcher batcher) {		
		float x, mult;
		// The outline is 0.8 larger than the body and uses color2 at 60% brightness, keeping its
		// alpha.
		batcher.drawSprite(bounds.center.x, bounds.center.y, 0.8f + bounds.width, 0.8f + bounds.height, Assets.whiteBubble, new float[]{color2[0] * 0.6f, color2[1] * 0.6f, color2[2] * 0.6f, color2[3]});
		
		
		// right is never set here, so it stays false and the tail goes on the left; a negative
		// width (mult -1) mirrors the triangle.
		if (right) {
			x = bounds.center.x + bounds.width * 6.75f /16;
			mult = 1f;
		} else {
			x = bounds.center.x - bounds.width * 6.75f /16;
			mult = -1f;
		}
		// The tail sits on the bottom edge, 6.75/16 of the width out from the centre.
		batcher.drawSprite(x, bounds.center.y - bounds.height/2, 2.7f * mult, 2.7f, Assets.triangle, new float[]{color[0] * 0.7f, color[1] * 0.7f, color[2] * 0.7f, color[3]});
		
		
		
		batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.whiteBubble, color);
		// The overlay reuses the fill colour at alpha 0.3.
		batcher.drawSprite(bounds.center.x, bounds.center.y, bounds.width, bounds.height, Assets.bubble, new float[]{color[0], color[1], color[2], 0.3f});
		// Text starts 3 in from the left and 3.5 below the top, and wraps within 4 less than the
		// bubble width.
		Assets.font.wrapText(batcher, text, bounds.lowerLeft.x + 3, bounds.lowerLeft.y + bounds.height - 3.5f, 2, bounds.width - 4, 1);
	}


}
