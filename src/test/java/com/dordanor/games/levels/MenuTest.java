/*
 * Tests the ring menus. A BaseLevel must reach phase 1 before its rings can be cut. A cut moves it
 * to phase 2 while the rings' fruit fly off, and to −1 once they are gone, when the ring's event
 * is sent. record() wraps the engine's event listener so each event is logged and then passed on
 * to the activity, which lets screens keep changing. Taps move the slider's target, and the bonus
 * menu shows or hides its sprite 3 according to the mode just ended and to its lock.
 */
package com.dordanor.games.levels;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.*;

import com.dordanor.game.sprite.Sprite;
import com.dordanor.games.GameDriver;
import com.dordanor.games.GameScene;
import com.dordanor.games.HintScreen;
import com.dordanor.games.effects.SpriteSlider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The shelf, grown; its timed ring (82) sits at game (19, -93). */
	private static GameDriver shelf() {
		GameDriver d = GameDriver.started();
		grown(d);
		d.swipe(340, 330, 460, 330, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 60));
		return d;
	}

	private static BaseLevel grown(GameDriver d) {
		BaseLevel level = (BaseLevel) d.screen();
		// Up to 30 frames are run for the menu to reach phase 1.
		for (int i = 0; i < 30 && level.phase != 1; i++) d.frame();
		assertEquals(1, level.phase);
		return level;
	}

	private static int flying(BaseLevel level) {
		int n = 0;
		for (Sprite s : level.sprites) if (s.visible && s.fruit.active) n++;
		return n;
	}

	/** Records the events (and how many of level's rings' fruit still flew then), passing them on to the start. */
	private static List<String> record(GameDriver d, BaseLevel level) {
		List<String> events = new ArrayList<String>();
		// This replaces the listener, so forwarding to onEvent is what keeps the game moving.
		// Entries read "id slot index".
		d.game().setEventListener((id, slot, index) -> {
			events.add(id + " " + slot + " " + index + (level == null ? "" : " flying " + flying(level)));
			d.activity.onEvent(id, slot, index);
		});
		return events;
	}

	@Test
	public void leverToShelfToAModeAndBackThroughTheBonusMenuAndTheLeversAgainRing() {
		GameDriver d = shelf();
		grown(d);
		// View y 333 is game y −93, and the stroke runs from x −30 to 70 across the timed ring at
		// (19, −93).
		d.swipe(370, 333, 470, 333, 4);
		assertTrue(d.runUntil(GameScene.class, 120));
		d.game().handleEvent(131);
		d.frame();
		grown(d);
		d.swipe(480, 340, 600, 340, 4);
		assertTrue(d.runUntil(LeverLevel.class, 120));
		BaseLevel lever = grown(d);
		List<String> events = record(d, lever);
		d.swipe(200, 330, 320, 330, 4);
		assertTrue(d.runUntil(GameScene.class, 120));
		// The lever sends a single event, 17, and only after its rings' fruit have all gone.
		assertEquals(Arrays.asList("17 0 -1 flying 0"), events);
	}

	@Test
	public void aTapAimsTheSliderAtTheRingWithin70ElseAtTheDefault() {
		GameDriver d = shelf();
		BaseLevel shelf = grown(d);
		// The tap is 60 and 50 off the ring, about 78 in straight distance, and it still aims
		// there. The next tap, 80 off along x alone, does not aim at the ring, so the 70 in this
		// test's name is not a straight-line radius.
		tap(d, 161 + 60, -75 - 50);
		assertAim(d, 161, -75);
		tap(d, 161 + 80, -75);
		assertAim(d, -79, 0);
		// A disabled ring no longer attracts the aim, even when the tap lands right on it.
		shelf.sprites[3].disabled = true;
		tap(d, 161, -75);
		assertAim(d, -79, 0);
	}

	private static void tap(GameDriver d, float x, float y) {
		d.touch(ACTION_DOWN, x + 400, 240 - y);
		d.frame();
		d.touch(ACTION_UP, x + 400, 240 - y);
	}

	private static void assertAim(GameDriver d, float x, float y) {
		SpriteSlider slider = d.game().slider;
		assertEquals(x, slider.targetX, 0.01f);
		assertEquals(y, slider.targetY, 0.01f);
	}

	@Test
	public void theSlicedRingIsSentOnlyOnceEveryRingsFruitHasLeft() {
		GameDriver d = shelf();
		BaseLevel shelf = grown(d);
		List<String> events = record(d, shelf);
		d.swipe(370, 333, 470, 333, 4);
		assertEquals(2, shelf.phase);
		boolean someLeft = false;
		for (int i = 0; i < 300 && shelf.phase == 2; i++) {
			// Records that some rings' fruit left during phase 2, while the event list shows the
			// event was sent only with none left flying.
			someLeft |= flying(shelf) < 4;
			d.frame();
		}
		assertTrue(someLeft);
		assertEquals(-1, shelf.phase);
		assertEquals(Arrays.asList("82 0 -1 flying 0"), events);
	}

	@Test
	public void theBonusMenuHidesTheShieldAfterTheBoardOrWhileLocked() throws Exception {
		GameDriver d = GameDriver.started();
		BonusLevel bonus = (BonusLevel) GameDriver.field(d.activity, "bonus");
		Sprite shield = bonus.sprites[3];
		// After the board mode (79 ended by 140), the sprite is hidden and disabled.
		end(d, 79, 140);
		assertFalse(shield.visible);
		assertTrue(shield.disabled);
		grown(d);
		// This stroke on the bonus menu leads back to the shelf.
		d.swipe(340, 340, 460, 340, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 120));
		bonus.lock();
		end(d, 81, 35);
		assertFalse(shield.visible);
		assertTrue(shield.disabled);
		bonus.unlock();
		end(d, 81, 35);
		assertTrue(shield.visible);
		assertFalse(shield.disabled);
	}

	private static void end(GameDriver d, int mode, int event) {
		d.game().handleEvent(mode);
		d.frame();
		d.game().handleEvent(event);
		// The bonus menu must appear within two frames of the end event.
		assertTrue(d.runUntil(BonusLevel.class, 2));
	}

	@Test
	public void theHookSendsTheSlotAndModeAndTheStartReplaysIt() throws Exception {
		GameDriver d = GameDriver.started();
		BonusLevel bonus = (BonusLevel) GameDriver.field(d.activity, "bonus");
		end(d, 83, 153);
		// The recorded events show 42 being sent as the slot, together with 83, the mode ended
		// just before.
		bonus.setSlot(42);
		grown(d);
		List<String> events = record(d, null);
		// A vertical stroke at game x −140, from y −40 down to −160.
		d.swipe(260, 280, 260, 400, 4);
		assertTrue(d.runUntil(HintScreen.class, 120));
		assertEquals(Arrays.asList("10 0 -1", "65 42 83"), events);
	}
}
