/*
 * Draws the tutorial step by step. render reads the screen's place value and calls the matching
 * draw method, one for each step from 0 to 20. The batcher, round and hand are captured once from
 * the screen in the constructor.
 */
package com.bridetia.phaseout;

import com.bridetia.badlogic.gl.SpriteBatcher;

public class TutorialRenderer {
	int r = 0, g = 1, b = 2, a = 3;
	float color[];
	SpriteBatcher batcher;
	TutorialScreen screen;
	Round round;
	Hand hand;
	public TutorialRenderer(SpriteBatcher b, TutorialScreen s) {
		batcher = b;
		screen = s;
		// Round and hand are read from the screen only here, so a round the screen creates later
		// is not seen by this renderer.
		round = s.round;
		hand = round.hand;
	}
	public void render() {
		// Any place outside 0 to 20 matches no case and draws nothing for that frame.
		switch(screen.place) {
		case 0:
			draw0();
			break;
		case 1:
			draw1();
			break;
		case 2:
			draw2();
			break;
		case 3:
			draw3();
			break;
		case 4:
			draw4();
			break;
		case 5:
			draw5();
			break;
		case 6:
			draw6();
			break;
		case 7:
			draw7();
			break;
		case 8:
			draw8();
			break;
		case 9:
			draw9();
			break;
		case 10:
			draw10();
			break;
		case 11:
			draw11();
			break;
		case 12:
			draw12();
			break;
		case 13:
			draw13();
			break;
		case 14:
			draw14();
			break;
		case 15:
			draw15();
			break;
		case 16:
			draw16();
			break;
		case 17:
			draw17();
			break;
		case 18:
			draw18();
			break;
		case 19:
			draw19();
			break;
		case 20:
			draw20();
			break;
		}		
	}
	
	public void draw0() {
		
	}
	public void draw1() {
		
	}
	public void draw2() {
		
	}

	public void draw3() {
		
	}

	public void draw4() {
		
	}

	public void draw5() {
		
	}

	public void draw6() {
		
	}

	public void draw7() {
		
	}

	public void draw8() {
		
	}

	public void draw9() {
		
	}

	public void draw10() {
		
	}

	public void draw11() {
		
	}

	public void draw12() {
		
	}

	public void draw13() {
		
	}

	public void draw14() {
		
	}

	public void draw15() {
		
	}

	public void draw16() {
		
	}

	public void draw17() {
		
	}

	public void draw18() {
		
	}

	public void draw19() {
		
	}

	public void draw20() {
		
	}
	
	
}
