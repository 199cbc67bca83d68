package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.ui.DrawList;
import app.dungeon.ui.GameView;
import app.util.TextUtil;
import zaldaTra.param.DungeonData;
import zaldaTra.param.ItemParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.OneAlcoveParam;

import java.io.File;
import java.util.Arrays;

/**
 * A wall with an alcove in its side_ face (']'). Where the alcove is in view, the wall picture of
 * that view slot gives way to an alcove picture: frameBitmaps [depth][column] for the face
 * straight ahead, leftSides and rightSides [depth] for the inner face of a left or right column
 * wall. Items put in lie on subsquare (side_ + 2) % 4 and show in the niche straight ahead. A take
 * or put is handed to the linked multi switch alcoveSwitchMapId_ when isSwitch_.
 */
public class AlcoveSquare extends WallSquare {

	public Bitmap[] leftSides = new Bitmap[4];
	public Bitmap[] rightSides = new Bitmap[4];

	public AlcoveSquare(MapParam param) {
		super(param);
		// DungeonState fills these in place when the level folder changes.
		frameBitmaps = new Bitmap[4][5];
	}

	/**
	 * Loads the pictures from dir: shared names for the slots that show one face, own names for
	 * the slots that also show the face next to it.
	 */
	void loadPics(String dir, String shared, String own) {
		frameBitmaps[1][2] = TextUtil.loadBitmap(dir, shared + "12.gif");
		frameBitmaps[2][1] = TextUtil.loadBitmap(dir, own + "21.gif");
		frameBitmaps[2][2] = TextUtil.loadBitmap(dir, shared + "22.gif");
		frameBitmaps[2][3] = TextUtil.loadBitmap(dir, own + "23.gif");
		frameBitmaps[3][1] = TextUtil.loadBitmap(dir, own + "31.gif");
		frameBitmaps[3][2] = TextUtil.loadBitmap(dir, shared + "32.gif");
		frameBitmaps[3][3] = TextUtil.loadBitmap(dir, own + "33.gif");
		leftSides[1] = TextUtil.loadBitmap(dir, shared + "11.gif");
		leftSides[2] = TextUtil.loadBitmap(dir, own + "col12.gif");
		leftSides[3] = TextUtil.loadBitmap(dir, own + "col13.gif");
		rightSides[1] = TextUtil.loadBitmap(dir, shared + "13.gif");
		rightSides[2] = TextUtil.loadBitmap(dir, own + "col32.gif");
		rightSides[3] = TextUtil.loadBitmap(dir, own + "col33.gif");
	}

	@Override
	public void onActivate() {
		loadPics(WallSquare.levelDir + File.separator, "alcove", "onealcove");
	}

	/**
	 * Drops the pictures held, before DungeonState loads the new level's set.
	 */
	public void clearPics() {
		for (Bitmap[] row : frameBitmaps)
			Arrays.fill(row, null);
		Arrays.fill(leftSides, null);
		Arrays.fill(rightSides, null);
	}

	/**
	 * True when the face seen while facing face has an alcove.
	 */
	boolean hasNiche(int face) {
		return ((OneAlcoveParam) mapParam).side_ == face;
	}

	/**
	 * The picture that replaces the wall in a view slot, or null for the plain wall. A left
	 * column wall shows the face seen while facing (facing + 1) % 4, a right one (facing + 3) % 4.
	 */
	Bitmap picture(int depth, int col) {
		int facing = DungeonData.partyFacing_;
		if (hasNiche(facing) && frameBitmaps[depth][col] != null)
			return frameBitmaps[depth][col];
		if (col == 1 && hasNiche((facing + 1) % 4))
			return leftSides[depth];
		if (col == 3 && hasNiche((facing + 3) % 4))
			return rightSides[depth];
		return null;
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		Bitmap bm = picture(depth, col);
		if (bm == null) {
			super.drawWall(depth, col, x, y, list);
			return;
		}
		list.addBitmap(bm, col == 3 ? x - bm.getWidth() : x, y, DungeonState.paint);
		// The niche floor lies three fifths down the picture.
		if (col == 2)
			drawItems(list, mapParam, (DungeonData.partyFacing_ + 2) % 4, depth, 224, y + bm.getHeight() * 3 / 5);
	}

	/**
	 * Draws the items of param on subsquare sub one over the other, standing on (cx, bottom),
	 * shrunk and darkened for the depth as MapCell does the far floor items.
	 */
	static void drawItems(DrawList list, MapParam param, int sub, int depth, int cx, int bottom) {
		float scale = 1.0f + depth * 0.6f;
		lightTable.setLevel(depth);
		Paint light = new Paint();
		light.setColorFilter(new LightingColorFilter(lightTable.colorFor(0xFFFFFFFF), 0));
		for (int uid : param.items_) {
			ItemSprite item = DungeonState.getItemEntry(uid);
			if (item == null || item.dpic == null || item.param.subsquare_ != sub)
				continue;
			int w = (int) (item.dpic.getWidth() / scale);
			int h = (int) (item.dpic.getHeight() / scale);
			list.addBitmapScaled(item.dpic, new Rect(0, 0, item.dpic.getWidth(), item.dpic.getHeight()),
					new Rect(cx - w / 2, bottom - h, cx - w / 2 + w, bottom), light);
		}
	}

	/**
	 * A touch on the alcove ahead takes its last item into the hand.
	 */
	@Override
	public void onTouch(Rect r) {
		int face = DungeonData.partyFacing_;
		if (!hasNiche(face))
			return;
		ItemParam item = takeItemAt((face + 2) % 4);
		if (item == null)
			return;
		DungeonState.putInHand(item);
		useLinked(null);
		GameView.currentStage.setState(4);
	}

	/**
	 * The item in hand goes into the alcove ahead; false lets the view take it from the hand.
	 */
	@Override
	public boolean onUseItem(Rect r, ItemParam item) {
		int face = DungeonData.partyFacing_;
		if (!hasNiche(face))
			return true;
		putItem(item, face);
		useLinked(item);
		GameView.currentStage.setState(4);
		return false;
	}

	void putItem(ItemParam item, int face) {
		((OneAlcoveParam) mapParam).addItem(item.getUId());
	}

	// Hands a take (item null) or a put to the linked multi switch.
	void useLinked(ItemParam item) {
		OneAlcoveParam p = (OneAlcoveParam) mapParam;
		if (p.isSwitch_)
			AlcoveBase.useLinked(p.alcoveSwitchMapId_, item);
	}

	/**
	 * The linked switch is queued under this square's place, so its timers run from here.
	 */
	@Override
	public boolean updateChange() {
		OneAlcoveParam p = (OneAlcoveParam) mapParam;
		return p.isSwitch_ && DungeonState.getSquare(p.alcoveSwitchMapId_).updateChange();
	}
}
