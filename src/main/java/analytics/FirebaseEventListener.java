/*
 * Callback contract that receives a named event and its Bundle of parameters.
 */
package analytics;

import android.os.Bundle;

public interface FirebaseEventListener {
    void onEvent(String name, Bundle params);
}
