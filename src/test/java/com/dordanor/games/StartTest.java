package com.dordanor.games;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;

import com.dordanor.game.Screen;
import com.dordanor.games.levels.BonusLevel;
import com.dordanor.games.levels.LeverLevel;
import com.dordanor.games.levels.ShelfLevel;
import com.dordanor.games.scenes.LoadingScene;
import com.dordanor.games.scenes.PauseScene;

import glstub.RecordingGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void loadingThenLeverWhoseRingLeadsToTheShelf() {
		GameDriver d = new GameDriver();
		assertEquals(78, d.screen().id);
		d.frame();
		assertTrue(d.screen() instanceof LoadingScene);
		assertFalse(d.activity.isLoaded());
		assertTrue(d.runUntil(LeverLevel.class, 5));
		assertEquals(80, d.screen().id);
		assertTrue("the menu is drawn", RecordingGL.of(d.gl).count("glDrawArrays") > 0);
		d.frames(20);
		d.swipe(340, 330, 460, 330, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 60));
	}

	@Test
	public void eachModesEndShowsTheBonusMenuForThatMode() {
		GameDriver d = GameDriver.started();
		Class<?>[] modes = {FruitGameScreen.class, GameScene.class, HintScreen.class, GameBoardScreen.class};
		int[] ids = {81, 82, 83, 79}, ends = {35, 131, 153, 140};
		for (int i = 0; i < 4; i++) {
			d.game().handleEvent(ids[i]);
			d.frame();
			assertSame(modes[i], d.screen().getClass());
			d.game().handleEvent(ends[i]);
			d.frame();
			assertEquals(ids[i], ((BonusLevel) d.screen()).getSelectedIndex());
		}
	}

	@Test
	public void bonusEventsReachTheLeverAndTheBoardMenu() {
		GameDriver d = GameDriver.started();
		d.game().handleEvent(68);
		d.frame();
		assertSame(MenuScene.class, d.screen().getClass());
		d.game().handleEvent(67);
		d.frame();
		assertTrue(d.screen() instanceof LeverLevel);
	}

	@Test
	public void thePauseCornerPausesUntilATouchDown() {
		GameDriver d = GameDriver.started();
		d.game().handleEvent(81);
		d.frame();
		Screen classic = d.screen();
		d.touch(ACTION_DOWN, 20, 460);
		d.touch(ACTION_DOWN, 20, 460);
		assertSame(classic, ((PauseScene) d.screen()).getNext());
		d.frame();
		assertTrue(d.game().paused);
		d.touch(ACTION_MOVE, 300, 300);
		d.frame();
		assertTrue(d.screen() instanceof PauseScene);
		d.touch(ACTION_DOWN, 300, 300);
		assertSame(classic, d.screen());
		assertFalse(d.game().paused);
	}
}
