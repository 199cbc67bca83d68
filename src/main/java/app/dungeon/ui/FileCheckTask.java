/*
 * Scene that shows a horizontal, non-cancelable "File Check" progress dialog on the main activity
 * and starts an ExtractTask, which reports back through this object as its progress target.
 */
package app.dungeon.ui;

import android.app.ProgressDialog;

import com.example.zaldatra.MainActivity;

public class FileCheckTask extends Scene implements ExtractTask.ProgressTarget
{
	public ProgressDialog progressDialog = null;

	public FileCheckTask()
	{
		progressDialog = new ProgressDialog(MainActivity.instance);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.incrementProgressBy(0);
		progressDialog.setProgress(0);
		progressDialog.setMessage("File Check....");
		progressDialog.setCancelable(false);
		progressDialog.show();

		ExtractTask task = new ExtractTask();
		// The target is set before execute so it is already in place when the background work
		// starts.
		task.target = this;
		task.execute(new String[0]);
	}

	@Override
	public
	boolean update()
	{
		return false;
	}
}
