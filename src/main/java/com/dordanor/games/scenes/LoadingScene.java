/*
 * Shows an animated loading screen while the activity loads. loadTextures, run with a GL context,
 * uploads one texture per sprites entry and flags a timing restart. draw then paints the
 * background and the logo, then the c-image and one of four frames shifted on y, choosing the
 * frame from elapsed time. Once activity.isLoaded() is true, every draw asks the listener to
 * change to next.
 */
package com.dordanor.games.scenes;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import com.dordanor.game.Viewport;
import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.graphics.ImageSprite;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.FruitActivity;

import java.io.BufferedInputStream;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Loads the textures of the loading screen and shows them with an animation.
 */
public final class LoadingScene extends Scene {


	/**
	 * Animation progress.
	 */
	private float angle = 0;
	
	/** Spin accumulated while the animation runs. */
	private float spin = 0;
	
	
	private long startTime = 0;


	/**
	 * The current set of loaded textures.
	 */
	private int[] textureIds;


	private ImageSprite[] images;

	private boolean reloadPending;


	
	public LoadingScene(final FruitActivity activity) {
		super(activity, 78, activity);
		
		this.activity = activity;
		
		textureIds = new int[sprites.length];
		
		images = new ImageSprite[sprites.length];
		
		for (int i = 0; i < sprites.length; i++)
			images[i] = new ImageSprite(sprites[i]);
	
		images[LOGO_INDEX].setPosition(0, 40);
		
		// the background fills the screen height and at least its width
		float q = Viewport.height / sprites[BACKGROUND_INDEX].height;
		float px = q * sprites[BACKGROUND_INDEX].width;
		if (px < Viewport.width) px = Viewport.width;
		
		images[BACKGROUND_INDEX].setSize(px, images[BACKGROUND_INDEX].getHeight());
		images[BACKGROUND_INDEX].fitToSize();
		images[BACKGROUND_INDEX].center();
		
		// py is the width of the c-image, one frame and a 5-unit gap. The c-image is offset so its
		// left edge sits at -py/2, and frames start 5 units after its right edge, which centers
		// the pair.
		float py = 5.0f
			+ (images[C_INDEX].getWidth() + images[FIRST_IMAGE_INDEX].getWidth());
		
		images[C_INDEX].offsetX = -py / 2.0f + images[C_INDEX].getWidth() / 2.0f;
		float x = -py / 2.0f + images[C_INDEX].getWidth() + 5.0f;
		// All four frames share one position because draw shows only one of them at a time.
		for (int i = 0; i < 4; i++) {
			images[FIRST_IMAGE_INDEX + i].setPosition(x, 0);
			images[FIRST_IMAGE_INDEX + i].setAnchor(0, -0.5f);
		}
	}
	


	/**
	 * Returns null when opening or decoding throws; the error is only printed.
	 */
	private static Bitmap loadBitmap(AssetManager assets, String file) {
		Bitmap rt = null;
		try {
			InputStream is = FruitActivity.openAsset(assets, file);
			BufferedInputStream bis = new BufferedInputStream(is, 8192);
			rt = BitmapFactory.decodeStream(bis);
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return rt;
	}
	

	@Override
	public final void draw(RenderContext renderer) {
		
		// The first draw after loadTextures restarts the clock, so time spent loading does not
		// make the animation jump.
		if (reloadPending) {
			angle = 0;
			spin = 0;
			startTime = System.nanoTime();
			reloadPending = false;
		} else {
			final long nanoTime = System.nanoTime();
			// td is the time since the last draw in steps of 50 ms. For example, 100 ms gives a td
			// of 2, which adds 0.3 to angle, so the shown frame changes about every 333 ms.
			float td = (nanoTime - startTime) / 5e7f;
			angle += 0.15f * td;
			spin += 15f * td;
			startTime = nanoTime;
		}
		
		GL10 gl = renderer.gl;
		
		
		images[BACKGROUND_INDEX].draw(
				renderer.gl, textureIds[BACKGROUND_INDEX]);
		
		
		images[LOGO_INDEX].draw(
				renderer.gl, textureIds[LOGO_INDEX]);

		
		gl.glPushMatrix();
		// Shifts the c-image and the frame by -80 on the y axis; glPopMatrix restores the matrix
		// so the next draw of the background and logo is not shifted.
		gl.glTranslatef(0, -80, 0);
		

		
		int i = C_INDEX;
		images[i].draw(
				renderer.gl, textureIds[i]);
		
		int frame = Math.round(angle);

		if (frame < 0)
			frame = 0;
		// Frames sit at indexes 0 to 3, so the remainder picks one directly.
		i = frame % 4;
		images[i].draw(
				renderer.gl, textureIds[i]);
		gl.glPopMatrix();
		
		
		if (activity.isLoaded()) listener.onSceneChange(this, next);
	}

	


	
	/**
	 * Loads the textures of the loading screen.
	 */
	public final void loadTextures(GL10 gl, Resources resources) {
		
		final AssetManager assets = resources.getAssets();

		gl.glEnable(GL10.GL_TEXTURE_2D);
		// Names are generated in the order of sprites, so each index in textureIds matches the
		// same index in sprites and images.
		gl.glGenTextures(textureIds.length, textureIds, 0);
		
		for (int i = 0; i < sprites.length; i++) {
			final Bitmap bitmap = loadBitmap(assets, sprites[i].path);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterx(GL10.GL_TEXTURE_2D,
					GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		// Reads, and so clears, any pending GL error flag.
		gl.glGetError();
		angle = 0;
		reloadPending = true;
	}
	

	
	private static SpriteInfo[] sprites = new SpriteInfo[] {
		new SpriteInfo("images480/loading_0.png", 227.3331F, 60.666603F, 341.33298F, 85.333244F),
		new SpriteInfo("images480/loading_1.png", 227.3331F, 60.666603F, 341.33298F, 85.333244F),
		new SpriteInfo("images480/loading_2.png", 227.3331F, 60.666603F, 341.33298F, 85.333244F),
		new SpriteInfo("images480/loading_3.png", 227.3331F, 60.666603F, 341.33298F, 85.333244F),
		new SpriteInfo("images480/loading_c.png", 60.666603F, 60.666603F, 85.333244F, 85.333244F),
		new SpriteInfo("images320/game_background.jpg", 480.0F, 320.0F, 512.0F, 512.0F),
		new SpriteInfo("images320/logo.png", 252.0F, 170.0F, 256.0F, 256.0F),
	};

	private static final int BACKGROUND_INDEX = 5;
	
	private static final int FIRST_IMAGE_INDEX = 0;


	private static final int C_INDEX = 4;


	private static final int LOGO_INDEX = 6;

}
