// Stand-in for the support library's FragmentManagerImpl.
package a.j.a;

public class k extends j {

	public k(android.app.FragmentManager fm) {
		super(fm);
	}
}
