/*
 * Activity that only runs the default creation and sets no layout.
 */
package la.yuyu;

import android.app.Activity;
import android.os.Bundle;

public class PaintActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
