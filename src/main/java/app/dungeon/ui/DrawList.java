/*
 * Records drawing operations as DrawCommand objects in call order instead of drawing directly, so
 * a scene can build a frame once and the list can be replayed later. Each add method fills one
 * command and sets a kind number that marks which fields it uses; clear empties the list before a
 * new build. Paints, matrices and most rectangles passed in are copied, so callers may change
 * their own objects after a call.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.LinkedList;

public class DrawList {

	public LinkedList<DrawCommand> commands = new LinkedList<DrawList.DrawCommand>();

	/**
	 * Only the fields that match a command's kind are set; the rest stay null or zero.
	 */
	public class DrawCommand {
		public int kind=0;
		public Paint paint;
		public Rect clipRect;
		public Matrix matrix;
		public Rect srcRect;
		public int left,top,right,bottom,color;
		public int spare;
		public String text;
		public Bitmap bitmap;
	}
	
	public int count;
	public void clear(){
		count = 0;
		commands.clear();
	}
	
	public void setBackgroundColor(int c) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 6;
		dc.color = c;
		commands.add(dc);
	}
	
	
	public void addFillRect(int l,int t,int r,int b,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 3;
		dc.left = l; dc.right = r;
		dc.top = t; dc.bottom = b;
		// Copying the paint keeps its settings as they are at this call; a null paint leaves the
		// field null.
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}
	
	public void addBitmap(Bitmap bm,int x,int y,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 1;
		dc.bitmap = bm;
		dc.matrix = new Matrix();
		dc.matrix.setTranslate(x, y);
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}

	public void addBitmapRegion(Bitmap bm,int x,int y,Rect rc,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 8;
		dc.bitmap = bm;
		dc.clipRect = new Rect(rc);
		dc.matrix = new Matrix();
		dc.matrix.setTranslate(x, y);
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}
	
	public void addBitmapMatrix(Bitmap bm,Matrix mtx,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 1;
		dc.bitmap = bm;
		dc.matrix = new Matrix(mtx);
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}
	
	public void addBitmapScaled(Bitmap bm,Rect src,Rect dst,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 5;
		dc.bitmap = bm;
		dc.srcRect = new Rect(src);
		dc.clipRect = new Rect(dst);
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}
	
	public void addRect(Rect rc,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 2;
		dc.clipRect = rc;
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}
	
	public void addText(String s,int x,int y,Paint pt) {
		DrawCommand dc = new DrawCommand();
		dc.kind = 4;
		dc.text = s;
		dc.left = x; dc.top = y;
		if (pt != null) dc.paint = new Paint(pt);
		commands.add(dc);
	}

	/**
	 * Records the text twice: first shifted by ofs in colour col as a shadow, then at the given
	 * place in the paint's own colour. Because addText copies the paint, changing and then
	 * restoring pt's colour gives each command its own colour and leaves the caller's paint as it
	 * was. pt must not be null.
	 */
	public void addShadowedText(String s, int left, int top, Paint pt,int col,int ofs) {
		int rgb = pt.getColor();
		pt.setColor(col);
		addText(s, left + ofs, top + ofs, pt);
		pt.setColor(rgb);
		addText(s, left, top, pt);
	}
	
	public void addRectBounds(int l,int t,int r,int b,Paint pt) {
		addRect(new Rect(l,t,r,b), pt);
	}
}
