/*
 * Dialog button handler that cancels its dialog and then ends the main activity; the task passed
 * to the constructor is not kept.
 */
package app.dungeon.ui;

import android.content.DialogInterface;

import com.example.zaldatra.MainActivity;

public class ExitClickListener implements android.content.DialogInterface.OnClickListener
{
	public ExitClickListener(FileCheckTask task)
	{
	}

	@Override
	public void onClick(DialogInterface dialog,int which)
	{
		dialog.cancel();
		MainActivity.instance.finish();
	}
}
