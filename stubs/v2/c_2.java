// Stand-in for the Google Play services task library's completion listener.
package v2;

import com.google.android.gms.tasks.Task;

public interface c_2 {

    void onComplete(Task task);
}
