package app.dungeon.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.example.zaldatra.MainActivity;

import app.dungeon.game.DungeonState;
import app.storage.FileStore;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;
import zaldaTra.param.DungeonData;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;

/**
 * Loads the dungeon map from Dungeons/ in the background, then switches to the game scene.
 */
public class DungeonLoadTask extends AsyncTask
{
    public Context context;

    public ProgressDialog progressDialog;

    public DungeonLoadTask(Context context)
    {
        this.context = context;
    }

    @Override
    public void onPreExecute()
    {
        // Runs on the UI thread before the background work. The dialog cannot be cancelled.
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("New Dungeon Loading...");
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public Object doInBackground(Object[] strings) {

        Log2.lines.clear ();
        Log2.current = "";

        InputStream	ins = null;
        String error = null;

        String saveFilePathName = "Dungeons/" + DungeonState.saveFileName;

        // The current dungeon is released before reading, so a failed read leaves no old dungeon
        // behind.
        DungeonState.releaseDungeon ();
        FileStore fs = FileStoreFactory.createStore ();
        // Keeps only the file-name part of the path as the new saveFileName.
        DungeonState.saveFileName = fs.getFile (saveFilePathName).getName ();

        try
        {
            ins = fs.openInput (saveFilePathName);
            // openInput gives null for a file that is gone; that is an open error too.
            if (ins == null) throw new FileNotFoundException (saveFilePathName);
            ObjectInputStream ois = new ObjectInputStream (ins);

            Log2.log ("load dungeon map");

            // load the dungeon map
            DungeonData.loadDungeon (ois);
            ois.close ();
        }
        catch	(IOException e)
        {
            e.printStackTrace ();
            error = "Dungeon Data Open Error: " + saveFilePathName;
        }
        catch	(ClassNotFoundException e)
        {
            e.printStackTrace ();
            error = "Dungeon Data Open Error: " + saveFilePathName;
        }
        finally
        {
            try { if (ins != null) ins.close (); } catch (IOException e) {}
        }

        // Runs only when the map was read; a failed read leaves no dungeon to rebuild.
        if (error == null)
            DungeonState.rebuildDungeon ();
        progressDialog.dismiss();
        return error;

    }

    @Override
    public void onPostExecute(Object result_)
    {
        // scene 3: game; a failed read stays on the title and says why
        if (result_ == null)
            ((MainActivity) context).setScene (3);
        else
            new AlertDialog.Builder (MainActivity.instance)
                    .setTitle ("Dungeon Load")
                    .setMessage ((String) result_)
                    .show ();
    }
}
