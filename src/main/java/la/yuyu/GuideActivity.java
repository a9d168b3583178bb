package la.yuyu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * First-run guide. Its button records the first run as done and returns RESULT_OK.
 */
public class GuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.guide);
        findViewById(R.id.guide_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainApplication) getApplication()).saveFirstRun();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
