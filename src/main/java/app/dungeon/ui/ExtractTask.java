/*
 * Unpacks the zipped game data held as a raw resource into the app's file store on a background
 * thread and reports progress to the dialog of the FileCheckTask held in target. Directories are
 * created, and files that already exist are skipped but still counted as progress. On success it
 * writes a marker file and sets install flags in preferences. onPostExecute then closes the dialog
 * and either switches scene or shows errorMessage. target must be a FileCheckTask whose
 * progressDialog exists while the task runs.
 */
package app.dungeon.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;

import app.storage.FileStore;
import app.storage.FileStoreFactory;
import app.dungeon.storage.Log2;
import app.util.TextUtil;
import com.eldigain.zaldatra.R;
import com.example.zaldatra.MainActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ExtractTask extends AsyncTask {

	public String errorMessage = "";
	public int progress;
	public ProgressTarget target;

	public interface ProgressTarget {
	}

	@Override
	public Object doInBackground(Object[] params) {
		byte[] buf = new byte[8000];
		Resources res = MainActivity.instance.getResources();
		ZipInputStream in = new ZipInputStream(new BufferedInputStream(res.openRawResource(R.raw.dm)));
		Context ctx = MainActivity.instance.getApplicationContext();
		SharedPreferences pref = ctx.getSharedPreferences("zaldaTra", Context.MODE_PRIVATE);
		boolean mediaValid = pref.getBoolean("MEDIA_CHECK", false);
		ObjectOutputStream out = null;
		FileStore store;
		ZipEntry e;
		String lastPath = "";
		Log2.log("");
		try {
			// The resource is opened a second time only to read its size, which becomes the
			// progress maximum in KiB; for example, 5,242,880 bytes gives a maximum of 5120.
			InputStream sizeIn = res.openRawResource(R.raw.dm);
			int zipSize = sizeIn.available();
			sizeIn.close();
			((FileCheckTask)target).progressDialog.setMax(zipSize/1024);
			progress = 0;
			Log2.log("");
			store = FileStoreFactory.createStore();

			e = null;
			while ((e = in.getNextEntry()) != null) {
				if (e.isDirectory()) {
					String n = e.getName();
					// A ".nomedia" file is written into each newly made directory except the
					// Dungeons directory itself.
					boolean made = store.makeDir(n);
					String compare = "dungeonMaster/Dungeons/";
					if (made && !n.equals(compare)) {
						String file_ = n + ".nomedia";
						ObjectOutputStream o = new ObjectOutputStream(store.openOutput(file_));
						o.close();
					}
				} else {
					FileOutputStream fos;
					lastPath = e.getName();
					store.makeDir((new File(lastPath)).getParent());
					Log2.log(e.getName());

					String n = e.getName();
					String resolved = store.resolvePath(n);
					File check = new File(resolved);
					// Existing files are left untouched, so only missing files are written.
					if (!check.exists()) {
						fos = store.openOutput(e.getName());

						BufferedOutputStream os = new BufferedOutputStream(fos);
						int n_;
						while ((n_ = in.read(buf)) > 0) {

							if (n_ != buf.length) {
								buf[n_] = 0;
							}
							// progress counts uncompressed bytes; onProgressUpdate divides it by
							// 1024 to match the maximum set above.
							progress += n_;
							os.write(buf, 0, n_);
						}
						publishProgress(new Integer[0]);
						os.close();
						fos.close();
					}
					else {
						progress += e.getSize();
						publishProgress(new Integer[0]);
					}

				}

			}
			in.close();
			out = new ObjectOutputStream(store.openOutput("/dungeonMaster/.nomedia"));
			out.close();
			// The flags are committed only after every entry has been handled; an IOException
			// returns before this point and leaves them unset.
			SharedPreferences.Editor editor = pref.edit();
			editor.putBoolean("ISINSTALL",true);
			editor.putBoolean("MEDIA_CHECK", true);
			editor.commit();
		} catch (IOException e1) {
			// lastPath holds the last file entry reached, so the message shows the path where
			// writing stopped.
			errorMessage = TextUtil.concat("Writing Error:",lastPath);
			try { in.close(); } catch (IOException e2) {}
			return 0;
		}

		return 1;
	}

	@Override
	public void onPostExecute(Object result) {
		FileCheckTask owner = (FileCheckTask)target;
		owner.progressDialog.dismiss();
		owner.progressDialog = null;
		// Success is judged by errorMessage being empty, not by the value doInBackground returned.
		if (errorMessage.length() == 0) {
			MainActivity.instance.setScene(2);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
			builder.setTitle("File Check Error");
			builder.setMessage(errorMessage);
			builder.setPositiveButton("Ok", new ExitClickListener(owner));
			builder.show();
		}
	}

	@Override
	public void onProgressUpdate(Object[] progress_) {
		FileCheckTask owner = (FileCheckTask)target;
		owner.progressDialog.setProgress(progress/1024);
	}

}
