package app.dungeon.game;

import app.dungeon.ui.DrawList;
import zaldaTra.param.MapParam;
import zaldaTra.param.PillarParam;

/**
 * A pillar ('P'): picture set type_ (type 2: the custom set customPic_). The pillar straight
 * ahead is drawn mirrored when flip differs from mirror_; flip turns over with every turn of the
 * party.
 */
public class SpellSquare extends FloorSquare {

	public static boolean flip;

	public SpellSquare(MapParam param) {
		super(param);
	}

	@Override
	public void onActivate() {
		PillarParam p = (PillarParam) mapParam;
		frameBitmaps = GlyphSquare.loadSlots(MapCell.mapDirectory, p.type_ == 2 ? p.customPic_ : "pillar" + p.type_ + "-");
	}

	@Override
	public void drawWall(int depth, int col, int x, int y, DrawList list) {
		if (depth > 0 && col > 0 && col < 4)
			GlyphSquare.drawSlot(list, frameBitmaps[depth][col], col, x, y, col == 2 && flip != ((PillarParam) mapParam).mirror_);
		super.drawWall(depth, col, x, y, list);
	}
}
