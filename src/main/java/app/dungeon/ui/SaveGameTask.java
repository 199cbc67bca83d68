/*
 * Background task that writes the current game to the slot file under saves/ and records the
 * dungeon name as the last one played. The file begins with a header string, version 2 and the
 * player settings, after which PlayData.saveGame appends the game state. isWaiting stays true
 * while this runs, and the spinner is dismissed on the UI thread afterwards.
 */
package app.dungeon.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.util.Log;

import app.util.TextUtil;
import app.dungeon.game.DungeonState;
import com.example.zaldatra.MainActivity;

import app.storage.FileStore;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;
import zaldaTra.param.MapModule;
import zaldaTra.param.PlayData;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class SaveGameTask extends AsyncTask<String, Void, Long> {
   public ProgressDialog progressDialog;
   public Context context;

   public SaveGameTask(Context cnt) {
      this.context = cnt;
   }

   @Override
   public void onPreExecute() {
      this.progressDialog = new ProgressDialog(this.context);
      this.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.progressDialog.setMessage(TextUtil.newBuilder("Slot ").append(DungeonState.saveSlot).append(" Saving....").toString());
      this.progressDialog.setCancelable(false);
      this.progressDialog.show();
   }

   @Override
   public Long doInBackground(String... params) {
      DungeonState.isWaiting = true;
      // For example, "dungeon.dat" with saveSlot 3 becomes "saves/dungeon.3". Every ".dat" in the
      // name is replaced.
      String saveFileName = DungeonState.saveFileName.replace(".dat", TextUtil.newBuilder(".").append(DungeonState.saveSlot).toString());
      String saveFileFullName = TextUtil.newBuilder("saves/").append(saveFileName).toString();
      Log2.log("save game");
      FileStore fs = FileStoreFactory.createStore();
      // This field order is the file format; a reader must take the header, the short version,
      // three ints and three booleans in this order before the play data.
      try (ObjectOutputStream oos = new ObjectOutputStream(fs.openOutput(saveFileFullName))) {
         oos.writeUTF("SaveVer");
         PlayData.saveVersion_ = 2;
         oos.writeShort(PlayData.saveVersion_);
         oos.writeInt(DungeonState.difficulty);
         oos.writeInt(DungeonState.turnDelay);
         oos.writeInt(DungeonState.soundVolume);
         oos.writeBoolean(PlayData.isBackground_);
         oos.writeBoolean(MapModule.isAutoMap_);
         oos.writeBoolean(PlayData.isThrowItemPickup_);
         PlayData.saveGame(oos);
         oos.close();
         // The media scanner is given the resolved path only after a successful write; an
         // IOException skips this.
         MediaScannerConnection.scanFile(MainActivity.instance, new String[]{fs.resolvePath(saveFileFullName)}, (String[])null, null);
      } catch (IOException e) {
         e.printStackTrace();
      }

      Log.e("debug", "save end");
      // The preference is written even when the save failed, because the IOException is only
      // printed.
      SharedPreferences pref = MainActivity.instance.getApplicationContext().getSharedPreferences("zaldaTra", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString("LAST_PLAY_DUNGEON", DungeonState.saveFileName);
      editor.commit();
      DungeonState.isWaiting = false;
      return null;
   }

   @Override
   public void onPostExecute(Long result) {
      this.progressDialog.dismiss();
   }
}
