/*
 * Runs the game on Android. onCreate builds the shared Game and every screen, and the GL renderer
 * thread then drives each frame. Screen changes are only requested, through the single pending
 * slot, and they take effect at the start of the next frame. Pause works apart from other changes:
 * the paused screen is kept as it is and returns when the pause screen is left.
 */
package com.dordanor.games;

import android.app.Activity;
import android.content.res.AssetManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.dordanor.game.Screen;
import com.dordanor.game.SoundPlayer;
import com.dordanor.game.Viewport;
import com.dordanor.game.data.TextureAtlas;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.levels.BonusLevel;
import com.dordanor.games.levels.LeverLevel;
import com.dordanor.games.levels.ShelfLevel;
import com.dordanor.games.scenes.LoadingScene;
import com.dordanor.games.scenes.PauseScene;
import com.dordanor.games.scenes.SceneListener;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The start: makes the sounds, the game and its screens and a GL view whose renderer shows the
 * loading screen, loads the atlas, then updates and draws the shown screen each frame. Touches
 * become whip segments and reach the shown screen; the screens' events change the screen.
 */
public class FruitActivity extends Activity implements SceneListener, GLSurfaceView.Renderer, Game.EventListener {

	private static int lastComboId;
	private static int openCombos;
	private static int bombsDismissed;

	private Game game;
	private GLSurfaceView view;
	private RenderContext renderContext;
	private LoadingScene loading;
	private PauseScene pauseScene;
	private Screen lever, shelf, classic, timed, arcade, board, boardMenu;
	private BonusLevel bonus;
	/**
	 * Volatile because onTouch runs on the UI thread while the render thread changes these.
	 */
	private volatile Screen current;
	private volatile Screen pending;
	private Screen pausedScreen;
	private volatile boolean loaded;
	private boolean loadingShown;
	private long lastFrame;
	private float lastX, lastY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SportGameRegistry.warmUp();
		SoundPlayer sounds = SoundManager.getInstance(this, true);
		try {
			game = new Game(new TextureAtlas(getAssets().open("atlas.txt")), sounds);
		} catch (IOException e) {
			// Without the atlas the activity cannot start.
			throw new IllegalStateException("assets/atlas.txt", e);
		}
		game.setEventListener(this);
		pauseScene = new PauseScene(this);
		loading = new LoadingScene(this);
		lever = new LeverLevel(game, this);
		shelf = new ShelfLevel(game);
		bonus = new BonusLevel(game);
		classic = new FruitGameScreen(game);
		timed = new GameScene(game);
		arcade = new HintScreen(game);
		board = new GameBoardScreen(game);
		boardMenu = new MenuScene(game);
		loading.setNext(lever);
		current = loading;
		view = new GLSurfaceView(this) {
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				onTouch(event);
				// Claiming every event keeps the move and up events of a gesture coming.
				return true;
			}
		};
		view.setRenderer(this);
		setContentView(view);
	}

	@Override
	protected void onPause() {
		super.onPause();
		view.onPause();
		// So the first frame after resuming steps a nominal 16 ms instead of the whole time spent
		// paused.
		lastFrame = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		view.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SoundManager.release();
	}

	public static InputStream openAsset(AssetManager assets, String file) throws IOException {
		return assets.open(file);
	}

	public Game getEngine() {
		return game;
	}

	public Screen getScreen() {
		return current;
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		renderContext = new RenderContext(gl, game.atlas);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		loading.loadTextures(gl, getResources());
		// A new GL context holds none of the old textures, so the atlas loads again on a later
		// frame.
		loaded = false;
		loadingShown = false;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		Viewport.setSurface(width, height, getResources().getDisplayMetrics().density);
		gl.glViewport(0, 0, width, height);
		// The projection puts (0, 0) at the screen's centre, with Viewport.width by
		// Viewport.height units across.
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// FruitManager draws each fruit 100 units forward: the depth range holds it and its half-size.
		gl.glOrthof(-Viewport.width / 2, Viewport.width / 2, -Viewport.height / 2, Viewport.height / 2, -3300, 1000);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	/**
	 * One frame: the atlas loads once the loading screen has been shown; the clock moves on unless
	 * the game is paused; a screen change asked for since the last frame (pause and resume too)
	 * takes effect; then update and draw.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		// The first frame only draws the loading screen; the blocking atlas load runs on the
		// second frame, when that screen is already visible.
		if (loadingShown && !loaded) {
			try {
				game.atlas.loadTextures(gl, getAssets());
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			loaded = true;
		}
		loadingShown = true;
		long now = SystemClock.uptimeMillis();
		// For example, a 33 ms frame gives a delta of 1.98 units. lastFrame still moves while the
		// game is paused, so unpausing brings no jump.
		if (!game.paused) game.step(lastFrame == 0 ? 16 : now - lastFrame);
		lastFrame = now;
		Screen next = pending;
		pending = null;
		// Each request is taken once. Any request made while the pause screen is up resumes the
		// paused screen, whatever screen it names.
		if (next == pauseScene) pause();
		else if (next != null && current == pauseScene) resume();
		else if (next != null) show(next);
		renderContext.gl = gl;
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		// Read once so that update and draw use the same screen.
		Screen screen = current;
		screen.update(game);
		screen.draw(renderContext);
	}

	/**
	 * The new screen is reset and shown before it becomes current, so it is never updated half set
	 * up.
	 */
	private void show(Screen next) {
		current.onHide();
		current.release();
		next.reset();
		next.onShow();
		current = next;
	}

	@Override
	public void onSceneChange(Screen from, Screen next) {
		// Only the shown screen may ask, and the first request of a frame wins.
		if (current == from && pending == null) pending = next;
	}

	/** A finger in view pixels: in game units it cuts along its way and reaches the shown screen. */
	void onTouch(MotionEvent event) {
		// Pixels to game units, with y flipped: on a 1080-pixel-wide view with Viewport.width 480,
		// x 810 becomes (0.75 - 0.5) * 480 = 120.
		float x = (event.getX() / Viewport.surfaceWidth - 0.5f) * Viewport.width;
		float y = (0.5f - event.getY() / Viewport.surfaceHeight) * Viewport.height;
		int action = event.getActionMasked();
		if (current == pauseScene) {
			// A press on the pause screen asks for the paused screen, which onDrawFrame treats as
			// resume. The last point still moves, so the next swipe starts from here.
			if (action == MotionEvent.ACTION_DOWN) pending = pausedScreen;
			lastX = x;
			lastY = y;
			return;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float dx = x - lastX, dy = y - lastY;
			float length = (float) Math.hypot(dx, dy);
			// Zero-length moves are skipped. Angle 0 points up, so moving right (dx 10, dy 0)
			// gives -90 degrees.
			if (length > 0) {
				float angle = (float) Math.atan2(-dx, dy);
				game.whip.addSegment((lastX + x) / 2, (lastY + y) / 2, length / 2, x, y, (float) Math.toDegrees(angle), angle);
			}
		}
		lastX = x;
		lastY = y;
		current.onTouch(x, y, action);
	}

	private void pause() {
		// The paused screen is neither hidden nor released, so it keeps its state; resume only
		// calls onShow again, not reset.
		pausedScreen = current;
		pauseScene.setNext(current);
		pauseScene.arm();
		current = pauseScene;
	}

	private void resume() {
		game.paused = false;
		current = pausedScreen;
		current.onShow();
	}

	public void onPauseStarted() {
		// Only valid after pause() has recorded pausedScreen.
		pausedScreen.pause();
	}

	/** The events the screens send; the README has the table. */
	@Override
	public void onEvent(int id, int slot, int selectedIndex) {
		switch (id) {
		case 8:
			pending = pauseScene;
			break;
		case 35:
			gameOver(81);
			break;
		case 131:
			gameOver(82);
			break;
		case 153:
			gameOver(83);
			break;
		case 140:
			gameOver(79);
			break;
		case 18:
		case 66:
			pending = shelf;
			break;
		case 67:
			pending = lever;
			break;
		case 68:
			pending = boardMenu;
			break;
		case 17:
			// gameOver stored the mode id as the bonus index, so event 131 followed by 17 gives
			// gameOver(82) and then mode(82), the timed screen.
			pending = mode(bonus.getSelectedIndex());
			break;
		case 65:
			pending = mode(selectedIndex);
			break;
		case 79:
		case 81:
		case 82:
		case 83:
			pending = mode(id);
			break;
		default:
			// 10 (a ring of the game-over menu cut), 40 and 42 (a bomb) change no screen.
			break;
		}
	}

	private Screen mode(int screenId) {
		// Any id not listed, 81 included, gives the classic screen.
		switch (screenId) {
		case 79:
			return board;
		case 82:
			return timed;
		case 83:
			return arcade;
		default:
			return classic;
		}
	}

	/** The game on screen has ended: keep its best score and show the game-over menu. */
	private void gameOver(int modeId) {
		// The shown screen must be a BaseLevelScreen, or the cast throws.
		BaseLevelScreen ended = (BaseLevelScreen) current;
		// Compared before the best is raised: a score of 120 over a best of 100 sets active, and
		// the best then becomes 120. An equal score does not set active.
		bonus.setActive(ended.getScore() > ended.getBestScore());
		ended.setBestScore(Math.max(ended.getBestScore(), ended.getScore()));
		bonus.setSelectedIndex(modeId);
		bonus.setSlot(ended.getScore());
		pending = bonus;
	}

	public static void bombDismissed() {
		bombsDismissed++;
	}

	/**
	 * Ids start at 1 and rise; openCombos counts the ids handed out and not yet released, and it
	 * never drops below zero.
	 */
	public static synchronized int nextComboId() {
		openCombos++;
		return ++lastComboId;
	}

	public static synchronized void releaseComboId() {
		if (openCombos > 0) openCombos--;
	}
}
