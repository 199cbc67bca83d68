/*
 * Runs the dungeon screen as a root scene that owns a list of child scenes (hero slots, side
 * panels, movement pad, message log, map, menus, endings, score) and drives the game clock. The
 * constructor builds and positions the children, and their order in `children` fixes both draw
 * order (later on top) and input order (earlier asked first). `rebuild` shows the children for the
 * current `DungeonState.screenState` and hides the rest, then rebuilds every child. `update`
 * advances one turn step through an 8-call cycle and carries out queued weapon actions. `setState`
 * is the shared way to flag a child for redraw. State is shared through static `DungeonState` and
 * `PlayData` fields, and `setState` does nothing until the constructor sets `ready`, so it is safe
 * to call only after construction.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Movie;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;

import app.util.TextUtil;

import app.dungeon.game.Door;
import app.dungeon.game.DungeonState;
import app.dungeon.game.FluxCage;
import app.dungeon.game.FootPrint;
import app.dungeon.game.ItemSprite;
import app.dungeon.game.Keys;
import app.dungeon.game.Monster;
import app.dungeon.game.WallSquare;
import app.dungeon.game.HeroInstance;
import app.dungeon.game.PoisonCloud;
import app.dungeon.game.SoundPlayer;
import app.dungeon.game.SpellCast;
import app.dungeon.game.MapCell;
import app.dungeon.game.TorchSprite;

import app.dungeon.graphics.BitmapLoader;
import app.storage.FileStoreFactory;

import zaldaTra.param.Def;
import zaldaTra.param.DoorParam;
import zaldaTra.param.DungeonData;
import zaldaTra.param.HeroParam;
import zaldaTra.param.ItemModule;
import zaldaTra.param.ItemTorchParam;
import zaldaTra.param.MapModule;
import zaldaTra.param.PitParam;
import zaldaTra.param.PlayData;
import zaldaTra.param.SpellParam;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DungeonView extends Scene
{
	/**
	 * Layout tables indexed by `DungeonState.uiType` in `applyLayout`: A places `navPanel`, B
	 * `statusPanel`, C `heroPanelRight`, D `heroPanelLeft` and E `movementPad`. With uiType 2,
	 * `navPanel` goes to (518,0) and `movementPad` to (448,408).
	 */
	public static final Point[] panelPosA={new Point(48,490),new Point(320,490),new Point(518,0)};
	public static final Point[] panelPosB={new Point(0,625),new Point(256,625),new Point(448,84)};
	public static final Point[] panelPosC={new Point(189,485),new Point(0,485),new Point(448,120)};
	public static final Point[] panelPosD={new Point(224,610),new Point(0,610),new Point(448,226)};
	public static final Point[] panelPosE={new Point(0,670),new Point(224,670),new Point(448,408)};

	public Bitmap background;
	public Paint paint;
	public TouchButton touchIcon;
	// Status Tracking
	public int lastState=-1;
	/**
	 * Guards `setState`, which dereferences the child panels, so it stays false until every child
	 * exists and is set true just before the final `setState(-1)` in the constructor.
	 */
	public boolean ready=false;

	/**
	 * Last touch position in this view's coordinates, shared by `onDown`, `onMove` and `onUp` and
	 * drawn as a crosshair at the end of `draw`.
	 */
	public float cursorX;
	public float cursorY;

	public MessageLog messageView;
	public MapView hudView;
	public ChoiceMenuScreen choiceMenu;
	public ScoreDialog scoreView;
	public InventoryScreen actionBar;
	public DungeonMapView viewBar;
	public MoviePlayerScreen endingView;

	public HeldItemWidget statusPanel;
	public MovementPad movementPad;
	public SubSquareScreen navPanel;
	public WeaponPanel heroPanelLeft;
	public SpellSheet heroPanelRight;
	public SlotWidget[] heroViews;
	/**
	 * Order here is both paint order and input order. A synchronized list locks each single call,
	 * such as `get` or `add`.
	 */
	public List<Scene> children;

	public DungeonView(int x,int y)
	{
		bounds.set(0,0,x,y);

		// Tile image for the background. The constructor wraps it in a repeating `BitmapShader`,
		// and `onBuild` copies that paint into the fill command.
		background=TextUtil.loadBitmap(new StringBuilder().append("Interface"),File.separator,"bluerock.gif",1,false);

		// Panels are created before any offsets are set, because `applyLayout` later writes
		// offsets and scales into `navPanel`, `statusPanel`, both hero panels and `movementPad`.
		children=Collections.synchronizedList(new ArrayList<Scene>());
		navPanel=new SubSquareScreen();
		statusPanel=new HeldItemWidget();
		heroPanelLeft=new WeaponPanel();
		heroPanelRight=new SpellSheet();
		movementPad=new MovementPad();
		heroViews=new SlotWidget[4];

		for(int i=0;i<4;i++)
		{
			heroViews[i]=new SlotWidget();
			// Slots sit side by side along the top. If a slot is W wide, slot i starts at i*W, so
			// slot 3 starts at 3W.
			heroViews[i].offsetX=0+i*heroViews[i].getSceneWidth();
			heroViews[i].offsetY=0;
		}

		// `actionBar`, `choiceMenu`, `scoreView`, `viewBar` and `endingView` all share the origin
		// (0,84), so they overlap. `rebuild` picks which of them is visible for each screen state.
		actionBar=new InventoryScreen();
		actionBar.offsetX=0;
		actionBar.offsetY=84;

		choiceMenu=new ChoiceMenuScreen(x,y);
		choiceMenu.offsetX=0;
		choiceMenu.offsetY=84;

		scoreView=new ScoreDialog(x,y);
		scoreView.offsetX=0;
		scoreView.offsetY=84;

		messageView=new MessageLog();
		messageView.offsetX=0;
		messageView.offsetY=410;

		viewBar=new DungeonMapView();
		viewBar.offsetX=0;
		viewBar.offsetY=84;

		endingView=new MoviePlayerScreen();
		endingView.offsetX=0;
		endingView.offsetY=84;

		// The map overlay starts at (0,0) and takes the full view size, so when shown it covers
		// the hero slots too.
		hudView=new MapView(x,y);
		hudView.offsetX=0;
		hudView.offsetY=0;

		touchIcon=new TouchButton();
		touchIcon.setVisible(false);

		// Adds children in draw order: the dungeon view first, then the hero slots, the
		// layout-driven panels, and finally the overlays and dialogs, so overlays paint last and
		// on top.
		children.add(viewBar);
		viewBar.enabled=true;
		for(int i=0;i<4;i++)
		{
			children.add(heroViews[i]);
			heroViews[i].enabled=true;
		}
		// Offsets and scales of the side panels depend on DungeonState.uiType.
		applyLayout();
		children.add(movementPad);
		children.add(messageView);
		children.add(actionBar);
		children.add(statusPanel);
		children.add(navPanel);
		children.add(heroPanelLeft);
		children.add(heroPanelRight);
		// With an empty party the two hero side panels start hidden. `rebuild` also shows them
		// only when `numHeroes_` is nonzero.
		if(PlayData.numHeroes_==0)
		{
			heroPanelLeft.setVisible(false);
			heroPanelRight.setVisible(false);
		}
		children.add(touchIcon);
		children.add(hudView);
		children.add(choiceMenu);
		children.add(endingView);
		children.add(scoreView);

		// The shader tiles `background` in both directions, so one small image fills any area
		// painted with this paint.
		paint=new Paint();
		Shader bitmapShader=new BitmapShader(background,Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
		paint.setAntiAlias(true);
		paint.setShader(bitmapShader);
		// `ready` must be true before `setState(-1)`, or that call would do nothing. Resetting
		// `lastState` to -1 makes the next `rebuild` run a visibility pass for any screen state
		// other than -1.
		ready=true;
		lastState=-1;
		setState(-1);
	}

	@Override public boolean draw(Canvas paramCanvas)
	{
		// Draws this scene first, then each visible child in list order so that later children
		// cover earlier ones.
		super.draw(paramCanvas);
		for(int i=0;i<children.size();i++)
		{
			Scene scene=children.get(i);
			if(!scene.visible)
			{
				continue;
			}
			paramCanvas.save();
			// Each child gets a fresh matrix that replaces the canvas matrix: a translate to its
			// offset, then its scale. A child point (cx,cy) lands at (offsetX+cx*scale,
			// offsetY+cy*scale). With uiType 0, heroPanelLeft's (10,10) lands at (238.5,624.5).
			Matrix m=new Matrix();
			m.preTranslate(scene.offsetX,scene.offsetY);
			m.preScale(scene.scale,scene.scale);
			paramCanvas.setMatrix(m);
			// The clip is applied after the matrix, so `scene.bounds` is in the child's own
			// unscaled coordinates and nothing outside them is painted.
			paramCanvas.clipRect(scene.bounds);
			scene.draw(paramCanvas);
			paramCanvas.restore();
		}

		// Crosshair: two 20-pixel white strokes centred on the last touch, drawn after `restore`
		// so no child matrix or clip applies to them.
		Paint p=new Paint();
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		p.setStrokeWidth(2);

		paramCanvas.drawLine(cursorX-10,cursorY,cursorX+10,cursorY,p);
		paramCanvas.drawLine(cursorX,cursorY+10,cursorX,cursorY-10,p);
		return true;
	}

	@Override public void rebuild()
	{
		// Work here runs only when screenState differs from the one last handled. Every child is
		// hidden and then only those for the new state are shown.
		if(lastState!=DungeonState.screenState)
		{
			// Recording the state first means later calls skip this block until `screenState`
			// changes again.
			lastState=DungeonState.screenState;
			for(int i=0;i<children.size();i++)
			{
				children.get(i).setVisible(false);
			}

			// Unload unused bitmaps
			if(hudView.bitmapsLoaded)
			{
				for(Bitmap b:hudView.tileBitmaps)
				{ b.recycle(); }
				for(Bitmap b:hudView.partyBitmaps)
				{ b.recycle(); }
				for(Bitmap b:hudView.arrowBitmaps)
				{ b.recycle(); }

				hudView.menuIcon.recycle();

				hudView.bitmapsLoaded=false;
			}

			switch(DungeonState.screenState)
			{
				// Main play screen: the view, the hero slots, the movement pad, the nav panel and
				// (when a party exists) the hero panels are all shown and enabled. `setState(4)`
				// and then `setState(0)` flag the dungeon view and the hero slots for redraw.
				case 0:
				{
					viewBar.setVisible(true);
					viewBar.enabled=true;

					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
						heroViews[i].enabled=true;
					}
					movementPad.setVisible(true);
					movementPad.enabled=true;
					messageView.setVisible(true);

					statusPanel.setVisible(true);
					navPanel.setVisible(true);
					navPanel.enabled=true;
					if(PlayData.numHeroes_!=0)
					{
						heroPanelLeft.setVisible(true);
						heroPanelLeft.enabled=true;
						heroPanelRight.setVisible(true);
						heroPanelRight.enabled=true;
					}

					setState(4);
					setState(0);
					break;
				}

				// `actionBar` shows with its screen 2 over the status, nav and hero slot panels.
				// Their `enabled` flags keep whatever value they last had.
				case 1:
				{
					actionBar.setVisible(true);
					statusPanel.setVisible(true);
					navPanel.setVisible(true);

					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
					}

					actionBar.setScreen(2);
					setState(0);
					break;
				}

				// Play panels stay visible under `actionBar` screen 0. `dirty` is set directly
				// because the `setState(0)` below flags only the hero slots.
				case 3:
				{
					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
					}

					movementPad.setVisible(true);
					messageView.setVisible(true);

					statusPanel.setVisible(true);
					navPanel.setVisible(true);
					if(PlayData.numHeroes_!=0)
					{
						heroPanelLeft.setVisible(true);
						heroPanelRight.setVisible(true);
					}

					actionBar.setVisible(true);
					actionBar.setScreen(0);
					actionBar.dirty=true;
					setState(0);
					break;
				}

				// Hero slots stay visible but disabled while `actionBar` shows screen 1 beside the
				// message log. The dungeon view stays hidden in this state.
				case 4:
				{
					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
						heroViews[i].enabled=false;
					}

					actionBar.setVisible(true);
					actionBar.setScreen(1);
					messageView.setVisible(true);

					markHeroesDirty();
					break;
				}

				// Same layout as case 0 but every panel is disabled, so input can't act while
				// `update` case 5 places a resurrected hero and returns `screenState` to 0.
				case 5:
				{
					viewBar.setVisible(true);
					viewBar.enabled=false;

					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
						heroViews[i].enabled=false;
					}
					movementPad.setVisible(true);
					movementPad.enabled=false;
					messageView.setVisible(true);

					statusPanel.setVisible(true);
					navPanel.setVisible(true);
					navPanel.enabled=false;
					if(PlayData.numHeroes_!=0)
					{
						heroPanelLeft.setVisible(true);
						heroPanelLeft.enabled=false;
						heroPanelRight.setVisible(true);
						heroPanelRight.enabled=false;
					}

					actionBar.setScreen(1);
					setState(4);
					setState(0);
					break;
				}

				// Animated ending: releases the dungeon, then decodes the GIF named by
				// `fuseEndGif` from the "Endings" folder into `endingView.movie` and starts
				// `fuseEndWav`.
				case 6:
				{
					DungeonState.releaseDungeon();

					endingView.setVisible(true);
					String endGif=DungeonState.fuseEndGif;
					endingView.setSize(448,326);
					endingView.setVisible(true);
					endingView.mode=1;
					try
					{
						File file=new File(FileStoreFactory.resolve("Endings"+File.separator+endGif));
						BufferedInputStream stream=new BufferedInputStream(new FileInputStream(file));
						// Marks with the whole file length so the stream can be reset to its start
						// from anywhere in the file. `Movie.decodeStream` needs this to read the
						// GIF.
						stream.mark((int)file.length());
						endingView.movie=Movie.decodeStream(stream);
						stream.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					endingView.startTime=0L;
					// Creates an ARGB_8888 target of the movie's own width and height for
					// `endingView` to draw frames into.
					endingView.staticImage=Bitmap.createBitmap(endingView.movie.width(),endingView.movie.height(),Bitmap.Config.ARGB_8888);
					SoundPlayer.setEnabled(true);
					SoundPlayer.play(DungeonState.fuseEndWav,-1,-1);
					endingView.finished=true;
					break;
				}

				// Still ending: releases the dungeon, plays "scream.wav" and shows "theend.gif" as
				// a static image (`mode` 0) rather than a movie.
				case 7:
				{
					DungeonState.releaseDungeon();

					endingView.setVisible(true);
					SoundPlayer.play("scream.wav",-1,-1);
					endingView.setSize(448,326);
					endingView.setVisible(true);
					endingView.mode=0;
					endingView.staticImage=TextUtil.loadBitmap(TextUtil.newBuilder("Endings"),File.separator,"theend.gif",1,false);
					endingView.finished=true;
					endingView.dirty=true;
					break;
				}

				// `choiceMenu` is shown over the dungeon view and hero slots, which stay visible
				// but disabled so only the menu acts on input.
				case 8:
				{
					viewBar.setVisible(true);
					viewBar.enabled=false;

					for(int i=0;i<4;i++)
					{
						heroViews[i].setVisible(true);
						heroViews[i].enabled=false;
					}
					choiceMenu.setVisible(true);
					break;
				}

				// Map screen. Bitmaps load only when `bitmapsLoaded` is false, which is always the
				// case here because every state change clears them above.
				case 2:
				{
					hudView.setVisible(true);

					if(!hudView.bitmapsLoaded)
					{
						Matrix m=new Matrix();

						hudView.tileBitmaps=new Bitmap[MapView.wallNames.length];
						for(int i=0;i<MapView.wallNames.length;i++)
						{
							hudView.tileBitmaps[i]=BitmapLoader.load(TextUtil.newBuilder("Icons")+File.separator+MapView.wallNames[i],1,false);
						}

						hudView.partyBitmaps=new Bitmap[MapView.arrowNames.length];
						for(int i=0;i<MapView.arrowNames.length;i++)
						{
							hudView.partyBitmaps[i]=BitmapLoader.load(TextUtil.newBuilder("Icons")+File.separator+MapView.arrowNames[i],1,false);
						}
						hudView.arrowBitmaps=new Bitmap[2];
						// Crops two 58x47 arrows from movement.gif at x 0 and x 114 (both at y 47)
						// and scales them by 1.5, giving about 87x71 each. The same matrix turns
						// the 18x18 menu crop from hsheet.gif into 27x27.
						m.preScale(1.5f,1.5f);
						Bitmap b=TextUtil.loadBitmap(new StringBuilder().append("Interface"),File.separator,"movement.gif",1,false);
						hudView.arrowBitmaps[0]=Bitmap.createBitmap(b,0,47,58,47,m,true);
						hudView.arrowBitmaps[1]=Bitmap.createBitmap(b,114,47,58,47,m,true);

						// Menu button
						b=TextUtil.loadBitmap(TextUtil.newBuilder("Interface"),File.separator,"hsheet.gif",1,false);
						hudView.menuIcon=Bitmap.createBitmap(b,420,6,18,18,m,true);

						// Hit areas in map coordinates: [0] is the left arrow in the bottom-left
						// corner, [1] the right arrow in the bottom-right corner, and [2] the menu
						// icon flush right, stacked directly above the right arrow.
						hudView.buttonRects[0]=new Rect(0,hudView.getSceneHeight()-hudView.arrowBitmaps[0].getHeight(),hudView.arrowBitmaps[0].getWidth(),hudView.getSceneHeight());
						hudView.buttonRects[1]=new Rect(hudView.getSceneWidth()-hudView.arrowBitmaps[1].getWidth(),hudView.getSceneHeight()-hudView.arrowBitmaps[1].getHeight(),hudView.getSceneWidth(),hudView.getSceneHeight());
						hudView.buttonRects[2]=new Rect(hudView.getSceneWidth()-hudView.menuIcon.getWidth(),hudView.getSceneHeight()-hudView.arrowBitmaps[1].getHeight()-hudView.menuIcon.getHeight(),hudView.getSceneWidth(),hudView.getSceneHeight()-hudView.arrowBitmaps[1].getHeight());

						hudView.bitmapsLoaded=true;
						hudView.dirty=true;
					}
					break;
				}

				// Score screen: only `scoreView` is shown, over an otherwise hidden scene.
				case 9:
				{
					scoreView.setVisible(true);
					break;
				}

				default:
					break;
			}

			// Every state change ends by flagging the hero slots and this view for redraw.
			setState(0);
			dirty=true;
		}

		// Runs on every call, changed state or not: this scene rebuilds, then every child does,
		// visible or hidden.
		super.rebuild();

		for(int i=0;i<children.size();i++)
		{
			children.get(i).rebuild();
		}

	}

	/**
	 * Maps a panel code to the child(ren) to redraw: 0 hero slots, 1 actionBar, 2 heroPanelRight,
	 * 3 heroPanelLeft, 4 and 8 viewBar (8 also choiceMenu), 5 movementPad, 6 navPanel, 7
	 * statusPanel, 9 hudView, and -1 every side panel and menu but not the hero slots. These codes
	 * are separate from the `screenState` numbers. Any other value only flags this view.
	 */
	public void setState(int state)
	{
		if(ready)
		{
			switch(state)
			{
				case 0:
				{
					for(Scene scene:heroViews)
					{
						if(scene!=null)
						{
							scene.dirty=true;
						}
					}
					break;
				}

				case 1:
				{
					actionBar.dirty=true;
					break;
				}

				case 2:
				{
					heroPanelRight.dirty=true;
					break;
				}

				case 3:
				{
					heroPanelLeft.dirty=true;
					break;
				}

				case 4:
				{
					viewBar.dirty=true;
					break;
				}

				case 5:
				{
					movementPad.dirty=true;
					break;
				}

				case 6:
				{
					navPanel.dirty=true;
					break;
				}

				case 7:
				{
					statusPanel.dirty=true;
					break;
				}

				case 8:
				{
					viewBar.dirty=true;
					choiceMenu.dirty=true;
					break;
				}

				case 9:
				{
					hudView.dirty=true;
					break;
				}

				case -1:
				{
					actionBar.dirty=true;
					heroPanelRight.dirty=true;
					heroPanelLeft.dirty=true;
					viewBar.dirty=true;
					movementPad.dirty=true;
					navPanel.dirty=true;
					statusPanel.dirty=true;
					choiceMenu.dirty=true;
					break;
				}

				default:
					break;
			}
			dirty=true;
		}
	}

	@Override public boolean onDown(float x,float y)
	{
		// Converts the point from parent to this view's coordinates and truncates it to whole
		// pixels. With offset (0,0) and scale 2, a touch at (101,50) becomes (50,25).
		x=(int)((x-offsetX)/scale);
		y=(int)((y-offsetY)/scale);

		cursorX=x;
		cursorY=y;

		// Each child in list order is offered the press, with no visible or enabled check here.
		// The first child that returns true takes it and stops the search.
		for(Scene s:children)
		{
			if(s.touchDown(x,y))
			{
				return true;
			}
		}

		return false;
	}

	@Override public boolean onMove(float x,float y)
	{
		// Same conversion and routing as `onDown`, for drag movement.
		x=(int)((x-offsetX)/scale);
		y=(int)((y-offsetY)/scale);

		cursorX=x;
		cursorY=y;

		for(Scene s:children)
		{
			if(s.touchMove(x,y))
			{
				return true;
			}
		}

		return false;
	}

	@Override public boolean onUp(float x,float y)
	{
		// Same conversion and routing as `onDown`, for the release.
		x=(int)((x-offsetX)/scale);
		y=(int)((y-offsetY)/scale);

		cursorX=x;
		cursorY=y;

		for(Scene s:children)
		{
			if(s.touchUp(x,y))
			{
				return true;
			}
		}

		return false;
	}

	// A key goes to the children as a touch does: the first visible, enabled one that takes it ends
	// the search, and a key that none takes (Back) is left to the activity.
	@Override public boolean onKeyDown(int keyCode)
	{
		for(Scene s:children)
		{
			if(s.visible&&s.enabled&&s.onKeyDown(keyCode))
			{
				return true;
			}
		}

		return false;
	}

	@Override public boolean onKeyUp(int keyCode)
	{
		// Mirrors `onKeyDown`: only visible, enabled children are asked, and the first that takes
		// the key ends the search.
		for(Scene s:children)
		{
			if(s.visible&&s.enabled&&s.onKeyUp(keyCode))
			{
				return true;
			}
		}

		return false;
	}

	@Override public void onBuild(DrawList buffer)
	{
		// With `isBackground_` set, queues one fill command that uses a copy of the tiled paint,
		// so later changes to `paint` don't alter the queued command. Otherwise the frame is
		// cleared to black.
		if(PlayData.isBackground_)
		{
			// Queue a tiled background fill
			DrawList.DrawCommand command=drawList.new DrawCommand();
			command.kind=9;
			command.paint=new Paint(paint);
			drawList.commands.add(command);
		}
		else
		{
			drawList.setBackgroundColor(Color.BLACK);
		}
	}

	@Override public boolean update()
	{
		long turnDelta=0;
		int cageDistX;
		int cageDistY;
		FootPrint footPrint;
		int lightValue;
		int x;
		int y;
		int weaponItemId;

		// While `isWaiting` is set, no game logic runs, but children still update below.
		if(!DungeonState.isWaiting)
		{
			switch(DungeonState.screenState)
			{

				// Turn-based screens. Each call is one step of an 8-step cycle held in
				// `turnCtrl_`.
				case 0:
				case 1:
				case 3:
				case 4:
				{
					// Keep a fixed delay between turns
					if(DungeonState.lastTick!=0)
					{
						turnDelta=System.currentTimeMillis()-DungeonState.lastTick;

						if(DungeonState.turnDelay>turnDelta)
						{
							try
							{
								// Sleeps only for the rest of the interval. With a
								// turnDelay of 100 ms and 30 ms already elapsed, it sleeps
								// 70 ms.
								Thread.sleep(DungeonState.turnDelay-turnDelta);
							}
							catch(InterruptedException ie)
							{

							}
						}
					}

					// Steps run with `turnCtrl_` at 1..8. Value 1 refreshes the map, 2 burns
					// light, 3 moves monsters, 5 refreshes the map and ages clouds, cages and
					// footprints, and 7 updates heroes. Values 4, 6 and 8 do nothing here.
					PlayData.turnCtrl_=PlayData.turnCtrl_+1;
					switch(PlayData.turnCtrl_)
					{
						case 1:
						{
							DungeonState.updateMapChanges();
							break;
						}

						case 2:
						{
							// Darkness accrues only while `darkFactor_` is at least `lightLevel`:
							// +1 per cycle awake, +5 asleep. Reaching 400 takes 400 cycles (3200
							// steps) awake or 80 cycles asleep.
							if(PlayData.darkFactor_>=DungeonState.lightLevel)
							{
								PlayData.darkCounter_=PlayData.darkCounter_+1;
								if(PlayData.isSleeping_)
								{
									PlayData.darkCounter_+=4;
								}
								if(PlayData.darkCounter_>=400)
								{
									// Burn down party torch
									PlayData.magicTorch_=Math.max(PlayData.magicTorch_-20,0);
									lightValue=DungeonState.lightLevel+PlayData.magicTorch_;
									for(int i=0;i<PlayData.numHeroes_;i++)
									{
										ItemSprite is=DungeonState.getItemEntry(DungeonState.heroes[i].heroParam.weaponItem_);
										if(is.param.getItemId()==Def.ITEM_TORCH)
										{
											TorchSprite ti=(TorchSprite)is;
											((ItemTorchParam)ti.param).burnDown();
											ti.updateFrame();
											lightValue+=((ItemTorchParam)is.param).lightBoost_;
										}
										// A hand item of 0 means an empty hand, so it is looked up
										// only when nonzero. The weapon slot is always looked up.
										if(DungeonState.heroes[i].heroParam.handItem_!=0)
										{
											is=DungeonState.getItemEntry(DungeonState.heroes[i].heroParam.handItem_);
											if(is.param.getItemId()==Def.ITEM_TORCH)
											{
												TorchSprite ti=(TorchSprite)is;
												((ItemTorchParam)ti.param).burnDown();
												ti.updateFrame();
												lightValue+=((ItemTorchParam)is.param).lightBoost_;
											}
										}
									}

									PlayData.darkFactor_=lightValue;
									// The total is clamped to 0..255 before it becomes
									// `darkFactor_`. The counter then restarts and the dungeon
									// view is flagged for redraw.
									PlayData.darkFactor_=Math.max(0,Math.min(lightValue,255));

									PlayData.darkCounter_=0;
									setState(4);
								}
							}
							break;
						}

						case 3:
						{
							DungeonState.updateMonsters();
							break;
						}

						case 5:
						{
							DungeonState.updateMapChanges();

							/* Check poison clouds. This checks each in turn as well. */
							if(PlayData.isCloudChanging_)
							{
								for(String s:DungeonState.poisonClouds.keySet())
								{
									PoisonCloud cloud=DungeonState.poisonClouds.get(s);
									// Asleep, each cloud ages twice per cycle, so sleeping makes
									// clouds run their course twice as fast.
									int updateNum=(PlayData.isSleeping_ ? 2 : 1);
									for(int x2=0;x2<updateNum;x2++)
									{
										boolean ok;
										cloud.param.update();
										MapCell si=DungeonState.getSquare(cloud.param.coord_);
										// A cloud on a WallSquare is removed unless that
										// square's map id is '>' or '2'.
										if((si instanceof WallSquare)&&(!((si.mapParam.getMapId()=='>')||(si.mapParam.getMapId()=='2'))))
										{
											ok=false;
										}
										else
										{
											if(cloud.param.stage_>0)
											{
												/* Check Monsters */
												if(si.mapParam.hasMons_)
												{
													for(Monster m:DungeonState.getMonstersAtPoint(cloud.param.coord_))
													{

														if(!m.param.isImmaterial_)
														{
															int dem;
															if(m.param.isPoisonImmune_)
															{
																dem=TextUtil.roll(cloud.param.stage_,4,6,1);
															}
															else
															{
																// Damage is integer `stage_*4/3`, so a stage-5 cloud
																// deals 6 to non-immune monsters and to every hero
																// when the party stands in it. Monsters flagged
																// immaterial take no damage.
																dem=cloud.param.stage_*4/3;
															}

															m.applyDamage(dem,Def.POISON_HIT);
														}
													}
												}

												/* Check Party */
												if(si.mapParam.hasParty_)
												{
													for(int x3=0;x3<PlayData.numHeroes_;x3++)
													{
														DungeonState.heroes[x3].applyDamage(cloud.param.stage_*4/3,Def.POISON_HIT);
													}
												}

												ok=true;
											}
											else
											{
												/* Cloud dissipating */
												ok=false;
											}

											/* Check if party is nearby */
											DungeonState.isNearParty(cloud.param.coord_);
										}
										// A failed cloud is removed from the square flag, the map
										// store and the `poisonClouds` map, whose keys are
										// coordinate strings. `break` then skips its second
										// sleeping update.
										if(!ok)
										{
											DungeonState.getSquare(cloud.param.coord_).mapParam.hasCloud_=false;
											MapModule.erasePoisonCloud(cloud.param);
											DungeonState.poisonClouds.remove(cloud.param.coord_.toString());
											break;
										}
									}
								}
								// Once no clouds remain, the flag stops this cloud pass from
								// running on later cycles.
								if(DungeonState.poisonClouds.isEmpty())
								{
									PlayData.isCloudChanging_=false;
								}
							}

							/* Check Flux Cages. This checks each in turn as well. */
							if(PlayData.isFluxChanging_)
							{
								for(FluxCage fc:DungeonState.fluxCages.values())
								{
									int updateNum=(PlayData.isSleeping_ ? 2 : 1);
									for(int x2=0;x2<updateNum;x2++)
									{
										boolean ok;
										MapCell si=DungeonState.getSquare(fc.param.coord_);

										if(si instanceof WallSquare)
										{
											ok=false;
										}
										else
										{
											// `update` decides whether the cage survives, and a
											// cage found on a wall square is dropped without
											// updating.
											ok=fc.param.update();

											/* Check if party is nearby && isSwitch  */
											if(fc.param.coord_.level_==PlayData.getPartyLevel())
											{
												// Absolute distance on each axis. A cage at (10,5)
												// with the party at (12,8) gives 2 and 3, both under
												// 4, so it may toggle.
												cageDistX=fc.param.coord_.xx_-PlayData.getPartyPosX();
												if(cageDistX<0)
												{
													cageDistX*=-1;
												}
												cageDistY=fc.param.coord_.yy_-PlayData.getPartyPosY();
												if(cageDistY<0)
												{
													cageDistY*=-1;
												}
												// "Nearby" means fewer than 4 squares away on both
												// axes. The cage then toggles active whenever its
												// count_ is a multiple of 3.
												if((cageDistX<4)&&(cageDistY<4))
												{
													if(fc.param.count_%3==0)
													{
														fc.active=!fc.active;
														setState(4);
													}
												}
											}
										}

										if(!ok)
										{
											MapModule.eraseFluxCage(fc.param);
											String s=fc.param.coord_.toString();
											DungeonState.fluxCages.remove(s);
											break;
										}
									}
								}
								// With no cages left, the flag stops this pass and the view is
								// redrawn once more without them.
								if(DungeonState.fluxCages.isEmpty())
								{
									PlayData.isFluxChanging_=false;
									setState(4);
								}
							}

							/* Update Temporary Torch Footprints */
							for(String s:DungeonState.footPrints.keySet())
							{
								footPrint=DungeonState.footPrints.get(s);

								int updateNum=(PlayData.isSleeping_ ? 2 : 1);
								for(int x2=0;x2<updateNum;x2++)
								{
									if(!footPrint.param.update())
									{
										MapModule.eraseFootPrintParam(footPrint.param);
										DungeonState.footPrints.remove(footPrint.param.coord_.toString());

										/* Redraw view to remove torch */
										setState(4);
										break;
									}
								}
							}
							break;
						}

						case 7:
						{
							DungeonState.updateHeroes();
							break;
						}

						default:
							break;
					}

					/* Process queued weapon actions */
					while(!DungeonState.pendingTexts.isEmpty())
					{
						String text=DungeonState.pendingTexts.remove(0);
						x=Integer.parseInt(text.substring(0,1));
						y=Integer.parseInt(text.substring(1,2));
						weaponItemId=Integer.parseInt(text.substring(2));
						HeroInstance hero=DungeonState.heroes[x];

						/*
						 * Skip the action if the hero is dead or the
						 * weapon has changed
						 */
						if(hero.heroParam.isDead_)
						{
							continue;
						}
						// Actions queued for a weapon the hero no longer holds are dropped by
						// comparing item ids.
						if(ItemModule.getItem(hero.heroParam.weaponItem_).getItemId()!=weaponItemId)
						{
							continue;
						}

						ItemSprite is=DungeonState.getItemEntry(hero.heroParam.weaponItem_);
						// Rows outside `function_` run nothing, but the hero's backstab flag is
						// still cleared at the end.
						if((y>=0)&&(is.param.function_.length>y))
						{
							switch(is.param.function_[y][0])
							{
								case "Shoot":
								{
									ItemSprite is3=DungeonState.getItemEntry(hero.heroParam.handItem_);

									// Ammo must be the hand item, share the weapon's `projType_`
									// and weigh at most 1.0. If not, the hero shows "Need Ammo",
									// gets a short weapon count and `continue` skips the
									// end-of-action reset.
									if((is3==null)||(is3.data.projType_!=is.data.projType_)||(is3.param.getWeight()>1.0))
									{
										hero.attackState=2;
										heroPanelLeft.setHitEffect(3,"Need Ammo");
										hero.heroParam.weaponCount_=2;
										continue;
									}
									else if(is.data.name_.toLowerCase().contains("bow"))
									{
										SoundPlayer.play("bow.wav",-1,-1);
									}
									else
									{
										SoundPlayer.play("swing.wav",-1,-1);
									}

									// Shot power from weapon power, strength and skill
									int basePow=TextUtil.roll(is.param.power_[y],hero.heroParam.status_.strength_,24,
											DungeonState.random.nextInt()%10);
									is3.param.shotPow_=TextUtil.roll(is.param.power_[y],hero.heroParam.jobLevel_[1],4,basePow);
									if(is3.param.shotPow_<=0)
									{
										is3.param.shotPow_=DungeonState.random.nextInt(4)+1;
									}

									// Subsquares 2 and 3 map to throw slots 1 and 0. Subsquares 0
									// and 1 keep their own number.
									int slot=hero.heroParam.subsquare_;
									if(slot==2)
									{
										slot=1;
									}
									else if(slot==3)
									{
										slot=0;
									}
									hero.throwItem(hero.heroParam.handItem_,slot,true);
									hero.heroParam.handItem_=0;
									markHeroDirty(hero);

									// Check quiver
									boolean found=false;
									for(int i=1;(i<6)&&(!found);i++)
									{
										if((hero.heroParam.quiverItem_[i]!=0)&&
												(DungeonState.getItemEntry(hero.heroParam.quiverItem_[i]).data.projType_==is.data.projType_))
										{
											hero.heroParam.handItem_=hero.heroParam.quiverItem_[i];
											hero.heroParam.quiverItem_[i]=0;
											found=true;
											break;
										}
									}
									if(!found)
									{
										if(hero.heroParam.quiverItem_[0]!=0)
										{
											hero.heroParam.handItem_=hero.heroParam.quiverItem_[0];
											hero.heroParam.quiverItem_[0]=0;

											ItemSprite temp=DungeonState.getItemEntry(hero.heroParam.handItem_);

											// A torch drawn into the hand must load and refresh
											// the level view so its light shows.
											if(temp.param.getItemId()==Def.ITEM_TORCH)
											{
												temp.load();
												DungeonState.refreshLevelView();
											}

											/* Ammo type differs: swap weapon and hand */
											if(temp.data.projType_!=is.data.projType_)
											{
												int oldWeapon=hero.heroParam.weaponItem_;
												hero.heroParam.weaponItem_=hero.heroParam.handItem_;
												hero.heroParam.handItem_=oldWeapon;

												DungeonState.getItemEntry(oldWeapon).restorePic();
												is=DungeonState.getItemEntry(hero.heroParam.weaponItem_);
												is.showEquipPic();
											}
										}
									}

									// Stamina cost is random below `weight/2 + power/3 + 2`. With
									// weight 3.0 and power 9, the cost is 0..5.
									hero.heroParam.setWeaponCount(is.data.speed_[y]);
									hero.gainSkillXp(is.param.function_[y][1].charAt(0),1);
									// Adjust stamina
									hero.heroParam.addStamina(-DungeonState.random.nextInt(
											((int)is.param.getWeight()/2)+(is.param.power_[y]/3)+2));
									hero.heroParam.isWeaponReady_=false;
									break;
								}

								case "Magic Shot":
								{
									SoundPlayer.play("bow.wav",-1,-1);

									// The spell comes from power row 0 whatever row was used. Its
									// power gains 0..(`jobLevel_[1]`+1)*5-1 at random before
									// firing from the party's square and facing.
									SpellParam sp=new SpellParam(is.param.power_[0]);
									SpellCast prc=new SpellCast(sp);
									sp=prc.spell;
									sp.power_=sp.power_+DungeonState.random.nextInt((hero.heroParam.jobLevel_[1]+1)*5);

									int slot=hero.heroParam.subsquare_;
									if(slot==2)
									{
										slot=1;
									}
									else if(slot==3)
									{
										slot=0;
									}
									DungeonState.fireProjectileFrom(prc,DungeonData.partyCoord_,50,DungeonData.partyFacing_,slot);

									hero.heroParam.setWeaponCount(is.data.speed_[y]);

									// Adjust stamina
									hero.heroParam.addStamina(-DungeonState.random.nextInt(((int)is.param.getWeight()/2)+(is.param.power_[y]/3)+2));

									hero.heroParam.isWeaponReady_=false;
									break;
								}

								case "Drink":
								{
									// A failed drink skips the action, including the backstab
									// reset. On success the potion's item is erased and replaced
									// by a new flask registered as the weapon.
									if(!hero.usePotion(hero.heroParam.weaponItem_))
									{
										continue;
									}
									SoundPlayer.play("gulp.wav",-1,-1);
									hero.heroParam.weaponCount_=is.data.speed_[y];
									hero.heroParam.isWeaponReady_=false;
									DungeonState.eraseItem(ItemModule.getItem(hero.heroParam.weaponItem_));
									// Replace the drunk item with an empty one
									hero.heroParam.weaponItem_=ItemModule.createItem(Def.ITEM_FLASK).getUId();
									DungeonState.registerItem(hero.heroParam.weaponItem_,true);
									hero.heroParam.calcLoad();
									markHeroDirty(hero);
									setState(1);
									continue;
								}

								default:
								{
									// Every remaining function pays its weapon count and stamina
									// first, whatever the named case below does.
									hero.heroParam.setWeaponCount(is.data.speed_[y]);
									// Adjust stamina
									hero.heroParam.addStamina(-DungeonState.random.nextInt(((int)is.param.getWeight()/2)+(is.param.power_[y]/3)+2));
									hero.heroParam.isWeaponReady_=false;

									switch(is.param.function_[y][0])
									{
										case "Throw":
										{
											SoundPlayer.play("swing.wav",-1,-1);

											// Adjust power by strength
											is.param.shotPow_=DungeonState.random.nextInt(4)+hero.heroParam.status_.strength_/10;

											// throw item, remove from inventory
											int slot=hero.heroParam.subsquare_;
											if(slot==2)
											{
												slot=1;
											}
											else if(slot==3)
											{
												slot=0;
											}
											hero.gainSkillXp(is.param.function_[y][1].charAt(0),1);
											hero.throwItem(hero.heroParam.weaponItem_,slot,true);
											// Set weapon to fist.
											hero.heroParam.weaponItem_=ItemModule.fistfootItemId_;
											DungeonState.getItemEntry(hero.heroParam.weaponItem_).restorePic();

											// Update Hand
											markHeroDirty(hero);

											/* Refill from quiver */
											boolean found=false;
											for(int i=1;(i<6)&&(!found);i++)
											{
												if(hero.heroParam.quiverItem_[i]!=0)
												{
													hero.heroParam.weaponItem_=hero.heroParam.quiverItem_[i];
													hero.heroParam.quiverItem_[i]=0;
													found=true;
													break;
												}
											}
											if(!found)
											{
												if(hero.heroParam.quiverItem_[0]!=0)
												{
													hero.heroParam.weaponItem_=hero.heroParam.quiverItem_[0];
													hero.heroParam.quiverItem_[0]=0;

													ItemSprite next=DungeonState.getItemEntry(hero.heroParam.weaponItem_);
													if(next.param.getItemId()==Def.ITEM_TORCH)
													{
														next.load();
														// Redraw view to add torch from quiver
														DungeonState.refreshLevelView();
													}
													next.showEquipPic();
												}
											}

											break;
										}

										case "Climb Down":
										{
											// Climb down if possible
											boolean climbed=false;
											MapCell si=DungeonState.getSquareAt(PlayData.getPartyLevel(),DungeonState.getFrontX(),
													DungeonState.getFrontY());

											// Needs an open pit in front with no monsters, and a
											// square one level down at the party's own position
											// that exists and is not an open pit. Only then does
											// the party slow-fall one step.
											if(si.matchesMapId('p')&&((PitParam)si.mapParam).isOpen_&&(!si.mapParam.hasMons_))
											{
												si=DungeonState.getSquareAt(PlayData.getPartyLevel()+1,PlayData.getPartyPosX(),PlayData.getPartyPosY());

												if((si!=null)&&((!si.matchesMapId('p'))||
														(si.matchesMapId('p')&&(!((PitParam)si.mapParam).isOpen_))))
												{
													DungeonState.isSlowFalling=true;
													DungeonState.moveParty(1);
													hero.gainSkillXp(is.param.function_[y][1].charAt(0),1);
													climbed=true;
												}
											}
											if(!climbed)
											{
												// Can't climb
												messageView.addMessage("Can't Climb Down.",4);
												heroPanelLeft.setHitEffect(3,"Can't Climb");
												hero.attackState=2;
											}
											break;
										}

										case "Climb Up":
										{
											// Climb up if possible
											boolean climbed=false;
											// Needs an open pit above the party and a passable,
											// monster-free square above and in front. The party
											// then rises a level, moves, and each living hero
											// loses mana equal to its carried load.
											MapCell si=DungeonState.getSquareAt(PlayData.getPartyLevel()-1,PlayData.getPartyPosX(),PlayData.getPartyPosY());
											if((si!=null)&&(si.matchesMapId('p')&&((PitParam)si.mapParam).isOpen_))
											{
												si=DungeonState.getSquareAt(PlayData.getPartyLevel()-1,DungeonState.getFrontX(),DungeonState.getFrontY());

												if((si!=null)&&(si.mapParam.isPassable_)&&(!si.mapParam.hasMons_))
												{
													DungeonState.setPartyLevel(PlayData.getPartyLevel()-1);
													// Move Party
													DungeonState.moveParty(1);
													for(int i=0;i<PlayData.numHeroes_;i++)
													{
														/* Reduce mana by carried load */
														HeroParam hp=DungeonState.heroes[i].heroParam;
														if(!hp.isDead_)
														{
															hp.addMana((int)-hp.load_);
														}
													}
													hero.gainSkillXp(is.param.function_[y][1].charAt(0),1);
													climbed=true;
												}
											}
											if(!climbed)
											{
												// Can't climb
												messageView.addMessage("Can't Climb Up.",4);
												heroPanelLeft.setHitEffect(3,"Can't Climb");
												hero.attackState=2;
											}
											break;
										}

										default:
										{
											boolean used=false;
											ItemSprite item=DungeonState.getItemEntry(hero.heroParam.weaponItem_);
											// A row with charges tries to cast its spell. A charge
											// count of -1 skips the spending step, so such a row
											// never runs out.
											if(item.param.charges_[y]!=0)
											{
												// Magic
												if(hero.castSpell(item.param.function_[y][0],item.param.power_[y],item.param.function_[y][1].charAt(0),null))
												{

													// Sound for the used function
													if(item.param.function_[y][0].equals("Blow Horn"))
													{
														SoundPlayer.play("horn.wav",-1,-1);
													}
													else if(item.param.function_[y][0].equals("War Cry"))
													{
														SoundPlayer.play("warcry.wav",-1,-1);
													}
													else if(item.param.function_[y][0].startsWith("Drain"))
													{
														SoundPlayer.play("drain.wav",-1,-1);
													}

													if(item.param.charges_[y]!=-1)
													{
														// When useGrantMagic returns false, the spent item
														// is dropped and the hero is re-armed with the fist
														// item.
														if(!item.param.useGrantMagic(y))
														{
															// Remove empty item, put fist item
															DungeonState.eraseItem(ItemModule
																	.getItem(hero.heroParam.weaponItem_));
															hero.equipWeapon(ItemModule.getItem(ItemModule.fistfootItemId_));
														}
														else
														{
															// Check for empty
															if(item.usedupPic!=null)
															{
																// When no row has charges left and a used-up picture
																// exists, every picture slot switches to it.
																boolean hasCharges=false;
																for(int i=0;i<item.param.functions_;i++)
																{
																	if(item.param.charges_[i]!=0)
																	{
																		hasCharges=true;
																		break;
																	}
																}
																if(!hasCharges)
																{
																	/* Switch to empty */
																	item.pic=null;
																	item.savedPic=null;

																	item.pic=item.usedupPic;
																	item.savedPic=item.pic;
																	if(item.equipPic!=null)
																	{
																		item.equipPic=item.pic;
																	}
																}
															}
														}
														markHeroDirty(hero);
													}
													used=true;
												}
											}

											if(!used)
											{
												/* Melee */
												SoundPlayer.play("swing.wav",-1,-1);
												// When `meleeAttack` returns false, a melee-style
												// function of a weapon that is neither a torch nor
												// in item ids 236..299 may bash a closed door in
												// front.
												if(!hero.meleeAttack(y))
												{
													ItemSprite is2=DungeonState.getItemEntry(hero.heroParam.weaponItem_);
													if((!is2.hasItemId(Def.ITEM_TORCH))&&
															(!((is2.param.getItemId()>=236)&&(is2.param.getItemId()<300)))&&
															((is2.param.function_[y][0].equals("Swing"))||(is2.param.function_[y][0].equals("Chop"))||
																	(is2.param.function_[y][0].equals("Melee"))||(is2.param.function_[y][0].equals("Bash"))||
																	(is2.param.function_[y][0].equals("Crush"))||(is2.param.function_[y][0].equals("Berzerk"))))
													{
														// Rear heroes can't reach past a front hero
														if(((hero.heroParam.subsquare_==2)&&(PlayData.heroAtSub_[1]!=-1))||
																((hero.heroParam.subsquare_==3)&&(PlayData.heroAtSub_[0]!=-1)))
														{
															TextUtil.addMessage(new StringBuilder(),hero.heroParam.name_," can't reach.",messageView,4);
															heroPanelLeft.setHitEffect(3,"Can't Reach");
															hero.attackState=2;
														}
														else
														{
															// Check if you hit a door
															int ox=DungeonState.getFrontX();
															int oy=DungeonState.getFrontY();
															MapCell si=DungeonState.getSquareAt(PlayData.getPartyLevel(),ox,oy);
															if(si.matchesMapId('d'))
															{
																Door sd=(Door)si;
																DoorParam doorp=(DoorParam)sd.mapParam;

																if((!doorp.isOpen_)&&(!doorp.isBroken_))
																{
																	// Damage is -9..9 plus `power*strength/12`. Power 12
																	// and strength 50 give 41..59. Below 50 uses hit
																	// effect 2, below 100 effect 1, and anything higher
																	// effect 0.
																	int damage=DungeonState.random.nextInt()%10+((is2.param.power_[y]*hero.heroParam.status_.strength_)/12);
																	sd.bash(damage,true,true);
																	if(damage<50)
																	{
																		heroPanelLeft.setHitEffect(2,""+damage);
																	}
																	else if(damage<100)
																	{
																		heroPanelLeft.setHitEffect(1,""+damage);
																	}
																	else
																	{
																		heroPanelLeft.setHitEffect(0,""+damage);
																	}
																	hero.attackState=2;
																}
															}
														}

													}
												}

												// Gain skill experience
												hero.gainSkillXp(is.param.function_[y][1].charAt(0),1);
											}
											break;
										}
									}
									break;
								}
							}
							// Reached by every action that doesn't `continue`.
							hero.backstabReady=false;
							markHeroDirty(hero);
						}
					}

					// Even steps (2, 4, 6, 8) move queued party moves and projectiles, so these
					// run four times per cycle. The compass turns only when it lags the facing and
					// a party exists.
					if(PlayData.turnCtrl_%2==0)
					{
						DungeonState.processMoveQueue();
						DungeonState.updateProjectiles();
						if((DungeonData.partyFacing_!=PlayData.compassFace_)&&(PlayData.numHeroes_!=0))
						{
							/* Rotate Compass */
							DungeonState.updateCompass();
						}
					}

					// After step 8 the counter returns to 0, so the next call starts the cycle
					// again at 1.
					if(PlayData.turnCtrl_>7)
					{
						PlayData.turnCtrl_=0;
					}

					// Stamped after the step's work, so the next delay measures from the end of
					// this step.
					DungeonState.lastTick=System.currentTimeMillis();
					break;
				}

				case 5:
				{
					// Keeps the dungeon view flagged while waiting for `Keys.isReady()`.
					setState(4);
					/*
					 * Place the resurrected hero into a free party slot.
					 */
					if(!Keys.isReady())
					{
						break;
					}
					x=DungeonState.resurrectedHero;
					HeroInstance tempChar=DungeonState.heroes[x];
					if(PlayData.numHeroes_!=0)
					{
						// Takes the first free subsquare below `numHeroes_`. With an empty party
						// it uses subsquare 0. If none is free in that range, the hero's subsquare
						// is left unchanged.
						for(int i=0;i<PlayData.numHeroes_;i++)
						{
							if(PlayData.heroAtSub_[i]==-1)
							{
								tempChar.heroParam.subsquare_=i;
								PlayData.heroAtSub_[i]=DungeonState.resurrectedHero;
								break;
							}
						}
					}
					else
					{
						tempChar.heroParam.subsquare_=PlayData.numHeroes_;
						PlayData.heroAtSub_[PlayData.numHeroes_]=DungeonState.resurrectedHero;
					}
					tempChar.heroParam.resurrection();
					navPanel.dirty=true;
					heroPanelRight.dirty=true;
					heroPanelLeft.dirty=true;
					markHeroesDirty();

					// Clearing resurrectedHero and returning screenState to 0 ends this state, so
					// placement runs only once.
					DungeonState.isFuseActive=false;
					DungeonState.resurrectedHero=-1;
					DungeonState.screenState=0;
					break;
				}

				default:
					break;
			}
		}

		// Children update on every call, even while waiting or on non-turn screens. The method
		// always returns false.
		for(int i=0;i<children.size();i++)
		{
			children.get(i).update();
		}

		return false;
	}

	/**
	 * uiType indexes three-entry position tables, so it must be 0, 1 or 2.
	 */
	public void applyLayout()
	{
		// `heroPanelLeft` takes its place from table D and `heroPanelRight` from table C.
		// `heroPanelLeft` and `movementPad` use fixed scales, while `navPanel` and
		// `heroPanelRight` scale by layout.
		navPanel.offsetX=panelPosA[DungeonState.uiType].x;
		navPanel.offsetY=panelPosA[DungeonState.uiType].y;

		statusPanel.offsetX=panelPosB[DungeonState.uiType].x;
		statusPanel.offsetY=panelPosB[DungeonState.uiType].y;

		heroPanelLeft.offsetX=panelPosD[DungeonState.uiType].x;
		heroPanelLeft.offsetY=panelPosD[DungeonState.uiType].y;
		heroPanelLeft.scale=1.45f;

		heroPanelRight.offsetX=panelPosC[DungeonState.uiType].x;
		heroPanelRight.offsetY=panelPosC[DungeonState.uiType].y;

		movementPad.offsetX=panelPosE[DungeonState.uiType].x;
		movementPad.offsetY=panelPosE[DungeonState.uiType].y;
		movementPad.scale=1.30f;

		switch(DungeonState.uiType)
		{
			case 2:
			{
				navPanel.scale=1.31f;
				heroPanelRight.scale=.86f;
				break;
			}

			case 0:
			case 1:
			{
				navPanel.scale=1.5f;
				heroPanelRight.scale=1;
				break;
			}
		}
	}

	/**
	 * Flags all four slots, whichever heroes fill them.
	 */
	public void markHeroesDirty()
	{
		for(int i=0;i<4;i++)
		{
			heroViews[i].dirty=true;
		}
	}

	/**
	 * Matches by reference and flags only the first slot showing this hero. A hero shown in no
	 * slot flags nothing.
	 */
	public void markHeroDirty(HeroInstance hero)
	{
		for(int i=0;i<4;i++)
		{
			if(heroViews[i].hero==hero)
			{
				heroViews[i].dirty=true;
				break;
			}
		}
	}

	/**
	 * Flags the hero slots, so the open-portrait frame follows a newly opened hero sheet.
	 */
	public void refresh()
	{
		setState(0);
	}

	/**
	 * Flags every panel and hero slot after a hero has joined the party.
	 */
	public void refreshStatus()
	{
		// `setState(-1)` leaves the hero slots out, so they are flagged separately.
		setState(-1);
		markHeroesDirty();
	}

	/**
	 * Flags every panel and hero slot after heroes were swapped.
	 */
	public void refreshParty()
	{
		// Same flagging as `refreshStatus`: every panel, then each hero slot.
		setState(-1);
		markHeroesDirty();
	}

	/**
	 * Flags every panel and hero slot when a sheet closes and play resumes.
	 */
	public void updateView()
	{
		setState(-1);
		markHeroesDirty();
	}

	@Override public void release()
	{
		// Children are released one by one, and the background bitmap is recycled last. The tiled
		// paint uses that bitmap, so this view must not be drawn after release.
		super.release();
		for(int i=0;i<4;i++)
		{
			heroViews[i].release();
		}
		actionBar.release();
		heroPanelRight.release();
		heroPanelLeft.release();
		viewBar.release();
		movementPad.release();
		messageView.release();
		navPanel.release();
		statusPanel.release();
		choiceMenu.release();
		scoreView.release();

		background.recycle();
	}
}
