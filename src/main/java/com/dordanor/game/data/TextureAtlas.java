/*
 * Reads an id-to-image table into SpriteInfo entries when constructed. Later, on the GL thread, it
 * uploads each distinct image once and writes the texture name into every entry that uses that
 * image. getRegion looks entries up by id and throws for an unknown id.
 */
package com.dordanor.game.data;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * Every image the game draws, looked up by numeric id. The table (assets/atlas.txt: id, image
 * path, width, height) is read at once; the images become textures on the GL thread.
 */
public final class TextureAtlas {

	private final Map<Integer, SpriteInfo> regions = new HashMap<Integer, SpriteInfo>();

	public TextureAtlas(InputStream table) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(table, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			String[] f = line.trim().split("\\s+");
			// A blank line splits to a single empty field and comment lines start with #, so both
			// are skipped. Fields after the fourth are ignored.
			if (f.length < 4 || f[0].startsWith("#")) continue;
			float w = Float.parseFloat(f[2]), h = Float.parseFloat(f[3]);
			// A repeated id replaces the earlier line. A non-numeric size throws
			// NumberFormatException out of the constructor.
			regions.put(Integer.valueOf(f[0]), new SpriteInfo(f[1], w, h, w, h));
		}
		in.close();
	}

	public SpriteInfo getRegion(int id) {
		SpriteInfo info = regions.get(id);
		if (info == null) throw new IllegalArgumentException("no atlas entry " + id);
		return info;
	}

	/** Uploads each image once and hands its texture name to every entry that shows it. */
	public void loadTextures(GL10 gl, AssetManager assets) throws IOException {
		// Maps each path already uploaded to its texture name, so each path is decoded only once;
		// needs the GL context current on this thread.
		Map<String, Integer> names = new HashMap<String, Integer>();
		int[] name = new int[1];
		for (SpriteInfo info : regions.values()) {
			Integer id = names.get(info.path);
			if (id == null) {
				gl.glGenTextures(1, name, 0);
				id = name[0];
				InputStream is = assets.open(info.path);
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				is.close();
				gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
				GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
				// GL now holds the pixels, so the bitmap's memory is freed at once.
				bitmap.recycle();
				names.put(info.path, id);
			}
			info.textureId = id;
		}
	}
}
