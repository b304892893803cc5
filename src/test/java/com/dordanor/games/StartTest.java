/*
 * Tests screen flow and timing through GameDriver. Startup goes from screen 78 through the loading
 * scene to the lever (80), and a lever swipe reaches the shelf. Each mode's end event opens the
 * bonus menu with that mode selected. The pause corner holds the clock until a new stroke begins,
 * and the first frame after the activity resumes counts as one.
 */
package com.dordanor.games;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.*;

import android.os.SystemClock;

import com.dordanor.game.time.Stopwatch;
import com.dordanor.games.entity.Fruit;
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
		// In game coordinates the stroke crosses y = −90, from x −60 to 60.
		d.swipe(340, 330, 460, 330, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 60));
	}

	@Test
	public void eachModesEndShowsTheBonusMenuForThatMode() {
		GameDriver d = GameDriver.started();
		Class<?>[] modes = {FruitGameScreen.class, GameScene.class, HintScreen.class, GameBoardScreen.class};
		// Each mode event pairs with the event that ends it, and the bonus menu's selected index
		// must equal the mode's event id.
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
	public void thePauseCornerHoldsTheClockUntilATouchDownWhoseStrokeStartsThere() {
		GameDriver d = GameDriver.started();
		d.game().handleEvent(82);
		d.frame();
		GameScene timed = (GameScene) d.screen();
		// elapsed stays far below the 40 at which TimedModeTest sees launching begin, so no
		// launched fruit get in the way.
		timed.elapsed = -1e9f;
		Stopwatch clock = d.game().getStopwatch();
		// The touch lands at view (20, 460), which is game (−380, −220) in the bottom-left corner.
		// The repeated down must not pause twice.
		d.touch(ACTION_DOWN, 20, 460);
		d.touch(ACTION_DOWN, 20, 460);
		assertSame("the pause waits for the renderer's frame", timed, d.screen());
		d.frame();
		assertSame(timed, ((PauseScene) d.screen()).getNext());
		assertTrue(d.game().paused);
		long remaining = clock.remaining();
		// Neither a move nor 120 frames ends the pause, and the clock stays frozen the whole time.
		d.touch(ACTION_MOVE, 300, 300);
		d.frames(120);
		assertTrue(d.screen() instanceof PauseScene);
		assertEquals(remaining, clock.remaining());

		// between lies at view (165, 280), almost on the line from the corner (20, 460) to the
		// next down at (300, 100), which passes y ≈ 274 at x 165. onPath lies at (305, 100) on the
		// new stroke.
		Fruit between = still(d, 165 - 400, 240 - 280), onPath = still(d, 305 - 400, 240 - 100);
		d.touch(ACTION_DOWN, 300, 100);
		assertTrue(d.screen() instanceof PauseScene);
		// The resuming frame itself does not advance the clock. Only the next frame takes 16 ms
		// off it.
		d.frame();
		assertSame(timed, d.screen());
		assertFalse(d.game().paused);
		assertEquals(remaining, clock.remaining());
		d.touch(ACTION_MOVE, 310, 100);
		d.frame();
		assertEquals(remaining - 16, clock.remaining());
		assertTrue(onPath.sliced);
		// The stroke begins at the new touch down, so the fruit between it and the corner stays
		// whole.
		assertFalse("the stroke does not reach back to the pause corner", between.sliced);
	}

	@Test
	public void theFirstFrameAfterTheActivityComesBackCountsAsOne() {
		GameDriver d = GameDriver.started();
		long before = d.game().getStopwatch().now();
		d.controller.pause();
		SystemClock.sleep(5000);
		d.controller.resume();
		d.frame();
		// Five seconds in the background add only the usual 16 ms.
		assertEquals(before + 16, d.game().getStopwatch().now());
	}

	private static Fruit still(GameDriver d, float x, float y) {
		// Places a type-0 fruit at the given game position with zero velocity.
		Fruit f = d.game().fruits.spawnFruit(0);
		f.setX(x);
		f.setY(y);
		f.setVelocityX(0);
		f.setVelocityY(0);
		return f;
	}
}
