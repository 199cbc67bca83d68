package app.dungeon.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.example.zaldatra.AppDriver;

import app.dungeon.game.MapCell;
import app.storage.FileStoreFactory;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

	private static void writePicture(String path, int width) throws Exception {
		try (OutputStream out = new FileOutputStream(FileStoreFactory.resolve(path))) {
			Bitmap.createBitmap(width, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** A missing picture gives null, shared or fresh, and is not remembered: once the file is there it loads. */
	@Test
	public void aMissingPictureGivesNullAndIsReadOnceItExists() throws Exception {
		AppDriver.toTitle();
		assertNull(MapCell.loadMapBitmap("none.png"));
		assertNull(BitmapLoader.load("Maps/none.png", 1, false));
		writePicture("Maps/none.png", 3);
		assertEquals(3, MapCell.loadMapBitmap("none.png").getWidth());
	}

	/** A picture is shared until it is released; after that the file is read again. */
	@Test
	public void aReleasedPictureIsReadAgain() throws Exception {
		AppDriver.toTitle();
		writePicture("Maps/pic.png", 3);
		Bitmap first = MapCell.loadMapBitmap("pic.png");
		assertEquals(3, first.getWidth());
		writePicture("Maps/pic.png", 5);
		assertSame(first, MapCell.loadMapBitmap("pic.png"));
		MapCell.releaseMapBitmap("pic.png");
		assertEquals(5, MapCell.loadMapBitmap("pic.png").getWidth());
	}
}
