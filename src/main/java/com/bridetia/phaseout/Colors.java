/*
 * Holds the RGBA colour arrays used for tinting, built from per-channel fields, plus a shared
 * white colour whose alpha pulses. update has to be called each frame with the elapsed seconds to
 * move that alpha.
 */
package com.bridetia.phaseout;

public class Colors {

	public static float rRed = 221/255f, rGreen = 1/255f, rBlue = 0/255f, rPurple = 100/255f, rYellow = 248/255f; // Color Set 1
	public static float gRed = 4/255f, gGreen = 126/255f, gBlue = 51/255f, gPurple = 0/255f, gYellow = 190/255f;
	public static float bRed = 4/255f, bGreen = 10/255f, bBlue = 215/255f, bPurple = 201/255f, bYellow = 0/255f;
	
	public static float redR =  238/255f, redG =  114/255f, redB = 114/255f;								  		 //Color Set 2
	public static float blueR = 148/255f, blueG = 176/255f, blueB = 224/255f;
	public static float greenR = 133/255f, greenG = 203/255f, greenB = 130/255f;
	public static float yellowR = 240/255f, yellowG = 215/255f, yellowB = 80/255f;
	
	public static float twR = 0/255f, twG = 172/255f, twB = 237/255f;
	public static float fbR = 50/255f, fbG = 82/255f, fbB = 143/255f;
	
	/**
	 * Each array copies its channel values once, at class initialisation; later writes to the
	 * float fields leave the arrays unchanged, while writes into an array's elements affect every
	 * user.
	 */
	public static final float[] RED = new float[]{rRed, gRed, bRed, 1};			  				// Color Set 1
	public static final float[] GREEN = new float[]{rGreen, gGreen, bGreen, 1};
	public static final float[] BLUE = new float[]{rBlue, gBlue, bBlue, 1};
	public static final float[] YELLOW = new float[]{rYellow, gYellow, bYellow, 1};
	public static final float[] PURPLE = new float[]{rPurple, gPurple, bPurple, 1};
	
	public static final float[] GREEN2 = new float[]{greenR, greenG, greenB, 1};				// Color Set 2
	public static final float[] RED2 = new float[]{redR, redG, redB, 1};
	public static final float[] BLUE2 = new float[]{blueR, blueG, blueB, 1};
	public static final float[] YELLOW2 = new float[]{yellowR, yellowG, yellowB, 1};
	public static final float[] GREY = new float[]{0.7f, 0.7f, 0.7f, 1};
	
	public static final float[] FACEBOOK = new float[]{fbR, fbG, fbB, 1};
	public static final float[] TWITTER = new float[]{twR, twG, twB, 1};
	
	/**
	 * Alpha at index 3 moves between 0.1 and 1 at flashRate units per second.
	 */
	public static float[] Flashing = new float[]{1, 1, 1, 1};
	public static float flashRate = 1;
	
	/**
	 * Reverses direction whenever alpha sits exactly at a limit, which the clamping guarantees:
	 * starting at 1 with rate 1, the rate flips to -1, alpha falls for 0.9 seconds, is clamped to
	 * 0.1, and the next call flips it back up.
	 */
	public static void update(float deltaTime) {
		if (Flashing[3] == 1 || Flashing[3] == 0.1f)
			flashRate = -flashRate;
		Flashing[3] += flashRate*deltaTime;
		if (Flashing[3] > 1)
			Flashing[3] = 1;
		else if (Flashing[3] < 0.1f)
			Flashing[3] = 0.1f;
	}
}
