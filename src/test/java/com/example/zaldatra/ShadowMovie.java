/*
 * Decodes animated GIFs for android.graphics.Movie under Robolectric. decodeStream reads each GIF
 * frame through ImageIO and paints it onto one shared ARGB canvas at its descriptor offset, so
 * later frames keep the earlier frames' pixels. It stores a Bitmap snapshot of that canvas per
 * frame, with the frame's cumulative end time in milliseconds. setTime stores a playback position,
 * and draw shows the frame whose time span holds it; width, height and duration need a decode that
 * gave at least one frame.
 */
package com.example.zaldatra;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Paint;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Host stand-in: Robolectric has no native android.graphics.Movie (every decode gives null), so
 * this shadow decodes animated GIFs with the JVM's ImageIO and plays their frames by time.
 */
@Implements(Movie.class)
public class ShadowMovie {

	/**
	 * Parallel to ends: index i holds the canvas as it stood after frame i was painted.
	 */
	private final List<Bitmap> frames = new ArrayList<>();
	/**
	 * Cumulative end times in milliseconds, rising with the index; the last one is the duration.
	 */
	private final List<Integer> ends = new ArrayList<>();
	private int time;

	@Implementation
	protected static Movie decodeStream(InputStream is) {
		try (ImageInputStream in = ImageIO.createImageInputStream(is)) {
			ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
			reader.setInput(in);
			// A Movie built by reflection with a nonzero handle; its shadow, extracted next,
			// carries the frames.
			Movie movie = ReflectionHelpers.callConstructor(Movie.class, ClassParameter.from(long.class, 1L));
			ShadowMovie shadow = Shadow.extract(movie);
			BufferedImage canvas = null;
			int end = 0;
			for (int i = 0; i < reader.getNumImages(true); i++) {
				BufferedImage frame = reader.read(i);
				IIOMetadataNode root = (IIOMetadataNode) reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				IIOMetadataNode place = (IIOMetadataNode) root.getElementsByTagName("ImageDescriptor").item(0);
				int x = Integer.parseInt(place.getAttribute("imageLeftPosition"));
				int y = Integer.parseInt(place.getAttribute("imageTopPosition"));
				if (canvas == null) {
					canvas = new BufferedImage(frame.getWidth() + x, frame.getHeight() + y, BufferedImage.TYPE_INT_ARGB);
				}
				Graphics2D g = canvas.createGraphics();
				g.drawImage(frame, x, y, null);
				g.dispose();
				int[] px = canvas.getRGB(0, 0, canvas.getWidth(), canvas.getHeight(), null, 0, canvas.getWidth());
				shadow.frames.add(Bitmap.createBitmap(px, canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888));
				{
					IIOMetadataNode gce = (IIOMetadataNode) root.getElementsByTagName("GraphicControlExtension").item(0);
					// GIF delays are in hundredths of a second. A missing control extension counts
					// as 10 and a zero delay as 1, so delays 5 and 0 give ends 50 and 60.
					end += Math.max(1, gce == null ? 10 : Integer.parseInt(gce.getAttribute("delayTime"))) * 10;
				}
				shadow.ends.add(end);
			}
			// A stream with no frames, or any decode exception, gives null.
			return shadow.frames.isEmpty() ? null : movie;
		} catch (Exception e) {
			return null;
		}
	}

	@Implementation
	protected int width() {
		return frames.get(0).getWidth();
	}

	@Implementation
	protected int height() {
		return frames.get(0).getHeight();
	}

	@Implementation
	protected int duration() {
		return ends.get(ends.size() - 1);
	}

	@Implementation
	protected boolean setTime(int relativeMilliseconds) {
		time = relativeMilliseconds;
		return true;
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y, Paint paint) {
		int i = 0;
		// With ends {50, 60, 160}, time 55 picks frame 1, and any time past 160 stays on the last
		// frame.
		while (i < ends.size() - 1 && time >= ends.get(i)) {
			i++;
		}
		canvas.drawBitmap(frames.get(i), x, y, paint);
	}

	@Implementation
	protected void draw(Canvas canvas, float x, float y) {
		draw(canvas, x, y, null);
	}
}
