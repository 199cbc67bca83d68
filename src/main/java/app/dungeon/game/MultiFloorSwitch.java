/*
 * A floor square that stands in for a list of linked FloorSwitch squares and drives them together.
 * On step, refresh or trigger it copies its own party flag, monster flag and item list onto each
 * linked switch, calls that switch, then clears the copied flags. Any switch left delaying or
 * resetting is marked in changing_ at its list index, so updateChange keeps polling it until it
 * settles. Activation also activates the linked squares and loads the frame bitmaps, and
 * deactivation undoes both.
 */
package app.dungeon.game;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.dungeon.ui.DrawList;
import zaldaTra.param.FloorSwitchParam;
import zaldaTra.param.MapParam;
import zaldaTra.param.MultFloorSwitchParam;

import java.util.ArrayList;

public class MultiFloorSwitch extends FloorSquare
{

	public MultiFloorSwitch(MapParam newParam)
	{
		super(newParam);
	}

	@Override
	public void onStep()
	{
		// Stepping on the square fires every linked switch through trigger.
		trigger();
	}

	@Override
	public void drawWall(int x, int y, int xPos, int yPos, DrawList drawList)
	{

		MultFloorSwitchParam p = (MultFloorSwitchParam) this.mapParam;

		// Rows 0 and 4 draw nothing, not even the square itself.
		if ((y == 0)
				|| (y == 4))
			return;

		// Only columns and rows 1 to 3 have frame bitmaps loaded in onActivate, so column 0 is
		// skipped here.
		if (p.hasPic_ && (x != 0))
		{

			if (y == 3)
			{
				// On row 3 the frame is moved left by its own width, so it ends at xPos instead of
				// starting there.
				xPos -= frameBitmaps[x][y].getWidth();
			}

			if ((y == 2)
					&& (DungeonState.partyMoved))
			{
				// mirror the frame horizontally
				Matrix mat = new Matrix();
				// Translating by the width and then scaling x by -1 keeps the mirrored image in
				// the same span, xPos to xPos plus width.
				mat.setTranslate(xPos + frameBitmaps[x][y].getWidth(), yPos);
				mat.preScale(-1, 1);
				drawList.addBitmapMatrix(this.frameBitmaps[x][y], mat, null);
			} else
			{
				drawList.addBitmap(frameBitmaps[x][y], xPos, yPos, null);
			}
		}

		// The square's own grid is addressed with the column flipped and the row shifted down by
		// one, e.g. x=1, y=2 gives column 2, row 1.
		drawSquare(drawList, (3 - x), y - 1);

	}

	@Override
	public boolean updateChange()
	{

		MultFloorSwitchParam p = (MultFloorSwitchParam) this.mapParam;

		boolean changing = false;

		// i walks changing_ in step with fSwitchMapIdList_, so changing_ needs at least one entry
		// per linked id.
		int i = 0;
		for (int mapId : p.fSwitchMapIdList_)
		{

			if (p.changing_[i])
			{
				FloorSwitch square = (FloorSwitch) DungeonState.getSquare(mapId);
				// A flag stays true only while that switch reports it is still changing, and the
				// method returns true while any switch does.
				p.changing_[i] = square.updateChange();
				if (p.changing_[i])
				{
					changing = true;
				}
			}
			++i;
		}

		return (changing);
	}

	@Override
	public void onStepAt(int mapId)
	{

		MultFloorSwitchParam p = (MultFloorSwitchParam) this.mapParam;

		int i = 0;
		for (int id : p.fSwitchMapIdList_)
		{

			FloorSwitch square = (FloorSwitch) DungeonState.getSquare(id);

			square.mapParam.hasParty_ = p.hasParty_;
			square.mapParam.hasMons_ = p.hasMons_;
			square.mapParam.items_.clear();
			// The switch gets its own shallow copy of the list, so changes it makes to the list
			// don't touch this square's items.
			square.mapParam.items_ = (ArrayList) p.items_.clone();

			square.onStepAt(mapId);

			// The party and monster flags are cleared after the call, so the linked square isn't
			// left looking occupied. Its items stay set.
			square.mapParam.hasParty_ = false;
			square.mapParam.hasMons_ = false;

			// A switch that starts delaying or resetting is flagged so updateChange keeps polling
			// it.
			if ((((FloorSwitchParam) square.mapParam).delaying_)
					|| (((FloorSwitchParam) square.mapParam).resetting_))
				p.changing_[i] = true;

			++i;
		}
	}

	@Override
	public void refresh()
	{

		MultFloorSwitchParam p = (MultFloorSwitchParam) this.mapParam;

		// Refresh does nothing when neither the party nor monsters are on this square.
		if (!p.hasParty_ && !p.hasMons_)
			return;

		int i = 0;
		for (int mapId : p.fSwitchMapIdList_)
		{

			FloorSwitch square = (FloorSwitch) DungeonState.getSquare(mapId);

			square.mapParam.hasParty_ = p.hasParty_;
			square.mapParam.hasMons_ = p.hasMons_;
			square.mapParam.items_.clear();
			square.mapParam.items_ = (ArrayList) p.items_.clone();

			square.refresh();

			square.mapParam.hasParty_ = false;
			square.mapParam.hasMons_ = false;

			if ((((FloorSwitchParam) square.mapParam).delaying_)
					|| (((FloorSwitchParam) square.mapParam).resetting_))
				p.changing_[i] = true;

			++i;
		}
	}

	@Override
	public void onActivate()
	{

		for (int id : ((MultFloorSwitchParam) this.mapParam).fSwitchMapIdList_)
		{
			// Linked squares are activated here and deactivated in onDeactivate.
			DungeonState.getSquare(id).activate();
		}

		// The array is indexed [x][y], and only entries 1 to 3 on both axes are filled. The rest
		// stay null.
		this.frameBitmaps = new Bitmap[4][5];

		frameBitmaps[1][1] = MapCell.loadMapBitmap("fswitch11.gif");
		frameBitmaps[1][2] = MapCell.loadMapBitmap("fswitch12.gif");
		frameBitmaps[1][3] = MapCell.loadMapBitmap("fswitch13.gif");
		frameBitmaps[2][1] = MapCell.loadMapBitmap("fswitch21.gif");
		frameBitmaps[2][2] = MapCell.loadMapBitmap("fswitch22.gif");
		frameBitmaps[2][3] = MapCell.loadMapBitmap("fswitch23.gif");
		frameBitmaps[3][1] = MapCell.loadMapBitmap("fswitch31.gif");
		frameBitmaps[3][2] = MapCell.loadMapBitmap("fswitch32.gif");
		frameBitmaps[3][3] = MapCell.loadMapBitmap("fswitch33.gif");

	}

	@Override
	public void onDeactivate()
	{

		for (int id : ((MultFloorSwitchParam) this.mapParam).fSwitchMapIdList_)
		{
			DungeonState.getSquare(id).deactivate();
		}

		this.frameBitmaps = null;

		// These names match the ones loaded in onActivate, so each load has a matching release.
		MapCell.releaseMapBitmap("fswitch11.gif");
		MapCell.releaseMapBitmap("fswitch12.gif");
		MapCell.releaseMapBitmap("fswitch13.gif");
		MapCell.releaseMapBitmap("fswitch21.gif");
		MapCell.releaseMapBitmap("fswitch22.gif");
		MapCell.releaseMapBitmap("fswitch23.gif");
		MapCell.releaseMapBitmap("fswitch31.gif");
		MapCell.releaseMapBitmap("fswitch32.gif");
		MapCell.releaseMapBitmap("fswitch33.gif");

	}

	@Override
	public void trigger()
	{

		MultFloorSwitchParam p = (MultFloorSwitchParam) this.mapParam;

		int i = 0;
		for (int mapId : p.fSwitchMapIdList_)
		{

			FloorSwitch square = (FloorSwitch) DungeonState.getSquare(mapId);

			square.mapParam.hasParty_ = p.hasParty_;
			square.mapParam.hasMons_ = p.hasMons_;
			square.mapParam.items_.clear();
			square.mapParam.items_ = (ArrayList) p.items_.clone();

			square.trigger();

			square.mapParam.hasParty_ = false;
			square.mapParam.hasMons_ = false;

			if ((((FloorSwitchParam) square.mapParam).delaying_)
					|| (((FloorSwitchParam) square.mapParam).resetting_))
				p.changing_[i] = true;

			++i;
		}
	}
}
