/*
 * Asks the player for a save slot and a dungeon, using the arguments "list", "select_list", "mode"
 * and "title". OK reports the mode, the dungeon name and the 1-based slot to the listener; Cancel
 * reports cancellation. The listener is the hosting activity only when it implements
 * SlotSelectListener; otherwise it stays null.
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
import android.widget.RadioGroup;
import android.widget.Spinner;

import app.dungeon.game.DungeonState;
import com.eldigain.zaldatra.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SlotSelectDialog extends BaseDialogFragment  {
	
	public interface SlotSelectListener {
		void onSlotPicked(int Mode, String dungeon, int slot);

		void onSlotCancelled();
	}
	
	/**
	 * Set to 1 only by the OK button.
	 */
	public int confirmed;
	public AdView adView;
	public RadioGroup slotGroup;
	public SlotSelectListener listener;
	public Spinner dungeonSpinner;
	public int mode = 0;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		String[] list = getArguments().getStringArray("list");
		String selectName = getArguments().getString("select_list");
		mode = getArguments().getInt("mode", 0);

		Activity activity = getActivity();

		LayoutInflater inflater = LayoutInflater.from(activity);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				int slotIdx = 0;
				String dungeonName = "";
				// With no checked slot, slotIdx stays 0 and dungeonName empty; the dungeon is read
				// only once a slot matches.
				for (int i = 0; i < slotIds.length; i++) {
					if (slotGroup.getCheckedRadioButtonId() == slotIds[i]) {
						slotIdx = i + 1;
						// ArrayAdapter item ids equal positions, so the selected id indexes list
						// directly.
						dungeonName = list[(int) dungeonSpinner.getSelectedItemId()];
						break;
					}
				}
				confirmed = 1;
				dialog.cancel();
				// The listener is called after the dialog has been cancelled.
				listener.onSlotPicked(mode, dungeonName, slotIdx);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onSlotCancelled();
				dialog.cancel();
			}
		});

		View v = inflater.inflate(R.layout.slotselect, null);
		builder.setView(v);

		adView = (AdView) v.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		slotGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		// saveSlot is used as a 1-based slot number and must be 1..3 to index slotIds.
		slotGroup.check(slotIds[DungeonState.saveSlot - 1]);

		dungeonSpinner = (Spinner) v.findViewById(R.id.spn_dungeon);
		// The adapter reads the same "list" argument, so spinner positions line up with list.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.spinner_dropdown, getArguments().getStringArray("list"));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		dungeonSpinner.setAdapter(adapter);
		
		builder.setTitle(getArguments().getString("title"));

		// Matching is by substring, and if several entries contain the name, the last match stays
		// selected.
		if( selectName != null ) {
			for (int i = 0; i < list.length; i++) {
				if (list[i].contains(selectName)) {
					dungeonSpinner.setSelection(i);
				}
			}
		}
		
		if (activity instanceof SlotSelectListener) {

			listener = (SlotSelectListener) activity;
		}

		return builder.create();
	}

	/**
	 * Radio ids in slot order; index plus one is the slot number passed to the listener.
	 */
	public static final int[] slotIds = {R.id.rdo_slot1, R.id.rdo_slot2, R.id.rdo_slot3 };

}
