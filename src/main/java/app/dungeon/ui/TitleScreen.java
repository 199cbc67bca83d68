package app.dungeon.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.util.TextUtil;
import com.example.zaldatra.MainActivity;

import java.io.File;

/**
 * The title scene with a play button (index 0) and a load button (index 1). Index 1 opens the
 * load dialog.
 */
public class TitleScreen extends Scene {
	
	public Bitmap titleImage;
	public Bitmap loadButton;
	public Bitmap playButton;
	public int pressedButton = -1;
	public Rect[] buttonRects = new Rect[2];

	public TitleScreen(int width, int height) {
		this.bounds.set(0,0,width,height);
		titleImage = TextUtil.loadBitmap(new StringBuilder().append("Title"), File.separator, "title.gif",1,false);
		Bitmap buttonSheet = TextUtil.loadBitmap(TextUtil.newBuilder("Title"), File.separator, "titlenoglow.png",1,false);
		// Both buttons are cut from one sheet: play from x 5..85 and load from x 85..175, each 40
		// px high. The crops are separate bitmaps, so the sheet can be recycled at once.
		playButton = Bitmap.createBitmap(buttonSheet, 5, 0, 80, 40);
		loadButton = Bitmap.createBitmap(buttonSheet, 85, 0, 90, 40);
		buttonSheet.recycle();
		int x = (getSceneWidth() / 2 - playButton.getWidth()/2);
		int y = (getSceneHeight() / 2);
		// Play is centred horizontally at mid-height, and load sits 90 px lower. The same rects
		// are used for drawing and for hit tests.
		buttonRects[0] = new Rect(x, y ,x + playButton.getWidth(), y + playButton.getHeight());
		x = (getSceneWidth() / 2 - loadButton.getWidth()/2);
		y = (getSceneHeight() / 2) + 90;
		buttonRects[1] = new Rect(x, y ,x + loadButton.getWidth(), y + loadButton.getHeight());
		enabled = true;
	}

	@Override
	public void onBuild(DrawList d) {
		d.setBackgroundColor(Color.rgb(0, 0, 64));
		int x = ((getSceneWidth() / 2) - titleImage.getWidth()/2);
		int y = getSceneHeight() / 2;
		int y2 = titleImage.getHeight()/2;
		d.addBitmap(titleImage, (getSceneWidth() / 2) - titleImage.getWidth()/2, 100 ,null);
		d.addBitmap(playButton, buttonRects[0].left, buttonRects[0].top,null);
		d.addBitmap(loadButton, buttonRects[1].left, buttonRects[1].top,null);
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		// If the package cannot be found, the version label is left out and the rest of the screen
		// still draws.
		try {
			paint.setTextSize(20);
			paint.setAntiAlias(true);
			String packageName = MainActivity.instance.getPackageName();
			PackageInfo packageInfo = MainActivity.instance.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
			String version = packageInfo.versionName;
			d.addText("Ver " + version, getSceneWidth() - 170, getSceneHeight() - 100, paint);
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public boolean onDown(float rawX, float rawY) {
		// Raw coordinates are tested against the button rects with no offset or scale applied.
		// Only a touch that lands on a button is consumed.
		pressedButton = indexAt(buttonRects, (int)rawX, (int)rawY);
		return (pressedButton != -1);
	}

	@Override
	public boolean onUp(float rawX, float rawY) {
		int b = indexAt(buttonRects, (int)rawX, (int)rawY);
		// A button acts only if the release lands on the same button that was pressed.
		if (b == pressedButton) {
			switch (b){
			case -1:
				return false;
			case 0: // play
				DungeonSelectDialog dlg = new DungeonSelectDialog();
				dlg.showUnlessShowing(MainActivity.instance.getFragmentManager(), "DungeonSelect");
				break;
			case 1:
				MainActivity.instance.showLoadDialog();
				break;
			}
			return true;
		}
		return false;
	}

	@Override
	public void release(){
		// The bitmaps are recycled here, so this scene must not be built again afterwards.
		super.release();
		titleImage.recycle();
		loadButton.recycle();
		playButton.recycle();
	}

}
