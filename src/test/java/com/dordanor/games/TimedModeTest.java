/*
 * Tests timed mode, which event 82 opens as GameScene. The counter starts at 100, launching starts
 * when elapsed crosses 40, a fruit that falls off the bottom leaves quietly without ending the
 * round, and a slice scores the fruit's points. The countdown shows seconds rounded up. At zero,
 * the phase becomes 4, the whip pauses, gameover plays once and the bonus menu follows, and
 * entering the mode again restores 100000 ms.
 */
package com.dordanor.games;

import static org.junit.Assert.*;

import com.dordanor.game.sprite.composite.NumberLabel;
import com.dordanor.game.time.Stopwatch;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.levels.BonusLevel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimedModeTest {

	@Test
	public void timedModeLaunchesScoresAndIgnoresMissedFruit() throws Exception {
		GameDriver d = GameDriver.started();
		GameScene s = timed(d);
		assertEquals(100, shown(s));
		assertEquals(0, d.game().launcher.activeCount());
		// Starting half a delta short of 40, one frame crosses 40 and leaves delta / 2, so
		// crossing takes 40 off elapsed.
		s.elapsed = 40 - d.game().getDelta() / 2;
		d.frame();
		assertEquals(d.game().getDelta() / 2, s.elapsed, 1e-3f);
		assertTrue(d.game().launcher.activeCount() > 0);

		Fruit missed = d.game().fruits.spawnFruit(0);
		// −330 is below the view's lower edge at −240, and the fruit is moving down.
		missed.setY(-330);
		missed.setVelocityY(-1);
		// Drains the earlier clips so the next call sees only this frame's sounds.
		d.newSounds();
		d.frame();
		assertFalse(missed.active);
		assertFalse(d.newSounds().contains("fruit_fallout"));
		assertEquals(0, GameDriver.field(s, "phase"));

		// The filter waits for a fruit with no other fruit within 110 in x and 60 in y, so the
		// 120-pixel cut hits only that fruit and the score is its points alone.
		Fruit f = d.waitForFruit(x -> d.fruits().stream().allMatch(o -> o == x
				|| Math.abs(o.getX() - x.getX()) > 110 || Math.abs(o.getY() - x.getY()) > 60), 600);
		assertNotNull(f);
		d.slice(f);
		assertTrue(f.sliced);
		assertEquals(f.info.points, s.getScore());
	}

	@Test
	public void countdownShowsSecondsRoundedUpAndEndsAtZero() throws Exception {
		GameDriver d = GameDriver.started();
		GameScene s = timed(d);
		Stopwatch clock = d.game().getStopwatch();
		// Leaves 1017 ms, so after one frame 1001 ms remain, which shows as 2. The next frame
		// leaves 985 ms, which shows as 1.
		clock.advance(clock.remaining() - 16 - 1001);
		d.frame();
		assertEquals(1001, clock.remaining());
		assertEquals(2, shown(s));
		d.frame();
		assertEquals(1, shown(s));
		// After the frame 16 ms are left, which still rounds up to 1 second.
		clock.advance(clock.remaining() - 32);
		d.frame();
		assertEquals(1, shown(s));
		assertFalse(d.game().whip.paused);
		d.newSounds();
		d.frame();
		assertEquals(0, clock.remaining());
		assertEquals(0, shown(s));
		assertEquals(4, GameDriver.field(s, "phase"));
		assertTrue(d.game().whip.paused);
		assertEquals(Arrays.asList("gameover"), d.newSounds());
		float spawn = s.elapsed;
		d.frames(20);
		// After the end, elapsed stops moving, so nothing more is launched.
		assertEquals(spawn, s.elapsed, 0);
		assertEquals(0, shown(s));

		assertTrue(d.runUntil(BonusLevel.class, 600));
		assertEquals(82, ((BonusLevel) d.screen()).getSelectedIndex());
		// gameover played only once, at the moment the countdown reached zero.
		assertFalse(d.newSounds().contains("gameover"));

		d.game().handleEvent(82);
		d.frame();
		assertSame(s, d.screen());
		assertEquals(100000, clock.remaining());
		assertEquals(100, shown(s));
		assertEquals(0, GameDriver.field(s, "phase"));
		assertFalse(d.game().whip.paused);
	}

	private static GameScene timed(GameDriver d) {
		d.game().handleEvent(82);
		d.frame();
		return (GameScene) d.screen();
	}

	private static int shown(GameScene s) throws Exception {
		return ((NumberLabel) GameDriver.field(s, "counter")).getValue();
	}
}
