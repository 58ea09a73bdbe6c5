/*
 * Robolectric shadow of Font. Each of the six text-drawing overloads appends the line,
 * upper-cased, with its x,y anchor to the static drawn list. It then calls the real Font method
 * through FontReflector, so drawing is unchanged. drawn is shared by every Font instance and is
 * not cleared here; callers clear it to keep one frame's text.
 */
package com.bridetia.phaseout.start;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.bridetia.badlogic.gl.Font;
import com.bridetia.badlogic.gl.SpriteBatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Records each line of text the game draws through Font (every draw ends in centerText, leftText or
 * rightText), then draws it as usual.
 */
@Implements(value = Font.class, isInAndroidSdk = false)
public class ShadowFont {
	/**
	 * This list is static and shared across all fonts and threads, and it grows until a caller
	 * clears it.
	 */
	static final List<String> drawn = new ArrayList<String>();

	/**
	 * Robolectric injects the Font instance that this shadow stands for.
	 */
	@RealObject
	private Font font;

	private static void record(String text, float x, float y) {
		// Locale.US keeps the decimal point a '.', e.g. record("Play", 40, 24.5f) gives "PLAY @
		// 40.0,24.5".
		drawn.add(String.format(Locale.US, "%s @ %.1f,%.1f", text.toUpperCase(Locale.US), x, y));
	}

	@Implementation
	protected void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
			float b, float a) {
		record(text, x, y);
		// A @Direct reflector call runs Font's own body rather than this shadow, so it does not
		// recurse back here.
		reflector(FontReflector.class, font).centerText(batcher, text, x, y, height, r, g, b, a);
	}

	@Implementation
	protected void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees,
			float r, float g, float b, float a) {
		// The rotated overloads record only the anchor; the angle is not kept.
		record(text, x, y);
		reflector(FontReflector.class, font).centerText(batcher, text, x, y, height, degrees, r, g, b, a);
	}

	@Implementation
	protected void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
			float b, float a) {
		record(text, x, y);
		reflector(FontReflector.class, font).leftText(batcher, text, x, y, height, r, g, b, a);
	}

	@Implementation
	protected void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees,
			float r, float g, float b, float a) {
		record(text, x, y);
		reflector(FontReflector.class, font).leftText(batcher, text, x, y, height, degrees, r, g, b, a);
	}

	@Implementation
	protected void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
			float b, float a) {
		record(text, x, y);
		reflector(FontReflector.class, font).rightText(batcher, text, x, y, height, r, g, b, a);
	}

	@Implementation
	protected void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees,
			float r, float g, float b, float a) {
		record(text, x, y);
		reflector(FontReflector.class, font).rightText(batcher, text, x, y, height, degrees, r, g, b, a);
	}

	@ForType(Font.class)
	interface FontReflector {
		@Direct
		void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
				float b, float a);

		@Direct
		void centerText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees, float r,
				float g, float b, float a);

		@Direct
		void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
				float b, float a);

		@Direct
		void leftText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees, float r,
				float g, float b, float a);

		@Direct
		void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float r, float g,
				float b, float a);

		@Direct
		void rightText(SpriteBatcher batcher, String text, float x, float y, float height, float degrees, float r,
				float g, float b, float a);
	}
}
