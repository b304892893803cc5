package com.dordanor.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dordanor.games.entity.Fruit;
import com.dordanor.games.levels.ShelfLevel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {

	@Test
	public void slicingALaunchedFruitScoresItsPoints() throws Exception {
		GameDriver d = GameDriver.started();
		d.frames(20);
		d.swipe(340, 330, 460, 330, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 60));
		d.frames(20);
		d.swipe(250, 240, 420, 240, 4);
		assertTrue(d.runUntil(FruitGameScreen.class, 60));
		FruitGameScreen classic = (FruitGameScreen) d.screen();
		d.newSounds();
		Fruit f = d.waitForFruit(x -> !x.isBomb(), 300);
		assertNotNull(f);
		int points = f.info.points;
		d.slice(f);
		assertTrue(f.sliced);
		assertEquals(points, classic.getScore());
		System.out.println(d.newSounds());
	}
}
