/*
 * Each pass of the loop first runs any swipe scheduled for the current frame count, then one
 * frame, and then prints the screen description when it changes, the sounds played since the last
 * pass, and the fruit positions every 60 frames. Swipes run frames themselves, four per coordinate
 * swipe and one per target for a cut, so d.frame moves on while the loop is still going through
 * the list. An entry whose frame was skipped over in this way never fires.
 */
package com.dordanor.games;

import android.view.MotionEvent;

import com.dordanor.game.Screen;
import com.dordanor.games.entity.Fruit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): runs the game under Robolectric for -Dplay.frames frames,
 * playing the swipes of -Dplay.swipes ("x0,y0,x1,y1@frame;..." in view pixels of an 800 x 480
 * screen; "fruit@frame" or "bomb@frame" cuts through every fruit or bomb then on screen), and prints the screen shown, score, lives, countdown, sounds and, every second, where
 * the fruit are.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		int frames = Integer.getInteger("play.frames", 600);
		// With no property set, the list holds one empty entry, which matches neither form and so
		// schedules nothing.
		String[] swipes = System.getProperty("play.swipes", "").split(";");
		GameDriver d = new GameDriver();
		String last = "";
		while (d.frame < frames) {
			for (String s : swipes) {
				// Splitting on commas and @ gives 5 parts for "x0,y0,x1,y1@frame" and 2 parts for
				// "fruit@frame".
				String[] p = s.split("[,@]");
				if (p.length == 5 && Integer.parseInt(p[4].trim()) == d.frame) {
					System.out.println("frame " + d.frame + ": swipe (" + p[0] + "," + p[1] + ") -> (" + p[2] + "," + p[3] + ")");
					d.swipe(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]), Float.parseFloat(p[3]), 4);
				}
				// Any word other than "bomb" cuts fruit.
				if (p.length == 2 && Integer.parseInt(p[1].trim()) == d.frame) cutAll(d, p[0].trim().equals("bomb"));
			}
			d.frame();
			String state = describe(d.screen());
			if (!state.equals(last)) System.out.println("frame " + d.frame + ": " + state);
			last = state;
			for (String sound : d.newSounds()) System.out.println("frame " + d.frame + ": sound " + sound);
			if (d.frame % 60 == 0 && !d.fruits().isEmpty()) {
				StringBuilder b = new StringBuilder("frame " + d.frame + ": fruit at");
				for (Fruit f : d.fruits()) {
					// Positions are printed in view pixels: x + 400, 240 − y.
					b.append(String.format(" %s(%.0f,%.0f)", f.isBomb() ? "bomb" : "type" + f.type, f.getX() + 400, 240 - f.getY()));
				}
				System.out.println(b);
			}
		}
	}

	/** One stroke through every fruit (or bomb) on screen, left to right, a frame for each. */
	private static void cutAll(GameDriver d, boolean bombs) {
		java.util.List<Fruit> targets = new java.util.ArrayList<Fruit>();
		for (Fruit f : d.fruits()) if (f.onScreen && !f.sliced && f.isBomb() == bombs) targets.add(f);
		targets.sort((a, b) -> Float.compare(a.getX(), b.getX()));
		System.out.println("frame " + d.frame + ": swipe through " + targets.size() + (bombs ? " bombs" : " fruit"));
		if (targets.isEmpty()) return;
		// The stroke enters 40 pixels left of each target and leaves 40 pixels right of it. A
		// fruit at game (0, 0) is crossed from (360, 240) to (440, 240).
		d.touch(MotionEvent.ACTION_DOWN, targets.get(0).getX() + 360, 240 - targets.get(0).getY());
		for (Fruit f : targets) {
			d.touch(MotionEvent.ACTION_MOVE, f.getX() + 360, 240 - f.getY());
			d.touch(MotionEvent.ACTION_MOVE, f.getX() + 440, 240 - f.getY());
			d.frame();
		}
		d.touch(MotionEvent.ACTION_UP, targets.get(targets.size() - 1).getX() + 440, 240 - targets.get(targets.size() - 1).getY());
	}

	private static String describe(Screen s) throws ReflectiveOperationException {
		String text = "screen " + s.getClass().getSimpleName() + " (" + s.id + ")";
		if (s instanceof BaseLevelScreen) text += " score " + ((BaseLevelScreen) s).getScore();
		if (s instanceof FruitGameScreen) text += " lives " + GameDriver.field(s, "lives");
		// Lives and the countdown have no getters, so both are read reflectively.
		if (s instanceof GameScene) text += " time " + ((com.dordanor.game.sprite.composite.NumberLabel) GameDriver.field(s, "counter")).getValue();
		if (s instanceof GameBoardScreen) {
			GameBoardScreen board = (GameBoardScreen) s;
			// Only the first getCount() types are shown, and "(marked)" appears once any slot of
			// the column is marked.
			text += " level " + board.getLevel() + " column " + java.util.Arrays.toString(java.util.Arrays.copyOf(
					board.mainColumn.getTypes(), board.mainColumn.getCount())) + (board.mainColumn.isEmpty() ? "" : " (marked)");
		}
		return text;
	}
}
