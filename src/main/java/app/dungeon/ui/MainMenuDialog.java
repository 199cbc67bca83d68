/*
 * Shows a four-entry menu whose choice either opens another dialog (save slot picker, load,
 * settings) or, for Score, sets DungeonState.screenState to 9; the menu cancels itself after any
 * pick. Follow-up dialogs are shown on MainActivity.instance's fragment manager, so that static
 * must be set before a choice is made.
 */
package app.dungeon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.dungeon.game.DungeonState;
import com.example.zaldatra.MainActivity;

public class MainMenuDialog extends BaseDialogFragment {
   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Order matters: the click handler switches on the position in this array, so reordering
      // entries requires reordering the cases.
      final String[] items = new String[]{"Save", "Load", "Score", "Setting"};
      return (new AlertDialog.Builder(getActivity())).setTitle("").setItems(items, new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            switch(which) {
            case 0:
               Activity myActivity = MainActivity.instance;
               // The save picker is offered exactly one slot, the current save file name, with
               // mode 0 in its arguments.
               String[] strings = new String[]{DungeonState.saveFileName};
               Bundle bund = new Bundle();
               bund.putInt("mode", 0);
               bund.putString("title", "Save Select");
               bund.putStringArray("list", strings);
               SlotSelectDialog dlg = new SlotSelectDialog();
               dlg.setArguments(bund);
               dlg.showUnlessShowing(myActivity.getFragmentManager(), "Saveing");
               break;
            case 1:
               MainActivity.instance.showLoadDialog();
               break;
            case 2:
               DungeonState.screenState = 9;
               break;
            case 3:
               Activity activity_ = MainActivity.instance;
               (new SettingsDialog()).showUnlessShowing(activity_.getFragmentManager(), "Setting");
            }

            dialog.cancel();
         }
      }).create();
   }
}
