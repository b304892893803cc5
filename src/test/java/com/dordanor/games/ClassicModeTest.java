/*
 * End-to-end checks of the classic mode through GameDriver. The tests cover menu swipes into the
 * mode, the launch timer, slice scoring and its sound, combo bonuses, lives lost to fallen fruit,
 * the bomb's fade and board clear, rebuilding fruit from records, and draw depth for a full board.
 * Private fields are read through GameDriver.field. The classic helper holds launches off, so each
 * test sees only the fruit it places.
 */
package com.dordanor.games;

import static org.junit.Assert.*;

import com.dordanor.game.sprite.composite.NumberLabel;
import com.dordanor.games.entity.*;
import com.dordanor.games.levels.*;
import com.dordanor.games.replay.FruitRecord;

import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassicModeTest {

	/**
	 * Indexed by a fruit's info.sliceSound.
	 */
	private static final String[] SLICE = { "slice_strawberry", "slice_pear", "slice_kiwifriut",
			"slice_apple", "slice_banana", "slice_watermelon", "slice_tomato" };

	@Test
	public void slicingALaunchedFruitScoresItsPoints() throws Exception {
		GameDriver d = GameDriver.started();
		d.frames(20);
		// Two swipes through the menus: the first reaches ShelfLevel and the second starts the
		// game.
		d.swipe(340, 330, 460, 330, 4);
		assertTrue(d.runUntil(ShelfLevel.class, 60));
		d.frames(20);
		d.swipe(250, 240, 420, 240, 4);
		assertTrue(d.runUntil(FruitGameScreen.class, 60));
		FruitGameScreen s = (FruitGameScreen) d.screen();
		assertEquals(3, GameDriver.field(s, "lives"));
		// Nothing is thrown until 40 delta units have passed; then a launch, keeping the remainder.
		float t;
		// Loops while spawnTimer keeps rising; the frame in which it drops is the first launch.
		do {
			assertEquals(0, d.game().launcher.activeCount() + d.fruits().size());
			t = s.spawnTimer;
			d.frame();
		} while (s.spawnTimer > t);
		assertTrue(t + d.game().getDelta() > 40);
		// The launch keeps the overshoot: a timer at 38 with a delta of 3 reaches 41 and is left
		// at 1.
		assertEquals(t + d.game().getDelta() - 40, s.spawnTimer, 1e-3f);
		assertTrue(d.game().launcher.activeCount() + d.fruits().size() > 0);

		d.newSounds();
		// No other fruit where the 120-unit cut passes, so only this one is cut.
		Fruit f = d.waitForFruit(x -> !x.isBomb() && d.fruits().stream().allMatch(o -> o == x
				|| Math.abs(o.getX() - x.getX()) > 110 || Math.abs(o.getY() - x.getY()) > 60), 600);
		assertNotNull(f);
		int points = f.info.points;
		d.slice(f);
		assertTrue(f.sliced);
		assertEquals(points, s.getScore());
		assertEquals(points, label(d, "scoreLabel"));
		assertTrue(d.newSounds().contains(SLICE[f.info.sliceSound]));
		// One particle effect and one effect sprite come from this single slice.
		assertEquals(1, size(d.game().particles, "activePool"));
		assertEquals(1, size(d.game().effects, "sprites"));
		d.frame();
		// The icon label catches up with the score only after the next frame.
		assertEquals(points, label(d, "iconLabel"));
	}

	@Test
	public void oneSwipeThroughThreeFruitsGivesFiveAndThroughFourGivesTen() throws Exception {
		GameDriver d = GameDriver.started();
		FruitGameScreen s = classic(d);
		// The bonus for the number of fruit in one swipe, indexed by n - 1: two fruit give none,
		// three give 5, four give 10.
		int[] bonus = { 0, 0, 5, 10 };
		List<Fruit> row = new ArrayList<Fruit>();
		for (int n = 2; n <= 4; n++) {
			int before = s.getScore(), points = 0;
			row.clear();
			for (int i = 0; i < n; i++) {
				// Fruit 60 apart at y 0, all under the swipe from screen x 250 to 550 at 240.
				row.add(put(d, 6, -90 + 60 * i, 0));
				points += row.get(i).info.points;
			}
			d.frame();
			d.swipe(250, 240, 550, 240, 6);
			d.frames(15);
			for (Fruit f : row) assertTrue(f.sliced);
			assertEquals("n=" + n, before + points + bonus[n - 1], s.getScore());
		}
		// Sliced fruit are cut only once: a swipe over them again changes nothing.
		int before = s.getScore();
		// Screen y follows the first fruit's current height, mapped as 240 minus y.
		float py = 240 - row.get(0).getY();
		d.swipe(250, py, 550, py, 6);
		d.frames(15);
		assertEquals(before, s.getScore());
	}

	@Test
	public void aFallenFruitCostsALifeAndTheThirdEndsTheGame() throws Exception {
		GameDriver d = GameDriver.started();
		FruitGameScreen s = classic(d);
		Fruit hit = put(d, 6, 0, 0);
		hit.sliced = true;
		// A good cut first; the cut fruit and the bomb dropped next then leave without costing a
		// life or playing a sound.
		s.onHit(hit, new com.dordanor.games.effects.WhipSegment());
		d.newSounds();
		Fruit cut = drop(d, 0), bomb = drop(d, 5);
		cut.sliced = true;
		d.frame();
		// Both left the board in that one frame.
		assertFalse(cut.active || bomb.active);
		assertEquals(3, GameDriver.field(s, "lives"));
		assertEquals(Collections.emptyList(), d.newSounds());
		// Each uncut fruit costs a life; the third also plays gameover.
		for (int lives = 2; lives >= 0; lives--) {
			drop(d, 1);
			d.frame();
			assertEquals(lives, GameDriver.field(s, "lives"));
			assertEquals(lives > 0 ? Arrays.asList("fruit_fallout") : Arrays.asList("fruit_fallout", "gameover"),
					d.newSounds());
		}
		assertEquals(4, GameDriver.field(s, "phase"));
		assertTrue(d.game().whip.paused);
		assertTrue(d.runUntil(BonusLevel.class, 600));
		// The menu opens with classic's 81 selected.
		assertEquals(81, ((BonusLevel) d.screen()).getSelectedIndex());
		// The Hud is shared: each mode shows its own best when it starts.
		d.game().handleEvent(82);
		d.frame();
		assertEquals(0, label(d, "iconLabel"));
		d.game().handleEvent(81);
		d.frame();
		assertSame(s, d.screen());
		assertEquals(3, GameDriver.field(s, "lives"));
		assertEquals(0, s.getScore());
		assertEquals(0, label(d, "scoreLabel"));
		// Classic's own best, 2, comes back with a fresh score, three lives and the whip running.
		assertEquals(2, label(d, "iconLabel"));
		assertFalse(d.game().whip.paused);
	}

	@Test
	public void slicingABombFadesToWhiteClearsTheBoardAndEndsTheGame() throws Exception {
		GameDriver d = GameDriver.started();
		FruitGameScreen s = classic(d);
		List<Integer> events = new ArrayList<Integer>();
		// Records each event id and still passes it on to the activity.
		d.game().setEventListener((id, slot, i) -> {
			events.add(id);
			d.activity.onEvent(id, slot, i);
		});
		put(d, 6, 200, 100);
		Fruit bomb = put(d, 5, 0, 0);
		d.frame();
		d.newSounds();
		d.slice(bomb);
		assertTrue(bomb.sliced);
		// The bomb cut sends 42 at once; 40 follows within 60 frames, and 35 when the menu
		// appears.
		assertEquals(Arrays.asList(42), events);
		assertTrue(d.newSounds().contains("slice_bomb"));
		assertEquals(1, GameDriver.field(s, "phase"));
		// The trail's count is 10 right after the bomb cut.
		assertEquals(10, GameDriver.field(GameDriver.field(s, "trail"), "count"));
		assertTrue(d.game().whip.paused && d.game().whip.disabled);
		assertEquals(0, s.getScore());
		for (int i = 0; i < 60 && events.size() < 2; i++) d.frame();
		assertEquals(Arrays.asList(42, 40), events);
		// The fade overlay is fully opaque and the board is empty by the time 40 arrives.
		assertEquals(1f, ((com.dordanor.game.sprites.FadeOverlay) GameDriver.field(s, "fadeBar")).alpha, 0);
		assertEquals(0, d.fruits().size());
		assertTrue(d.runUntil(BonusLevel.class, 600));
		assertEquals(Arrays.asList(42, 40, 35), events);
		assertEquals(3, GameDriver.field(s, "lives"));
	}

	@Test
	public void spawnFromRecordRebuildsTheRecordedFruitFromItsKindsPool() throws Exception {
		// A driver not started through the menus; spawnFromRecord works without a screen.
		GameDriver d = new GameDriver();
		FruitRecord r = new FruitRecord();
		r.type = 6;
		r.x = 10;
		r.y = 20;
		r.velocityX = 1;
		r.velocityY = 2;
		r.velocityZ = 3;
		r.axis[2] = 1;
		Fruit f = d.game().fruits.spawnFromRecord(r);
		assertEquals(Fruit.class, f.getClass());
		assertEquals(6, f.type);
		assertSame(com.dordanor.games.data.FruitCatalog.instance.get(6), f.info);
		assertEquals(10f, f.getX(), 0);
		assertEquals(20f, f.getY(), 0);
		assertEquals(1f, f.getVelocityX(), 0);
		assertEquals(2f, f.getVelocityY(), 0);
		// velocityZ is private, so it is read by reflection.
		assertEquals(3f, GameDriver.field(f, "velocityZ"));
		assertEquals(1.0, f.axis.z, 0);
		assertEquals(0, f.comboId);
		assertTrue(d.fruits().contains(f));
		// Type 5 comes back as SparkFruit and type 7 as ChunkFruit. Blob records give BlobFruit
		// with a new comboId each time, while plain records keep comboId 0.
		r.type = 5;
		assertTrue(d.game().fruits.spawnFromRecord(r) instanceof SparkFruit);
		r.type = 7;
		assertTrue(d.game().fruits.spawnFromRecord(r) instanceof ChunkFruit);
		r.blob = true;
		r.type = 1;
		Fruit a = d.game().fruits.spawnFromRecord(r), b = d.game().fruits.spawnFromRecord(r);
		assertTrue(a instanceof BlobFruit && a.type == 1);
		assertTrue(a.comboId > 0 && b.comboId != a.comboId);
	}

	@Test
	public void thirtyTwoFruitInFlightAreEachDrawnAtOneDepthInTheRangeAndTheJellyIsCutSize() throws Exception {
		GameDriver d = GameDriver.started();
		classic(d);
		// Fills the board to 32 fruit of types 0 to 4, spaced 20 apart from x -320.
		for (int i = d.fruits().size(); i < 32; i++) put(d, i % 5, i * 20 - 320, 0);
		d.frame();
		assertEquals(32, d.fruits().size());
		glstub.RecordingGL gl = glstub.RecordingGL.of(d.gl);
		// Each fruit is drawn 100 units forward of the frame, not of the fruit before it.
		assertEquals(100f, gl.nearestDrawn(), 0);
		// Index 4 of the glOrthof arguments is the near plane; the nearest depth plus a fruit's
		// half-size of 32 must stay within its negation.
		assertTrue("the nearest drawn and a fruit's half-size", gl.nearestDrawn() + 32 <= -(Float) gl.last("glOrthof")[4]);
		com.dordanor.game.sprite.composite.MeshSprite jelly = (com.dordanor.game.sprite.composite.MeshSprite) GameDriver.field(d.game().fruits, "gravity");
		// The jelly mesh is scaled so that its plane's side equals the diameter of type 10's hit
		// circle.
		float side = GameData.plane[4] - GameData.plane[0];
		assertEquals(2 * com.dordanor.games.data.FruitCatalog.instance.get(10).hitRadius, side * jelly.scale, 0.01f);
	}

	/** Classic mode by its event, with launches held off so the board has only the test's fruit. */
	private static FruitGameScreen classic(GameDriver d) {
		d.game().handleEvent(81);
		d.frame();
		FruitGameScreen s = (FruitGameScreen) d.screen();
		// The timer must pass 40 before a launch, so -1e9 holds launches off.
		s.spawnTimer = -1e9f;
		return s;
	}

	/** A still fruit at game (x, y). */
	private static Fruit put(GameDriver d, int type, float x, float y) {
		Fruit f = d.game().fruits.spawnFruit(type);
		f.setX(x);
		f.setY(y);
		return f;
	}

	/** A fruit past the bottom edge, falling: it leaves on the next frame. */
	private static Fruit drop(GameDriver d, int type) {
		Fruit f = put(d, type, 0, -330);
		f.setVelocityY(-1);
		return f;
	}

	private static int label(GameDriver d, String name) throws Exception {
		return ((NumberLabel) GameDriver.field(d.game().hud, name)).getValue();
	}

	private static int size(Object owner, String name) throws Exception {
		return ((Collection<?>) GameDriver.field(owner, name)).size();
	}
}
