/*
 * Creates an activity that only passes creation, including the persistable state bundle, to the
 * platform.
 */
package la.yuyu;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;

public class AlbumActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }
}
