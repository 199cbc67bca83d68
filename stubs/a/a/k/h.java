// Stand-in for the support library's AppCompatActivity: MainActivity's supertype, with nothing of its own.
package a.a.k;

public class h extends a.j.a.f {
}
