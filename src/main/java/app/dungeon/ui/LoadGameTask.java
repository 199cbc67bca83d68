/*
 * Background task that shows a spinner naming the slot, clears the log, releases the current
 * dungeon, loads the slot's save file, and then switches the activity to scene 3 on the UI thread.
 */
package app.dungeon.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.zaldatra.MainActivity;

import app.dungeon.game.DungeonState;
import app.dungeon.storage.Log2;

/**
 * Restores a saved game from saves/, where ".dat" becomes "." plus saveSlot. Example: castle.dat
 * with saveSlot 2 reads saves/castle.2.
 */
public class LoadGameTask extends AsyncTask
{
    public Context context;

    public ProgressDialog progressDialog;

    public LoadGameTask(Context context)
    {
        this.context = context;
    }

    public Long loadGame()
    {
        // The game view's lock is held for the whole release and reload, with isWaiting true for
        // that span, so any code synchronizing on the same object waits for the new state.
        synchronized (DungeonState.gameView)
        {
            Log2.lines.clear ();
            Log2.current = "";
            DungeonState.isWaiting = true;
            DungeonState.releaseDungeon();
            DungeonState.loadSaveFile ("saves/" + DungeonState.saveFileName.replace(".dat", "."+DungeonState.saveSlot));
            DungeonState.isWaiting = false;
            // The dialog is closed here, before onPostExecute switches scenes.
            progressDialog.dismiss();
            return null;
        }
    }

    @Override
    public Object doInBackground(Object[] strings)
    {
        loadGame ();
        return null;
    }

    @Override
    public void onPreExecute()
    {
        progressDialog = new ProgressDialog(MainActivity.instance);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Slot " + DungeonState.saveSlot + " Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onPostExecute(Object result_)
    {
        // scene 3: game
        ((MainActivity) context).setScene (3);
    }
}
