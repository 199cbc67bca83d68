/*
 * Asks for a new first and last name, pre-filled from the "first" and "last" argument strings, and
 * hands the edited text to nameListener when Ok is pressed. The caller must set arguments before
 * showing, and should assign nameListener, or the Ok press does nothing beyond closing the dialog.
 */
package app.dungeon.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldigain.zaldatra.R;

public class ReincarnateDialog extends BaseDialogFragment {
   public TextView lastNameView;
   public TextView firstNameView;
   public NameListener nameListener;

   @Override
   public Dialog onCreateDialog(Bundle savedInstanceState) {
      Bundle bund = getArguments();
      String firstName = bund.getString("first");
      String lastName = bund.getString("last");
      Activity activity = getActivity();
      AlertDialog.Builder bp = new AlertDialog.Builder(activity);
      View v = LayoutInflater.from(activity).inflate(R.layout.nameeditdlg, null);
      bp.setView(v);
      bp.setTitle("Reincarnate");
      this.firstNameView = (TextView)v.findViewById(R.id.EdtTxt_firstName);
      this.firstNameView.setText(firstName);
      this.lastNameView = (TextView)v.findViewById(R.id.EdtTxt_lastName);
      this.lastNameView.setText(lastName);
      bp.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Text is read at click time, so the listener receives whatever edits the user made in
            // the two fields.
            if(ReincarnateDialog.this.nameListener != null) {
               ReincarnateDialog.this.nameListener.onNameEntered(ReincarnateDialog.this.firstNameView.getText().toString(), ReincarnateDialog.this.lastNameView.getText().toString());
            }

         }
      });
      AlertDialog alertDlg = bp.create();
      // With only a positive button and cancelling disabled, Ok is the only way to leave the
      // dialog; back presses and outside touches do not close it.
      setCancelable(false);

      return alertDlg;
   }

   public interface NameListener {
      void onNameEntered(String firstName, String lastName);
   }
}
