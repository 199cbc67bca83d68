/*
 * Draws a six-button movement pad and turns a press-and-release on one button, by touch or numeric
 * keypad, into a queued move index in DungeonState.moveQueue. Press handlers record the selected
 * button and start a short highlight, release handlers enqueue only when released on that same
 * button, and update counts the highlight down and then clears the selection. BUTTON_BOUNDS,
 * ICON_PATHS and KEY_CODES are parallel arrays, so index i means the same button in all three.
 */
package app.dungeon.ui;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.KeyEvent;

import app.util.TextUtil;
import app.dungeon.game.DungeonState;
import app.dungeon.graphics.BitmapLoader;

import java.io.File;

public class MovementPad extends Scene {
   public Bitmap background;
   /**
    * Two rows of three 57x48 cells in unscaled pad coordinates: the top row holds indices 0-2 and
    * the bottom row 3-5.
    */
   public static final Rect[] BUTTON_BOUNDS = new Rect[]{new Rect(0, 0, 57, 48), new Rect(57, 0, 114, 48), new Rect(114, 0, 171, 48), new Rect(0, 48, 57, 96), new Rect(57, 48, 114, 96), new Rect(114, 48, 171, 96)};
   public static String[] ICON_PATHS = new String[]{TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "turnleft.gif"), TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "forward.gif"), TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "turnright.gif"), TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "left.gif"), TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "back.gif"), TextUtil.concat(TextUtil.newBuilder("Interface"), File.separator, "right.gif")};
   public int selectedIndex = -1;
   // frames the pressed button stays highlighted after release
   public int holdFrames = 0;
   public Bitmap[] icons;
   /**
    * Numpad 7-8-9 over 4-5-6 mirrors the on-screen grid, so each key maps to the button in the
    * same position.
    */
   public final int[] KEY_CODES = new int[]{KeyEvent.KEYCODE_NUMPAD_7, KeyEvent.KEYCODE_NUMPAD_8, KeyEvent.KEYCODE_NUMPAD_9, KeyEvent.KEYCODE_NUMPAD_4, KeyEvent.KEYCODE_NUMPAD_5, KeyEvent.KEYCODE_NUMPAD_6};

   public MovementPad() {
      this.setSize(173, 96);
      this.background = TextUtil.loadBitmap(new StringBuilder().append("Interface"), File.separator, "movement.gif", 1, false);
      this.icons = new Bitmap[ICON_PATHS.length];

      for(int i = 0; i < ICON_PATHS.length; ++i) {
         this.icons[i] = BitmapLoader.load(ICON_PATHS[i], 1, false);
      }

      this.dirty = true;
   }

   @Override
   public void release() {
      super.release();
      // Bitmaps are recycled here and icons is nulled, so the pad must not be built again after
      // release.
      this.background.recycle();
      Bitmap[] iconArray = this.icons;
      int count = iconArray.length;

      for(int i = 0; i < count; ++i) {
         Bitmap b = iconArray[i];
         b.recycle();
      }

      this.icons = null;
   }

   @Override
   public void onBuild(DrawList surface) {
      surface.addBitmap(this.background, 0, 0, null);
      if(this.selectedIndex != -1) {
         int left = BUTTON_BOUNDS[this.selectedIndex].left;
         int top = BUTTON_BOUNDS[this.selectedIndex].top;
         // Only the pressed button's icon is overlaid on the background, at its cell's top-left
         // corner.
         surface.addBitmap(this.icons[this.selectedIndex], left, top, null);
      }

      surface.count = 1;
   }

   @Override
   public boolean update() {
      // The countdown runs only once the press has ended; true is returned for every counted
      // frame, and at zero the selection is cleared.
      if(this.holdFrames != 0 && !this.touchActive) {
         --this.holdFrames;
         if(this.holdFrames <= 0) {
            this.selectedIndex = -1;
            GameView.currentStage.setState(5);
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean onDown(float x, float y) {
      // Screen coordinates are mapped back into pad coordinates: with offsetX 100 and scale 2, x =
      // 230 gives posx 65, which falls in the middle column.
      int posx = (int)((x - this.offsetX) / this.scale);
      int posy = (int)((y - this.offsetY) / this.scale);
      int index = Scene.indexAt(BUTTON_BOUNDS, posx, posy);
      if(index != -1) {
         this.touchActive = true;
         this.selectedIndex = index;
         this.holdFrames = 3;
         this.dirty = true;
         GameView.currentStage.setState(5);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean onUp(float x, float y) {
      if(this.selectedIndex == -1) {
         return false;
      } else {
         boolean succeed = false;
         int posx = (int)((x - this.offsetX) / this.scale);
         int posy = (int)((y - this.offsetY) / this.scale);
         int index = Scene.indexAt(BUTTON_BOUNDS, posx, posy);
         // A release over a different button, or outside all buttons, queues no move and returns
         // false, but leaves the highlight to time out in update.
         if(index == this.selectedIndex) {
            // The queue is capped at four pending moves; beyond that the release is still reported
            // as handled but nothing is added.
            if(DungeonState.moveQueue.size() < 4) {
               DungeonState.moveQueue.add(Integer.valueOf(this.selectedIndex));
            }

            succeed = true;
            this.dirty = true;
            GameView.currentStage.setState(5);
         }

         this.touchActive = false;
         return succeed;
      }
   }

   @Override
   public boolean onKeyDown(int keyCode) {
      // Unmapped keys leave index at -1 and are not consumed.
      int index = -1;

      for(int i = 0; i < this.KEY_CODES.length; ++i) {
         if(this.KEY_CODES[i] == keyCode) {
            index = i;
            break;
         }
      }

      if(index != -1) {
         this.touchActive = true;
         this.selectedIndex = index;
         this.holdFrames = 3;
         this.dirty = true;
         GameView.currentStage.setState(5);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean onKeyUp(int keyCode) {
      if(this.selectedIndex == -1) {
         return false;
      } else {
         boolean succeed = false;
         int index = -1;

         for(int i = 0; i < this.KEY_CODES.length; ++i) {
            if(this.KEY_CODES[i] == keyCode) {
               index = i;
               break;
            }
         }

         if(index == this.selectedIndex) {
            if(DungeonState.moveQueue.size() < 4) {
               DungeonState.moveQueue.add(Integer.valueOf(this.selectedIndex));
            }

            succeed = true;
            this.dirty = true;
            GameView.currentStage.setState(5);
         }

         this.touchActive = false;
         return succeed;
      }
   }
}
