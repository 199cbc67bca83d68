// Stand-in for the ad library's initialization listener; it is never called.
package b.b.b.a.a.q;

public interface c_2 {
}
