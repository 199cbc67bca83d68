/*
 * A 48x48 tappable button scene that shows a region of a bitmap over a light grey rounded plate.
 * setIcon stores the image and its source rect, positions the button relative to a point, and
 * marks it visible and dirty so the next rebuild records the plate and the icon.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class TouchButton extends Scene {

	public Bitmap icon;
	public Rect hitBounds;
	public Rect iconBounds;

	public void moveTo(int x, int y) {
		// Centers the button on x and places it 118 above y; example: (100, 300) gives an offset
		// of (76, 182).
		this.offsetX = x - (48 / 2);
		this.offsetY = y - 48 - 70;
	}

	public void setIcon(int x, int y, Bitmap image, Rect src) {
		this.icon = image;
		this.iconBounds.set(src);
		this.offsetX = x - (48 / 2);
		this.offsetY = y - 48 - 70;

		dirty = true;
		setVisible(true);

		// The icon is scaled into the 8..40 square inside the 48x48 plate.
		hitBounds.set(8, 8, 40, 40);

		dirty = true;
	}

	@Override
	public void onBuild(DrawList drawList) {

		Paint p = new Paint();

		Rect r = new Rect(0, 0, 48, 48);
		p.setColor(Color.rgb(200, 200, 200));
		p.setStyle(Paint.Style.FILL);

		// rounded background plate
		DrawList.DrawCommand cmd = drawList.new DrawCommand();
		cmd.kind = 10;
		cmd.clipRect = new Rect(r);
		cmd.top = cmd.left = 8;
		cmd.paint = new Paint(p);
		drawList.commands.add(cmd);

		drawList.addBitmapScaled(icon, iconBounds, hitBounds, null);
	}

	public TouchButton() {
		setSize(48, 48);
		hitBounds = new Rect();
		iconBounds = new Rect();
	}
}
