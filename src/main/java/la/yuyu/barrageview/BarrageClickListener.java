/*
 * Click listener whose constructor and onClick both do nothing.
 */
package la.yuyu.barrageview;

import android.view.View;

public class BarrageClickListener implements View.OnClickListener {

    public BarrageClickListener(){
    }

    @Override
    public void onClick(View v) {

    }
}
