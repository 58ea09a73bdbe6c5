package com.bridetia.phaseout.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theGameStartsOnTheMainMenu() throws Exception {
		Start start = new Start();
		start.launch();
		assertEquals("screen: SplashScreen", start.seen().get(0));
		start.command("wait 3");
		assertEquals("screen: MainMenuScreen", start.seen().get(0));
		assertTrue(start.text().contains("PLAY ONLINE"));
	}

	@Test
	public void aTouchWithADialogOpenDoesNotReachTheScreenBehind() throws Exception {
		Start start = new Start();
		start.launch();
		start.run("wait 3", "tap 53.6 41.1", "tap 52.2 39.4", "tap 20 23", "tap 47 38.5"); // PLAY, CLASSIC, 2, EDIT player 1
		assertFalse(start.run("tap 63 29.5").contains("text: CPU:EASY @ 63.0,29.5")); // player 2's type, behind the dialog
	}
}
