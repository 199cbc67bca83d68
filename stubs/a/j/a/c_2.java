// Stand-in for the support library's DialogFragment, handing on to android.app.DialogFragment.
package a.j.a;

import android.app.Dialog;
import android.os.Bundle;

public class c_2 extends android.app.DialogFragment implements e {

	/** The dialog on show; null until onCreateDialog returns. */
	public Dialog e0;
	/** Cancelable flag; false makes the dialog non-cancelable. */
	public boolean b0 = true;
	public boolean g0;
	public boolean h0;
	/** The tag the dialog is shown under. */
	public String A;
	public j s_3;
	/** The arguments. */
	public Bundle h;

	public f e() {
		return (f) getActivity();
	}

	public void f(Bundle args) {
		setArguments(args);
		h = args;
	}

	/** onCreateDialog of the support library; the dialogs override it. */
	public Dialog g(Bundle savedInstanceState) {
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		h = getArguments();
		Dialog d = g(savedInstanceState);
		if (!b0) {
			setCancelable(false);
		}
		e0 = d;
		return d;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		e0 = null;
	}
}
