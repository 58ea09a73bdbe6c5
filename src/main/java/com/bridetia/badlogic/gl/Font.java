/*
 * Draws text from a bitmap font whose glyphs sit in a uniform grid on one texture. The
 * constructors slice 96 cells into `glyphs`, and each character is looked up by its code minus
 * `startChar`. `drawCharacter` draws one glyph index with a `SpriteBatcher` and returns false for
 * indices it cannot draw. The left, right and center methods walk the text and advance one scaled
 * glyph width per drawn character, optionally along a rotated baseline. `drawText` picks one of
 * them by alignment, and `wrapText` splits text into lines for `drawText`.
 */
package com.bridetia.badlogic.gl;

import com.bridetia.badlogic.math.Vector2;

public class Font {
	/**
	 * Only these three values do anything in `drawText`; any other alignment draws nothing.
	 */
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_CENTER = 3;

	public final Texture texture;

	/**
	 * Padding trimmed from each grid cell, half on each side: regions start `bufferX / 2` in and
	 * are `glyphWidth - bufferX` wide.
	 */
	public final int bufferX;
	public final int bufferY;

	public final int glyphWidth;
	public final int glyphHeight;
	/**
	 * Glyph for character code `ch` is at index `ch - startChar`, so with the default start of 32
	 * the cells cover codes 32 to 127.
	 */
	public final TextureRegion[] glyphs = new TextureRegion[96];

	public int startChar;
	public TextureRegion underScore;

	public Font(Texture texture, int offsetX, int offsetY, int bufferX, int bufferY, int glyphsPerRow,
			int glyphWidth, int glyphHeight) {
		this.texture = texture;
		this.bufferX = bufferX;
		this.bufferY = bufferY;
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		int x = offsetX + bufferX / 2;
		int y = offsetY + bufferY / 2;
		int startX = x;
		for (int c = 0; c < glyphs.length; c++) {
			// Cells run left to right and then wrap to the next row, so the texture's cells must
			// be in character-code order.
			glyphs[c] = new TextureRegion(texture, x, y, glyphWidth - bufferX, glyphHeight - bufferY);
			x += glyphWidth;
			// Example: offsetX 0, bufferX 2, 16 per row, glyphWidth 8 gives startX 1; after 16
			// cells x is 129, which is at least 128, so the walk wraps.
			if (x >= offsetX + glyphsPerRow * glyphWidth) {
				x = startX;
				y += glyphHeight;
			}
		}
		// `startChar` must be set before `setUnder`, because that method indexes `glyphs` with it.
		startChar = (int) ' ';
		setUnder();

	}

	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight) {
		this(texture, offsetX, offsetY, 0, 0, glyphsPerRow, glyphWidth, glyphHeight);
	}

	public Font(Texture texture, int offsetX, int offsetY, int glyphsPerRow, int glyphWidth, int glyphHeight, int startChar) {
		this(texture, offsetX, offsetY, 0, 0, glyphsPerRow, glyphWidth, glyphHeight);
		// The chained constructor already built the underscore with start 32, so it is rebuilt
		// here for the new `startChar`; '-' must map to an index from 0 to 95 under both values.
		this.startChar = startChar;
		setUnder();
	}

	public Font(Texture texture, int offsetX, int offsetY, int bufferX, int bufferY, int glyphsPerRow,
			int glyphWidth, int glyphHeight, int startChar) {
		this(texture, offsetX, offsetY, bufferX, bufferY, glyphsPerRow, glyphWidth, glyphHeight);
		this.startChar = startChar;
		setUnder();

	}

	public void setUnder() {
		// The underscore is derived from the '-' glyph's cell rather than read from the grid.
		TextureRegion u = glyphs[(int) ('-') - startChar];
		// The '-' region's origin is scaled by the texture size and moved down by `glyphHeight *
		// 1.38`, and the negative height reverses the region vertically.
		underScore = new TextureRegion(texture, u.u1 * texture.width, u.v1 * texture.height + glyphHeight * 1.38f,
				glyphWidth - bufferX, -glyphHeight + bufferY);
	}

	public boolean drawCharacter(SpriteBatcher batcher, int c, float x, float y, float width, float height,float r,float g,float b,float a) {
		return drawCharacter(batcher,c,x,y,width,height,0,r,g,b,a);
	}
	/**
	 * `c` is a glyph index, not a character code. A false return tells callers not to advance. The
	 * buffer padding is scaled by `height / glyphHeight` so the trimmed size keeps the same
	 * proportion at any drawn height.
	 */
	public boolean drawCharacter(SpriteBatcher batcher, int c, float x, float y, float width, float height,float degrees,float r,float g,float b,float a) {
		float scale = height / glyphHeight;
		float bufferXS = bufferX * scale;
		float bufferYS = bufferY * scale;
		// The extra clauses let the four substituted characters through even when their index
		// falls outside 0..95 for some `startChar`.
		if (c >= 0 && c <= glyphs.length-1 || c==((int)'\\') -startChar || c== ((int)'`') - startChar || c == ((int)'_') - startChar|| c== ((int)'|') - startChar) {
			// Space has nothing to draw but returns true, so callers still advance one glyph
			// width.
			if (c == (int) (' ') - startChar) return true;
			TextureRegion glyph;
			if(c==((int)'\\') -startChar) {
			
				// A backslash is drawn with the '/' glyph and a negated width.
				glyph = glyphs[ ((int)'/')-startChar];
				if(batcher.hasColor) batcher.drawSprite(x, y, -(width-bufferXS), height-bufferYS, degrees,glyph,new float[]{r,g,b,a});
				else batcher.drawSprite(x, y, -(width-bufferXS), height-bufferYS, degrees,glyph);
				return true;
			} else if( c== ((int)'`') - startChar)  {
			
				// A backtick is the apostrophe glyph tilted by 18 extra degrees.
				glyph = glyphs[ ((int)'\'')-startChar];
				 if (batcher.hasColor) batcher.drawSprite(x, y, width-bufferXS, height - bufferYS, degrees+ 18, glyph,new float[]{r,g,b,a});
				 else batcher.drawSprite(x, y, width-bufferXS, height - bufferYS, degrees+ 18, glyph);
				return true;
			}else if (c == ((int)'|')-startChar) {
			
				// A '|' is the '/' glyph turned by 29 extra degrees.
				glyph = glyphs[ ((int)'/')-startChar];
				 if (batcher.hasColor) batcher.drawSprite(x, y, width-bufferXS, height - bufferYS, degrees + 29, glyph,new float[]{r,g,b,a});
				 else batcher.drawSprite(x, y, width-bufferXS, height - bufferYS, degrees+ 29, glyph);
				return true;
			} else {
				if (c == ((int) '_') - startChar) {
					
					glyph = underScore;
				} else {
					glyph = glyphs[c];
				}
				// The colour array is passed only when the batcher reports `hasColor`.
				if (batcher.hasColor) batcher.drawSprite(x, y, width - bufferXS, height - bufferYS,
						degrees, glyph,new float[]{r,g,b,a});
				else batcher.drawSprite(x, y, width - bufferXS, height - bufferYS, degrees, glyph);
			}
		} else {
			return false;
		}
		return true;
	}

	// the appended '\0' is drawn as an ellipsis by the text methods
	public static String ellipsizeText(String text, int maxLength) {
		// Example: "HELLO WORLD" with maxLength 5 becomes "HELLO\0", six characters long.
		if (text.length() > maxLength) {
			text = text.substring(0, maxLength) + '\0';

		}
		return text;
	}

	/**
	 * Returns the height at which `length` glyphs just fill `width`, capped at `height`. Example:
	 * width 100, 5 characters, glyph 8 by 16 gives 20 / 8 * 16 = 40. Empty text with a positive
	 * width gives an infinite result, so the cap applies.
	 */
	public float fitHeight(String text, float width, float height) {
		int length = text.length();
		float textWidth = width / length;
		float wantedWidth = textWidth / (float) glyphWidth;
		float wantedHeight = wantedWidth * (float) glyphHeight;
		if (wantedHeight > height) wantedHeight = height;
		return wantedHeight;
	}

	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height,float r,float g,float b,float a, int alignType) {
		switch (alignType) {
		case ALIGN_LEFT:
			leftText(batcher, text, x, y, height,r,g,b,a);
			break;
		case ALIGN_RIGHT:
			rightText(batcher, text, x, y, height,r,g,b,a);
			break;
		case ALIGN_CENTER:
			centerText(batcher, text, x, y, height,r,g,b,a);
			break;
		default:
			break;

		}
	}

	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height,float degrees,float r,float g,float b,float a, int alignType) {

		switch (alignType) {
		case ALIGN_LEFT:
			leftText(batcher, text, x, y, height,degrees,r,g,b,a);
			break;
		case ALIGN_RIGHT:
			rightText(batcher, text, x, y, height,degrees,r,g,b,a);
			break;
		case ALIGN_CENTER:
			centerText(batcher, text, x, y, height,degrees,r,g,b,a);
			break;
		default:
			break;

		}

	}
	/**
	 * Colour defaults to opaque white (1, 1, 1, 1).
	 */
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height,float degrees,int alignType) {
		drawText(batcher,text,x,y,height,degrees,1,1,1,1,alignType);
	}

	
	public void drawText(SpriteBatcher batcher, String text, float x, float y, float height, int alignType) {
		drawText(batcher, text, x, y, height, 1,1,1,1, alignType);

	}


	public void centerText(SpriteBatcher batcher, String text, float x, float y, float height,float r,float g,float b,float a) {
		// Text is upper-cased, so lowercase letters use the uppercase glyphs.
		text = text.toUpperCase();
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		// Shifts the start left by `(length - 1) * glyphW / 2`: 5 characters at glyphW 10 start at
		// x - 20, which puts the third glyph at x. Characters that `drawCharacter` rejects still
		// count here.
		x += glyphW / 2 - length * glyphW / 2;
		int position = 0;
		while (position < length) {
			char c = text.charAt(position);
			// Reduces to `c == '\0'`, the marker appended by `ellipsizeText`.
			if (c - this.startChar == 0 - this.startChar) {
				// Three dots 0.3 glyph apart, starting 0.3 back, then 0.4 forward: with glyphW 10
				// the net advance is -3 + 9 + 4 = 10, exactly one glyph slot.
				float point = glyphW * .3f;
				x -= point;
				for (int d = 0; d < 3; d++) {
					
					drawCharacter(batcher, ((int) '.' - startChar), x, y, glyphW, height, r,g,b,a);
					x += point;
				}
				x += glyphW * .4f;
			} else {
				// Rejected characters take no space.
				if (drawCharacter(batcher, c - startChar, x, y, glyphW, height, r,g,b,a)) {
					x += glyphW;
				}
			}
			position += 1;
		}

	
		
	}


	public void centerText(SpriteBatcher batcher, String text, float x, float y, float height,float degrees,float r,float g,float b, float a) {
		text = text.toUpperCase();
		// In the rotated versions, `width` is the distance along a baseline at `degrees`, and each
		// glyph is placed at `(x + width*cos, y + width*sin)` and also rotated by `degrees`.
		double radians = Vector2.TO_RADIANS * degrees;
		float cos = (float) (Math.cos(radians));
		float sin = (float) (Math.sin(radians));
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		// Same centring offset as the unrotated version, measured along the rotated baseline.
		float width = glyphW / 2 - length * glyphW / 2;
		int position = 0;
		while (position < length) {
			float x1 = width * cos + x;
			float y1 = width * sin + y;
			char c = text.charAt(position);
			if (c - this.startChar == 0 - this.startChar) {
				float point = glyphW * .3f;
				width -= point;
				for (int d = 0; d < 3; d++) {
					drawCharacter(batcher, ((int) '.' - startChar), width * cos + x, width * sin + y, glyphW, height, degrees, r,g,b,a);
					width += point;
				}
				width += glyphW * .4f;
			} else {
				if (drawCharacter(batcher, c - startChar, x1, y1, glyphW, height, degrees,r,g,b,a)) {
					width += glyphW;
				}
			}
			position += 1;
		}

	
		
	}

	/**
	 * The first glyph is placed at x, and each drawn glyph advances x by one scaled width.
	 */
	public void leftText(SpriteBatcher batcher, String text, float x, float y, float height,float r,float g,float b,float a) {
		text = text.toUpperCase();
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		int position = 0;
		while (position < length) {
			char c = text.charAt(position);
			if (c - this.startChar == 0 - this.startChar) {
				float point = glyphW * 0.3f;
				x -= point;
				for (int d = 0; d < 3; d++) {
					drawCharacter(batcher, ((int) '.' - startChar), x, y, glyphW, height, r,g,b,a);
					x += point;
				}
				x += glyphW * .4f;
			} else {
				if (drawCharacter(batcher, c - startChar, x, y, glyphW, height, r,g,b,a)) {
					x += glyphW;
				} 
			}
			position += 1;
		}


		
	}

	public void leftText(SpriteBatcher batcher, String text, float x, float y, float height,float degrees,float r,float g,float b,float a) {
		text = text.toUpperCase();
		double radians = Vector2.TO_RADIANS * degrees;
		float cos = (float) (Math.cos(radians));
		float sin = (float) (Math.sin(radians));
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		// The offset along the baseline starts at 0, so the first glyph sits at (x, y).
		float width = 0;
		int position = 0;
		while (position < length) {
			float x1 = width * cos + x;
			float y1 = width * sin + y;

			char c = text.charAt(position);
			if (c - this.startChar == 0 - this.startChar) {
				float point = glyphW * 0.3f;
				width -= point;
				for (int d = 0; d < 3; d++) {
					drawCharacter(batcher, ((int) '.') - startChar, width * cos + x, width * sin + y, glyphW, height, degrees, r,g,b,a);
					width += point;
				}
				width += glyphW * .4f;
			} else {
				if (drawCharacter(batcher, c - startChar, x1, y1, glyphW, height, degrees, r,g,b,a)) {
					width += glyphW;
				}
			}
			position += 1;
		}

	
		
	}

	public void rightText(SpriteBatcher batcher, String text, float x, float y, float height,float r,float g,float b,float a) {
		text = text.toUpperCase();
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		// Shifts the start left by `(length - 1) * glyphW`: 4 characters at glyphW 10 start at x -
		// 30, so the last glyph lands at x.
		x += glyphW - length * glyphW;
	

		int position = 0;
		while (position < length) {
			char c = text.charAt(position);
			if (c - this.startChar == 0 - this.startChar) {
				float point = glyphW * 0.3f;
				x -= point;
				for (int d = 0; d < 3; d++) {
					drawCharacter(batcher, ((int) '.' - startChar), x, y, glyphW, height,r,g,b,a);
					x += point;
				}
				x += glyphW * .4f;
			} else {
				if (drawCharacter(batcher, c - startChar, x, y, glyphW, height,r,g,b,a)) {
					x += glyphW;
				}
			}
			position += 1;
		}

	
		
	}


	public void rightText(SpriteBatcher batcher, String text, float x, float y, float height,float degrees,float r,float g,float b,float a) {
		text = text.toUpperCase();
		double radians = Vector2.TO_RADIANS * degrees;
		float cos = (float) (Math.cos(radians));
		float sin = (float) (Math.sin(radians));
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		int length = text.length();
		// Same right-aligning offset, measured along the rotated baseline.
		float width = glyphW - length * glyphW;

		int position = 0;
		while (position < length) {
			float x1 = width * cos + x;
			float y1 = width * sin + y;

			char c = text.charAt(position);
			if (c - this.startChar == 0 - this.startChar) {
				float point = glyphW * 0.3f;
				width -= point;
				for (int d = 0; d < 3; d++) {
					drawCharacter(batcher, ((int) '.' - startChar), width * cos + x, width * sin + y, glyphW,
							height, degrees, r,g,b,a);

					width += point;
				}
				width += glyphW * .4f;
			} else {
				if (drawCharacter(batcher, c - startChar, x1, y1, glyphW, height, degrees, r,g,b,a)) {
					width += glyphW;
				}
			}
			position += 1;
		}

	
		
	}

	
	/**
	 * Draws the text wrapped at spaces to the given width.
	 * 
	 * @return vertical offset of the last drawn line
	 */

	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float height, float width, float degrees,
			float r, float g, float b, float a, int align) {
		text = text.toUpperCase();
		double radians = Vector2.TO_RADIANS * degrees;
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		float scale = height / glyphHeight;
		float glyphW = glyphWidth * scale;
		// Each line is drawn at the height minus scaled vertical padding.
		float scalebufferY = bufferY * scale;
		int length = text.length();
		// Characters per line are rounded down to a whole number, at least one: width 100 with
		// glyphW 12 gives 8.33, so 8.
		int lineChars = Math.max(1, (int) Math.floor(width / glyphW));
		int start = 0, scan = 0, end = 0;
		float cursorY = 0F;
		boolean finished = false;
		while (!finished) {
			// Lines are offset by `cursorY` along the perpendicular `(-sin, cos)`; `cursorY` drops
			// by `1.3 * height` per line, so at 0 degrees lines step down in y.
			float x1 = x - (cursorY) * sin;
			float y1 = y + (cursorY) * cos;
			if (length - start <= lineChars) {
				// last line
				drawText(batcher, text.substring(start, length), x1, y1, height - scalebufferY, degrees, r, g, b, a, align);
				cursorY -= height * 1.3f;
				break;
			}
			// end becomes the last space that still fits on the line
			while (scan - start <= lineChars) {
				// Example: "AB CD EF GH" with lineChars 5: scan moves 0, 2, 5, 8, and at 8 it
				// exceeds the limit, so end is 5 and the line is "AB CD".
				int next = text.indexOf(' ', scan + 1);
				if (next == -1) {
					end = scan;
					break;
				}
				end = scan;
				scan = next;
			}
			// No space fits after `start`, so the word is broken hard at `lineChars` characters.
			if (end == start) {
				end = start + lineChars;
			}
			drawText(batcher, text.substring(start, end), x1, y1, height - scalebufferY, degrees, r, g, b, a, align);

			// skip over the space
			if (text.charAt(end) == ' ') {
				scan = end + 1;
			} else {
				scan = end;
			}
			// Stops when the rest is empty or is only a trailing space; in the example above the
			// loop goes on, and the remaining "EF GH" takes the last-line branch.
			if (scan >= text.length() || scan == text.length() - 1 && text.charAt(scan) == ' ') {
				finished = true;
			}
			cursorY -= height * 1.3f;
			start = scan;

		}
		// Undoes the last step, giving the last line's offset: 0 for one line, and -1.3 * height
		// for the two-line example.
		return (cursorY + height * 1.3f);
	}

	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float height, float width, int align) {
		// Defaults to no rotation and opaque white.
		return wrapText(batcher, text, x, y, height, width, 0, 1, 1, 1, 1, align);
	}

	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float height, float width, float degrees, int align) {
		return wrapText(batcher, text, x, y, height, width, degrees, 1, 1, 1, 1, align);
	}

	public float wrapText(SpriteBatcher batcher, String text, float x, float y, float height, float width, float r,
			float g, float b, float a, int align) {
		return wrapText(batcher, text, x, y, height, width, 0, r, g, b, a, align);
	}

	

}
