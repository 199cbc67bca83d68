package app.dungeon.ui;

import android.app.Dialog;

import java.lang.reflect.Modifier;

public class BaseDialogFragment extends a.j.a.c_2 {
	
	 // Adds this dialog through its own transaction; nothing happens while
	 // a dialog with the same tag is still showing.
	 public void a(a.j.a.j manager, String tag) {
			a.j.a.e dlg = manager.a(tag);
			if (dlg != null && dlg instanceof a.j.a.c_2) {
				Dialog shown = ((a.j.a.c_2)dlg).e0;
				if (shown != null && shown.isShowing()) {
					return;
				}
			}
			
		    this.g0 = false;
		    this.h0 = true;
		    a.j.a.k km = (a.j.a.k) manager;
		    
		    a.j.a.a_2 oldba = new a.j.a.a_2(km);
		    
		    Class bw = this.getClass();
		    int modifiers = bw.getModifiers();
		    // Anonymous, non-public or non-static nested classes are rejected, since the fragment
		    // must be recreatable from instance state.
		    if (bw.isAnonymousClass() || !Modifier.isPublic(modifiers)
		            || (bw.isMemberClass() && !Modifier.isStatic(modifiers))) {
		        throw new IllegalStateException(
		                "Fragment " + bw.getCanonicalName()
		                + " must be a public static class to be "
		                + " properly recreated from"
		                + " instance state.");
		    }
		    
	        s_3 = oldba.a_5;
	        // Once set, a fragment's tag cannot change; a null tag keeps the current one.
	        if (tag != null) {
	            if (this.A != null && !tag.equals(this.A)) {
	                throw new IllegalStateException("Can't change tag of fragment "
	                        + this + ": was " + this.A + " now " + tag);
	            }
	            this.A = tag;
	        }
	        
            oldba.a(new a.j.a.a_2.a_3(1, this));
	        oldba.a(false);
	}
}
