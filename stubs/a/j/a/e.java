// Stand-in for the support library's Fragment type: a marker that the dialogs' base implements.
package a.j.a;

public interface e {
}
