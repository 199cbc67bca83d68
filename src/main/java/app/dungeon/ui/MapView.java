/*
 * Draws a scrollable automap of one dungeon level and handles touch input for it.
 * DungeonState.targetCoord holds the scroll position as pixel offsets plus a level. onBuild turns
 * that into a window of 32 px cells with number labels, the party marker, a bottom bar and three
 * buttons. onDown decides whether a touch hits a button or starts a drag, onMove scrolls and
 * clamps, and onUp acts only when the release lands on the target that was pressed.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

import app.dungeon.game.DungeonState;
import app.util.TextUtil;
import zaldaTra.param.DungeonData;
import zaldaTra.param.MapModule;
import zaldaTra.param.MapPointParam;
import zaldaTra.param.PlayData;

public class MapView extends Scene {
	public Bitmap[] partyBitmaps;
	public Bitmap menuIcon;
	public boolean bitmapsLoaded;
	public int visibleRows;
	public int visibleCols;
	public Bitmap[] tileBitmaps;
	public Bitmap[] arrowBitmaps = new Bitmap[2];
	public PointF touchDownPos;
	public PointF mapOriginAtDown;
	public int dragMode = -1;
	public Paint wallPaint = new Paint();
	public Paint bgPaint = new Paint();
	public Rect[] buttonRects = new Rect[3];
	
	private static final int wallSize = 16;

	public static final String wallNames[] = {
		"wall-s.gif",
		"door-s.gif",
		"fakewall-s.gif",
		"altar-s.gif",
		"alcove-s.gif",
		"fountain-s.gif",
		"stairsdown-s.gif",
		"stairsup-s.gif",
		"teleport-s.gif",
		"pit-s.gif",      
		"mirror-s.gif",
		"writing-s.gif",
		"launcher-s.gif",
		"generator-s.gif",
		"wallswitch-s.gif",
		"floorswitch-s.gif",
		"sconce-s.gif",
		"decoration-s.gif",
		"fdecoration-s.gif",
		"pillar-s.gif",
		"invisiblewall-s.gif",
		"event-s.gif",
		"stormbringer-s.gif",
		"powergem-s.gif",
		"fulya-s.gif",
	};

	public static final String arrowNames[] = {
		"uparrow.gif",
		"leftarrow.gif",
		"downarrow.gif",
		"rightarrow.gif",
	};

	/**
	 * The automap character found at index k selects tileBitmaps[k].
	 */
	public static final byte tileCodes[] = { '1', 'd', '2', 'a', ']', 'f', '>',
			'<', 't', 'p', 'm', 'w', 'l', 'g', '/', 's', '}', 'D', 'F', 'P',
			'i', 'E', '!', 'G', 'y' };

	public MapView(int w, int h) {
		bounds.set(0, 0, w, h);
		bitmapsLoaded = false;
		touchDownPos = new PointF();
		mapOriginAtDown = new PointF();
		
		wallPaint.setColor(Color.rgb(40, 30, 30));
		wallPaint.setStyle(Paint.Style.FILL);
		bgPaint.setColor(Color.rgb(60, 60, 60));
		bgPaint.setStyle(Paint.Style.FILL);
		// One 32 px cell is kept as a label margin; a 720 px wide scene gives (720 - 32) / 32 = 21
		// columns. Rows also reserve 72 px for the bottom bar, so a 1280 px high scene gives (1280
		// - 32 - 72) / 32 = 36 after truncation.
		visibleCols = (getSceneWidth() - (wallSize*2)) / (wallSize*2);
		visibleRows = (int) ((getSceneHeight() - (wallSize*2) - 72.0f) / (wallSize*2));
	}

	@Override
	public void onBuild(DrawList d) {

		Paint p = new Paint();
		if (!bitmapsLoaded)
			return;
		// The map is rebuilt only when something set dirty, and only once per change.
		if (dirty) {
			dirty = false;
		} else
			return;

		Matrix mtx = new Matrix();
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.argb(128, 255, 255, 255));
		p.setStrokeWidth(1);
		MapPointParam target = DungeonState.targetCoord;
		// Integer division snaps the pixel offset to whole cells; for example, xx_ = 100 makes
		// column 3 the first one shown.
		int mx = target.xx_ / (wallSize*2);
		int my = target.yy_ / (wallSize*2);
		for (int i = 0; i < visibleCols; i++) {
			if (!(MapModule.mapWidth_ > mx+i)) {
				continue;
			}

			for (int j = 0; j < visibleRows; j++) {
				if (!(MapModule.mapHeight_ > my+j)) {
					continue;
				}
				
				int rx = 2*i*wallSize + 2*wallSize;
				int ry = 2*j*wallSize + 2*wallSize;
				char autoMap = MapModule.getAutoMap(DungeonState.targetCoord.level_,mx+i,my+j);
				// Unvisited cells get only a 31 px translucent outline.
				if (autoMap == '?') {
					// 未踏破
					int szx = (2*wallSize) - 1;
					int szy = (2*wallSize) - 1;
					d.addRectBounds(rx,ry,rx+szx,ry+szy, p);
					continue;
				}
				
				Bitmap b = null;
				for (int k = 0; k < tileCodes.length; k++) {
					if (tileCodes[k] == autoMap) {
						b = tileBitmaps[k];
						break;
					}
				}
				int szx = 2*wallSize;
				int szy = 2*wallSize;
				// Visited cells get a dark fill and then the matching 16 px tile scaled to 32 px;
				// an unknown code leaves only the fill.
				d.addRectBounds(rx,ry,rx+szx,ry+szy, wallPaint);
				if (b != null) {
					d.addBitmapScaled(b, new Rect(0, 0, wallSize, wallSize),new Rect(rx,ry,rx+szx,ry+szy), null);
				}

			}
		}

		// The party marker appears only on the party's level and only when its cell is inside the
		// window.
		if (DungeonState.targetCoord.level_ == DungeonData.partyCoord_.level_) {
			if (mx <= PlayData.getPartyPosX()
					&& PlayData.getPartyPosX() < visibleCols + mx) {
				if (my <= PlayData.getPartyPosY()
						&& PlayData.getPartyPosY() < visibleRows + my) {
					int partyFacing = DungeonData.partyFacing_;
					int rx =  2*wallSize*(PlayData.getPartyPosX() - mx) + 2*wallSize;
					int ry =  2*wallSize*(PlayData.getPartyPosY() - my) + 2*wallSize;

					Rect r1 = new Rect(0, 0, partyBitmaps[partyFacing].getWidth(), partyBitmaps[partyFacing].getHeight());
					Rect r2 = new Rect(rx, ry, rx + (2*wallSize), ry + (2*wallSize));
					d.addBitmapScaled(partyBitmaps[partyFacing], r1, r2, null);
				}
			}

		}

		{
			p.setColor(Color.WHITE);
			p.setStrokeWidth(2);
			p.setTextSize(20);
			p.setTextAlign(Paint.Align.CENTER);
			p.setStyle(Paint.Style.FILL);
			

			for (int i=0; i<visibleCols; i++) {
				// Column labels are 1-based map coordinates centred over each cell; row labels sit
				// in the left margin.
				int xx = 2*wallSize*i + 2*wallSize + wallSize;
				int s = i + mx + 1;
				if (! (s <= MapModule.mapWidth_ )) {
					continue;
				}
				d.addText(""+s, xx, 32, p);
			}

			for (int i=0; i<visibleRows; i++) {
				int yy = 2*wallSize*i + 58;
				int s = i + my + 1;
				if (! (s <= MapModule.mapHeight_ )) {
					continue;
				}
				d.addText(""+s, wallSize, yy, p);
			}

			bgPaint.setColor(Color.BLACK);
			d.addRectBounds(0, getSceneHeight()-arrowBitmaps[0].getHeight(),getSceneWidth(),getSceneHeight(),bgPaint);
			String level = TextUtil.newBuilder("Level ").append(target.level_).toString();
			Paint paintLevel = new Paint();
			paintLevel.setTextSize(36);
			paintLevel.setStrokeWidth(2);
			paintLevel.setColor(Color.WHITE);
			paintLevel.setTextAlign(Paint.Align.CENTER);
			d.addText(level, getSceneWidth() / 2, getSceneHeight() - 20, paintLevel);
			

			d.addBitmap(arrowBitmaps[0], buttonRects[0].left, buttonRects[0].top, null);
			d.addBitmap(arrowBitmaps[1], buttonRects[1].left, buttonRects[1].top, null);
			d.addBitmap(menuIcon, buttonRects[2].left, buttonRects[2].top, null);
		}
	}
	
	@Override
	public boolean onDown(float x, float y) {
		if (!bitmapsLoaded) {
			return false;
		}
		// Screen coordinates are mapped into scene coordinates with offsetX, offsetY and scale,
		// then widened to a 10 px box for button hit tests.
		Rect touchBox = new Rect((int)( (x-offsetX)/scale)-5,(int)( (y-offsetY)/scale)-5,
				(int)( (x-offsetX)/scale)+5, (int)( (y-offsetY)/scale)+5);
		dragMode = indexIntersecting(buttonRects, touchBox);
		// A touch that hits no button becomes mode 3, a map drag, which stores the scroll offset
		// and the unscaled screen position so movement is measured from them.
		if (dragMode == -1) {
			dragMode = 3;
		}
		if (3 == dragMode)
		{
			mapOriginAtDown.set(DungeonState.targetCoord.xx_, DungeonState.targetCoord.yy_);
			touchDownPos.x = (int)x;
			touchDownPos.y = (int)y;
		}
		return true;
	}

	@Override
	public boolean onMove(float x, float y) {
		if (!bitmapsLoaded) {
			return false;
		}
		if(dragMode != 3){
			return true;
		}
		// The view moves opposite to the finger: moving it 50 px right lowers xx_ by 50.
		DungeonState.targetCoord.xx_ = (int) (mapOriginAtDown.x + (- (x-touchDownPos.x)));
		DungeonState.targetCoord.yy_ = (int) (mapOriginAtDown.y + (- (y-touchDownPos.y)));
		// A 32-wide map with 21 visible columns gives 1024 - 672 = 352. If the map is smaller than
		// the window, this value is negative, and because the clamp to 0 is applied last the
		// offset stays 0.
		int xxMax = MapModule.mapWidth_*wallSize*2 - visibleCols*wallSize*2;
		int yyMax = MapModule.mapHeight_*wallSize*2 - visibleRows*wallSize*2;
		DungeonState.targetCoord.xx_ = Math.max(Math.min(DungeonState.targetCoord.xx_, xxMax),0);
		DungeonState.targetCoord.yy_ = Math.max(Math.min(DungeonState.targetCoord.yy_, yyMax),0);
		dirty = true;
		return true;
	}

	@Override
	public boolean onUp(float x, float y) {
		if (!bitmapsLoaded) {
			return false;
		}
		Rect touchBox = new Rect((int)( (x-offsetX)/scale)-5,(int)( (y-offsetY)/scale)-5,
				(int)( (x-offsetX)/scale)+5, (int)( (y-offsetY)/scale)+5);
		int mode = indexIntersecting(buttonRects, touchBox);
		if (mode == -1) {
			mode = 3;
		}
		// Sliding off a button cancels it, and a drag that ends on a button does not press it.
		if(mode != dragMode) {
			return true;
		}
		switch (mode) {
		case 0: // previous level
			// Level changes are clamped to the range 0 to mapLv_ - 1.
			DungeonState.targetCoord.level_ = Math.max(DungeonState.targetCoord.level_-1, 0);
			dirty = true;
			break;
		case 1: // next level
			DungeonState.targetCoord.level_ = Math.min(DungeonState.targetCoord.level_+1, MapModule.mapLv_-1);
			dirty = true;
			break;
		case 2: // menu
			DungeonState.screenState = 0;
			break;
		case 3:
			dirty = true;
			break;
		}
		return true;
	}

}
