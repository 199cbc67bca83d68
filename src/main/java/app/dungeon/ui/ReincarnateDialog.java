package app.dungeon.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.eldigain.zaldatra.R;

/**
 * Name prompt for reincarnation. It is prefilled from the "first" and "last" argument entries, and
 * Ok hands the edited names to nameListener.
 */
public class ReincarnateDialog extends BaseDialogFragment {
   public TextView lastNameView;
   public TextView firstNameView;
   public NameListener nameListener;

   @Override
   public Dialog g(Bundle savedInstanceState) {
      Bundle bund = this.h;
      // Bundle.getString returns null for a missing key.
      String firstName = bund.getString("first");
      String lastName = bund.getString("last");
      a.j.a.f myA = this.e();
      AlertDialog.Builder bp = new AlertDialog.Builder(myA);
      View v = LayoutInflater.from(myA).inflate(R.layout.nameeditdlg, null);
      bp.setView(v);
      bp.setTitle("Reincarnate");
      this.firstNameView = (TextView)v.findViewById(R.id.EdtTxt_firstName);
      this.firstNameView.setText(firstName);
      this.lastNameView = (TextView)v.findViewById(R.id.EdtTxt_lastName);
      this.lastNameView.setText(lastName);
      // There is no negative button. Ok is the only button that reports the names.
      bp.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // With no listener set, Ok just closes the dialog and the typed names are lost.
            if(ReincarnateDialog.this.nameListener != null) {
               ReincarnateDialog.this.nameListener.onNameEntered(ReincarnateDialog.this.firstNameView.getText().toString(), ReincarnateDialog.this.lastNameView.getText().toString());
            }

         }
      });
      AlertDialog alertDlg = bp.create();
      this.b0 = false;
      if(this.e0 != null) {
         this.e0.setCancelable(false);
      }

      return alertDlg;
   }

   public interface NameListener {
      void onNameEntered(String firstName, String lastName);
   }
}
