package app.dungeon.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;

public class BaseDialogFragment extends DialogFragment {
	
	 // Shows this dialog; nothing happens while a dialog with the same tag is still showing.
	 public void showUnlessShowing(FragmentManager manager, String tag) {
			Fragment dlg = manager.findFragmentByTag(tag);
			if (dlg != null && dlg instanceof DialogFragment) {
				Dialog shown = ((DialogFragment)dlg).getDialog();
				if (shown != null && shown.isShowing()) {
					return;
				}
			}
			
			show(manager, tag);
	}
}
