/*
 * Callback for a click on a list item, given the clicked view and its position.
 */
package la.yuyu.view;

import android.view.View;

public interface MyItemClickListener {
	public void onItemClick(View view,int postion);
}
