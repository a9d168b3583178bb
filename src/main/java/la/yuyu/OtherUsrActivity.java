/*
 * Builds a MineView for the user id passed in the intent and makes it the whole content. For the
 * life of the activity, it forwards each EventBus event with the matching tag to that view.
 */
package la.yuyu;

import android.app.Activity;
import android.os.Bundle;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import la.yuyu.eventbus.Event;
import la.yuyu.view.MineView;

/**
 * Another user's page, for the String extra "uid".
 */
public class OtherUsrActivity extends Activity {
    private MineView mineView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mineView = new MineView(this, getIntent().getStringExtra("uid"));
        setContentView(mineView);
        // Registered only after mineView exists, so no event reaches onEvent before the view does;
        // onDestroy unregisters to stop delivery to a finished activity.
        EventBus.getDefault().register(this);
    }

    /**
     * Tag "OtherUsrActivity" (Event.OTHERUSER_TAG, which is not a constant).
     */
    @Subscriber(tag = "OtherUsrActivity")
    public void onEvent(Event ev) {
        mineView.updateDataList(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
