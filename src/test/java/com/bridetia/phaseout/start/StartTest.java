package com.bridetia.phaseout.start;

import static org.junit.Assert.assertEquals;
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
}
