/*
 * Renders a score sheet from PlayData counters: a centered title, nine labels down the left with a
 * line under each, then the matching values right-aligned 20 pixels from the right edge. Play time
 * adds the stored total to the time elapsed since PlayData.startTime_, so it keeps advancing while
 * the scene is shown.
 */
package app.dungeon.ui;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.dungeon.game.DungeonState;
import zaldaTra.param.PlayData;

/**
 * Full-scene score table with labels on the left and values right-aligned on the same rows. Any
 * touch sets DungeonState.screenState to 0.
 */
public class ScoreDialog extends Scene {
   /**
    * Order must match the value rows drawn in onBuild, which are emitted in this same sequence.
    */
   public static final String[] LABELS = new String[]{"Play Time", "Walk Count", "Attack Damage", "Receive Damage", "Monster Kill", "Meal Count", "Sleep Count", "Dead Count", "Save Count"};

   public ScoreDialog(int width, int height) {
      this.bounds.set(0, 0, width, height);
   }

   @Override
   public boolean onDown(float x, float y) {
      DungeonState.screenState = 0;
      return true;
   }

   @Override
   public void onBuild(DrawList surface) {
      Paint paint = new Paint();
      paint.setStyle(Paint.Style.FILL);
      Rect rect = new Rect();
      paint.setColor(Color.BLACK);
      int rectWidth = this.getSceneWidth();
      int cx = rectWidth / 2;
      paint.setColor(Color.WHITE);
      paint.setTextSize(24.0F);
      paint.setTextAlign(Paint.Align.CENTER);
      String text = "Score";
      surface.addText(text, cx, 24, paint);
      paint.setTextSize(24.0F);
      paint.setTextAlign(Paint.Align.LEFT);
      // Rows are 35 pixels apart starting at 70, so the nine labels sit at y = 70, 105, ..., 350.
      int y = 70;
      String[] labels = LABELS;
      int count = labels.length;

      for(int i = 0; i < count; ++i) {
         String s = labels[i];
         surface.addText(s, 0, y, paint);
         surface.addFillRect(0, y + 2, this.getSceneWidth(), y + 2, paint);
         y += 35;
      }

      y = 70;
      paint.setTextSize(20.0F);
      paint.setTextAlign(Paint.Align.RIGHT);
      int rightX = this.getSceneWidth() - 20;
      long nowTime = System.currentTimeMillis();
      // Example: a total of 90,061,000 ms gives 90061 s, 1501 min, 25 h and 1 day, printed as
      // 01:01:01:01.
      long totalTime = PlayData.scr_playTime_ + (nowTime - PlayData.startTime_);
      long seconds = totalTime / 1000L;
      long minutes = seconds / 60L;
      long hours = minutes / 60L;
      long days = hours / 24L;
      text = String.format("%02d:%02d:%02d:%02d", new Object[]{days, hours % 24L, minutes % 60L, seconds % 60L});
      surface.addText(text, rightX, y, paint);
      // Each later value pre-increments y, so walk count lands on 105, the row of its label, and
      // so on down to save count at 350.
      surface.addText(String.valueOf(PlayData.scr_walkCnt_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_attackDmg_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_receiveDmg_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_killCnt_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_mealCnt_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_sleepCnt_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_deadCnt_), rightX, y += 35, paint);
      surface.addText(String.valueOf(PlayData.scr_saveCnt_), rightX, y += 35, paint);
   }

   @Override
   public boolean update() {
      // Marking dirty on every update keeps the play-time clock being rebuilt while the scene is
      // open.
      this.dirty = true;
      return false;
   }
}
