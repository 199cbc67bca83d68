/*
 * Builds the dialog where the player picks a dungeon file before play. It inflates a layout with a
 * banner ad and a spinner, fills the spinner with the names listed under "Dungeons", and on Ok
 * hands the chosen name to the host activity through OnDungeonSelectedListener.
 */
package app.dungeon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import app.storage.FileStoreFactory;
import com.eldigain.zaldatra.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DungeonSelectDialog extends BaseDialogFragment {

	public Spinner dungeonSpinner;
	public OnDungeonSelectedListener listener;
	public String[] dungeonNames;
	public AdView adView;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Activity activity = getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.dungeon_select, null);

		builder.setView(view);
		// adMob
		this.adView = (AdView)view.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);

		dungeonNames = FileStoreFactory.listNames("Dungeons");
		
		// The listener is the host activity itself, and it is set only when the activity
		// implements the interface.
		if (activity instanceof OnDungeonSelectedListener) {
			listener = (OnDungeonSelectedListener) activity;
		}

		dungeonSpinner = (Spinner) view.findViewById(R.id.spn_dungeon);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown, dungeonNames);
		adapter.setDropDownViewResource(R.layout.spinner_item);
		dungeonSpinner.setAdapter(adapter);
		
		// Preselects the entry whose name contains the default file; if several match, the last
		// one wins, and if none match the spinner keeps its first item.
		for (int i = 0; i < dungeonNames.length; ++i) {
			if (dungeonNames[i].contains("dmorig_a.dat")) {
				dungeonSpinner.setSelection(i);
			}
		}

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				// For an ArrayAdapter the item id is the position, so it indexes dungeonNames
				// directly.
				String fileName = dungeonNames[(int) dungeonSpinner.getSelectedItemId()];
				listener.onDungeonSelected(fileName);
				dialog.cancel();
			}
		});

		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		return builder.create();
	}

	public interface OnDungeonSelectedListener {
		void onDungeonSelected(String fileName);
	}
}
