package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.storage.BitmapLoader;

import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MirrorParam;

import java.io.File;

public class MirrorObject extends MapSquare {

	public Bitmap bitmap;
	@Override
	public void activate(Rect rc) {
		MirrorParam mpar = (MirrorParam)mapParam;

		// The mirror only reacts while unused and while the party faces the side it is mounted on.
		if((!mpar.wasUsed_) && (DungeonData.partyFacing_ == mpar.side_))
		if(rc.intersect(177,80, 265,161)) {
			HeroInstance hp = new HeroInstance(mpar.heroParam_);
			DungeonState.getFrontX();
			DungeonState.getFrontY();
			DungeonState.activeSquare = this;
			DungeonState.activeHero = hp;
			DungeonState.sleepState = 4;
		}
	}
	public MirrorObject(MapParam mp) {
		super(mp);
	}

	@Override
	public void     	draw(int r, int c, int x, int y, DrawList ds) {
		MirrorParam mpar = (MirrorParam)mapParam;
		// The base square is drawn first so the hero image lands on top of it.
		super.draw(r,c,x,y,ds);
		// The hero image appears only in the view cell at row 1, column 2, and only while the
		// mirror is unused and faced.
		if((!mpar.wasUsed_) && (r == 1) && (c == 2) && (DungeonData.partyFacing_ == mpar.side_)) {

			if (!DungeonState.isBusy) {
				Paint p1 = new Paint();
				// 153 of 255 is about 60% opacity when not busy; when busy the image is drawn
				// opaque.
				p1.setAlpha(153);
				ds.addBitmap(bitmap, 125 + x, 70 + y,p1);
			} else
				ds.addBitmap(bitmap, 125 + x, 70 + y,null);
		}
	}

	@Override
	public boolean  	onEnter(Rect rc, ItemParam ip) {
		activate(rc);
		// Returns true whether or not the click hit the mirror.
		return  true;
	}


	@Override
	public void 		onLoad() {
		MirrorParam mpar = (MirrorParam)mapParam;
		super.onLoad();
		// The hero picture is loaded only while unused; onUnload builds the same
		// "Heroes/<picName_>" key to release it.
		if(!mpar.wasUsed_) {
			StringBuilder name = new StringBuilder("Heroes");
			name.append(File.separator);
			name.append(mpar.heroParam_.picName_);
			bitmap = BitmapLoader.load(name.toString());
		}

		frames[0] = SquareRenderer.loadMapBitmap("mirror1.gif");
		frames[1] = SquareRenderer.loadMapBitmap("mirror2.gif");
		frames[2] = SquareRenderer.loadMapBitmap("mirror3.gif");

		leftColumns[0] =SquareRenderer.loadMapBitmap("mirrorcol11.gif");
		leftColumns[1] =SquareRenderer.loadMapBitmap("mirrorcol12.gif");
		leftColumns[2] =SquareRenderer.loadMapBitmap("mirrorcol13.gif");
		rightColumns[0]=SquareRenderer.loadMapBitmap("mirrorcol31.gif");
		rightColumns[1]=SquareRenderer.loadMapBitmap("mirrorcol32.gif");
		rightColumns[2]=SquareRenderer.loadMapBitmap("mirrorcol33.gif");

		xs[0] = 109;ys[0] = 55;
		xs[1] = 76;ys[1] = 36;
		xs[2] = 57;ys[2] = 26;
		xs[3] = 80;ys[3] = 58;
		xs[4] = 127;ys[4] = 38;
		xs[5] = 154;ys[5] = 29;
		xs[6] = 4;ys[6] = 58;
		xs[7] = 1;ys[7] = 38;
		xs[8] = 0;ys[8] = 29;

		// Set only after every frame, column and offset is in place.
		loaded = true;
	}
	@Override
	public void 		onUnload() {
		MirrorParam mpar = (MirrorParam)mapParam;
		super.onUnload();
		// The field is cleared before the shared bitmap is released, so draw cannot use a released
		// image.
		bitmap = null;
		if(!mpar.wasUsed_) {
			StringBuilder name = new StringBuilder("Heroes");
			name.append(File.separator);
			name.append(mpar.heroParam_.picName_);
			BitmapLoader.release(name.toString());
		}
		SquareRenderer.releaseMapBitmap("mirror1.gif");
		SquareRenderer.releaseMapBitmap("mirror2.gif");
		SquareRenderer.releaseMapBitmap("mirror3.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol11.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol12.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol13.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol31.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol32.gif");
		SquareRenderer.releaseMapBitmap("mirrorcol33.gif");
		loaded = false;
	}
}
