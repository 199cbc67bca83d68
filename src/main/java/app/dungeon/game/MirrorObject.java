/*
 * Shows an unused mirror on a wall as a hero picture and lets the party pick that hero by touching
 * it. onActivate loads the hero picture and the mirror sprites and offsets, and onDeactivate
 * releases the same names. While the mirror is unused and the party faces its side, drawWall
 * overlays the picture and onTouch hands the mirror and a new HeroInstance to DungeonState.
 * onUseItem takes the same path as a touch.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.graphics.BitmapLoader;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MirrorParam;

import java.io.File;

public class MirrorObject extends WallFeatureSquare {

	/**
	 * Set by onActivate only while the mirror is unused, and cleared by onDeactivate.
	 */
	public Bitmap bitmap;
	@Override
	public void onTouch(Rect rc) {
		MirrorParam mpar = (MirrorParam)mapParam;

		// Both this check and the hit test below must pass before anything changes.
		if((!mpar.wasUsed_) && (DungeonData.partyFacing_ == mpar.side_))
		if(rc.intersect(177,80, 265,161)) {
			HeroInstance hp = new HeroInstance(mpar.heroParam_);
			DungeonState.getFrontX();
			DungeonState.getFrontY();
			// Both the mirror and a fresh hero are stored before screenState changes, so whatever
			// handles state 4 can read them.
			DungeonState.activeMirror = this;
			DungeonState.activeHero = hp;
			DungeonState.screenState = 4;
		}
	}
	public MirrorObject(MapParam mp) {
		super(mp);
	}

	@Override
	public void     	drawWall(int r, int c, int x, int y, DrawList ds) {
		MirrorParam mpar = (MirrorParam)mapParam;
		super.drawWall(r,c,x,y,ds);
		// The picture appears only in the cell at row 1, column 2.
		if((!mpar.wasUsed_) && (r == 1) && (c == 2) && (DungeonData.partyFacing_ == mpar.side_)) {

			if (!DungeonState.isBusy) {
				Paint p1 = new Paint();
				// 153 of 255 gives about 60% opacity while not busy. The null paint below draws it
				// fully opaque.
				p1.setAlpha(153);
				ds.addBitmap(bitmap, 125 + x, 70 + y,p1);
			} else
				ds.addBitmap(bitmap, 125 + x, 70 + y,null);
		}
	}

	@Override
	public boolean  	onUseItem(Rect rc, ItemParam ip) {
		onTouch(rc);
		// Returns true whether or not the touch hit the mirror.
		return  true;
	}


	@Override
	public void 		onActivate() {
		MirrorParam mpar = (MirrorParam)mapParam;
		super.onActivate();
		// The hero picture is loaded only while unused; onDeactivate builds the same
		// "Heroes/<picName_>" key to release it.
		if(!mpar.wasUsed_) {
			StringBuilder name = new StringBuilder("Heroes");
			name.append(File.separator);
			name.append(mpar.heroParam_.picName_);
			bitmap = BitmapLoader.load(name.toString());
		}

		// Each activation assigns the base class's sprite arrays again.
		centerSprites[0] = MapCell.loadMapBitmap("mirror1.gif");
		centerSprites[1] = MapCell.loadMapBitmap("mirror2.gif");
		centerSprites[2] = MapCell.loadMapBitmap("mirror3.gif");

		col1Sprites[0] =MapCell.loadMapBitmap("mirrorcol11.gif");
		col1Sprites[1] =MapCell.loadMapBitmap("mirrorcol12.gif");
		col1Sprites[2] =MapCell.loadMapBitmap("mirrorcol13.gif");
		col3Sprites[0]=MapCell.loadMapBitmap("mirrorcol31.gif");
		col3Sprites[1]=MapCell.loadMapBitmap("mirrorcol32.gif");
		col3Sprites[2]=MapCell.loadMapBitmap("mirrorcol33.gif");

		spriteXs[0] = 109;spriteYs[0] = 55;
		spriteXs[1] = 76;spriteYs[1] = 36;
		spriteXs[2] = 57;spriteYs[2] = 26;
		spriteXs[3] = 80;spriteYs[3] = 58;
		spriteXs[4] = 127;spriteYs[4] = 38;
		spriteXs[5] = 154;spriteYs[5] = 29;
		spriteXs[6] = 4;spriteYs[6] = 58;
		spriteXs[7] = 1;spriteYs[7] = 38;
		spriteXs[8] = 0;spriteYs[8] = 29;

		// Set only after every sprite and offset is assigned.
		loaded = true;
	}
	@Override
	public void 		onDeactivate() {
		MirrorParam mpar = (MirrorParam)mapParam;
		super.onDeactivate();
		// Cleared even when the mirror was used and no picture was loaded.
		bitmap = null;
		if(!mpar.wasUsed_) {
			StringBuilder name = new StringBuilder("Heroes");
			name.append(File.separator);
			name.append(mpar.heroParam_.picName_);
			BitmapLoader.release(name.toString());
		}
		MapCell.releaseMapBitmap("mirror1.gif");
		MapCell.releaseMapBitmap("mirror2.gif");
		MapCell.releaseMapBitmap("mirror3.gif");
		MapCell.releaseMapBitmap("mirrorcol11.gif");
		MapCell.releaseMapBitmap("mirrorcol12.gif");
		MapCell.releaseMapBitmap("mirrorcol13.gif");
		MapCell.releaseMapBitmap("mirrorcol31.gif");
		MapCell.releaseMapBitmap("mirrorcol32.gif");
		MapCell.releaseMapBitmap("mirrorcol33.gif");
		loaded = false;
	}
}
