// Stand-in for the Google Play services task library's success listener.
package v2;

public interface e_2 {

    /** Receives the task's result. */
    void a(Object result);
}
