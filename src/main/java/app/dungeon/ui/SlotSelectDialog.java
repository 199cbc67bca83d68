package app.dungeon.ui;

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
import com.google.android.gms.ads.AdView;

/**
 * Picks a save slot 1..3 and a dungeon from the "list" argument; "select_list" preselects a
 * dungeon and "mode" is passed back unchanged.
 */
public class SlotSelectDialog extends BaseDialogFragment  {
	
	public interface SlotSelectListener {
		void onSlotPicked(int Mode, String dungeon, int slot);

		void onSlotCancelled();
	}
	
	public int confirmed;
	public AdView adView;
	public RadioGroup slotGroup;
	public SlotSelectListener listener;
	public Spinner dungeonSpinner;
	public int mode = 0;

	@Override
	public Dialog g(Bundle savedInstanceState) {

		String[] list = this.h.getStringArray("list");
		String selectName = this.h.getString("select_list");
		mode = this.h.getInt("mode", 0);

		a.j.a.f ft = this.e();

		LayoutInflater inflater = LayoutInflater.from(ft);
		AlertDialog.Builder builder = new AlertDialog.Builder(ft);

		builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, final int arg1) {
				int slotIdx = 0;
				String dungeonSeed = "";
				// With no checked slot, slotIdx stays 0 and dungeonSeed empty; the dungeon is read
				// only once a slot matches.
				for (int i = 0; i < slotIds.length; i++) {
					if (slotGroup.getCheckedRadioButtonId() == slotIds[i]) {
						slotIdx = i + 1;
						dungeonSeed = list[(int) dungeonSpinner.getSelectedItemId()];
						break;
					}
				}
				// confirmed marks that OK, not Cancel, closed the dialog.
				confirmed = 1;
				arg0.cancel();
				listener.onSlotPicked(mode, dungeonSeed, slotIdx);
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				listener.onSlotCancelled();
				arg0.cancel();
			}
		});

		View v = inflater.inflate(R.layout.slotselect, null);
		builder.setView(v);

		adView = (AdView) v.findViewById(R.id.adView);
		b.b.b.a.a.d adRequest = new b.b.b.a.a.d.a_2().a();
		adView.a(adRequest);

		slotGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
		// saveSlot is used as a 1-based slot number and must be 1..3 to index slotIds.
		slotGroup.check(slotIds[DungeonState.saveSlot - 1]);

		dungeonSpinner = (Spinner) v.findViewById(R.id.spn_dungeon);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(ft, R.layout.spinner_dropdown, this.h.getStringArray("list"));
		adapter.setDropDownViewResource(R.layout.spinner_item);
		dungeonSpinner.setAdapter(adapter);
		
		builder.setTitle(this.h.getString("title"));

		if( selectName != null ) {
			for (int i = 0; i < list.length; i++) {
				// Substring match; when several entries match, the last one stays selected.
				if (list[i].contains(selectName)) {
					dungeonSpinner.setSelection(i);
				}
			}
		}
		
		// The listener is set only when the host implements SlotSelectListener.
		if (ft instanceof SlotSelectListener) {

			listener = (SlotSelectListener) ft;
		}

		return builder.create();
	}

	/**
	 * Array order gives slot numbers 1..3.
	 */
	public static final int[] slotIds = {R.id.rdo_slot1, R.id.rdo_slot2, R.id.rdo_slot3 };

}
