package com.dordanor.games;

import com.dordanor.game.Viewport;
import com.dordanor.game.data.SpriteInfo;
import com.dordanor.game.render.RenderContext;
import com.dordanor.games.effects.WhipSegment;
import com.dordanor.games.sprites.Banner;
import com.dordanor.games.entity.Fruit;
import com.dordanor.games.sprites.SpriteLayer;

/**
 * Menu scene that shows a banner over the game board.
 */
public final class MenuScene extends GameBoardScreen {
		
	private Banner banner;

	private final SpriteLayer spriteLayer = new SpriteLayer();
	
	/**
	 * Creates the menu scene and places the banner.
	 */
	public MenuScene(final Game game) {
		super(game);

		SpriteInfo ld = game.atlas.getRegion(157);
		// The logo and banner are placed left of and above screen centre; the logo offset moves x
		// left by a tenth of the logo width beyond 20, so a 120-wide logo shifts it 10 left.
		float logoX = Viewport.width / 2 - 10.0F - 5.0F;
		float logoY = Viewport.height / 2 - ld.height - 5.0F;
		logoX -= (ld.width - 20.0F) / 10.0F;
		logoX += 10.0F;
		
		SpriteInfo ds = game.atlas.getRegion(154);
		logoX -= ds.width;
		logoY = 3.0F + logoY - ds.height;
		
		banner = new Banner(ds);
		banner.prepare();
		banner.setPosition(logoX, logoY);
	}
	
	@Override
	public final void draw(RenderContext renderer) {
		super.draw(renderer);
		if (banner != null && !banner.hidden) banner.draw(renderer);
	}

	@Override
	public final void onHit(Fruit fruit, WhipSegment segment) {
		fruitLayer.spawn(fruit, segment);
		effectRenderer.spawnTrail(fruit, segment);
		fruit.velocityY = -2.2F;
		mainColumn.mark(fruit.type);
		// The banner goes back to the sprite layer only when the sliced fruit's type is not in the
		// main column.
		if (!mainColumn.contains(fruit.type)) spriteLayer.add(banner);
		
		// Sets a deadline 400 ahead; updateColumnState attaches hud2 once the timer passes it.
		if (isColumnComplete()) dropDeadline = 400L + elapsedTimer.now();
	}

	/**
	 * Updates the board, then the banner.
	 */
	@Override
	public final void update(Game game) {
		super.update(game);
		banner.update(game);
	}

	/**
	 * Resets the scene and passes the banner to the sprite layer again.
	 */
	@Override
	public final void reset() {
		super.reset();
		
		spriteLayer.add(banner);
	}
	
	@Override
	protected final void updateColumnState() {
		
		if (needsRebuild) {
			 
			if (isColumnComplete()) {
	
				hud2.attach(this);
				
			} else {
				
				if (!mainColumn.isEmpty()) spriteLayer.add(banner);
				mainColumn.refresh();
			}
			// Cleared in both branches, so a pending rebuild is handled once.
			needsRebuild = false;
			
		} else {
			if (elapsedTimer.now() > dropDeadline) {
				if (isColumnComplete()) {
					hud2.attach(this);
					// Pushes the deadline out of reach, so hud2 is attached once per deadline set
					// in onHit.
					dropDeadline = Long.MAX_VALUE;
				}
			}
		}
	}


}
