/*
 * A click handler for a list item stores the item's position, the list's JSON and a tag. On click
 * it passes all three to an OnItemClickListener. For the follow button it also swaps the
 * background first.
 */
package la.yuyu;

import android.view.View;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.model.Painter;

public class OnClickListener implements View.OnClickListener {
	private int position;
	private OnItemClickListener mOnItemClickListener;
	private String json;
	private View layoutView;
	private String mTag;
	public OnClickListener(int position, String json,
                           OnItemClickListener onItemClickListener, String tag) {
		this.position = position;
		this.json = json;
		this.mOnItemClickListener = onItemClickListener;
		this.mTag = tag;
	}
	
	public OnClickListener(int position, String json,
                           OnItemClickListener onItemClickListener, String tag,
                           View layout) {
		this.position = position;
		this.json = json;
		this.mOnItemClickListener = onItemClickListener;
		this.mTag = tag;
		this.layoutView = layout;
	}

	@Override
	public void onClick(View v) {
		// The JSON is parsed as a Painter array on every click, and position must be in range. An
		// isFollow of 0 sets cancel_attent and any other value sets add_attent; the JSON is not
		// updated.
		if (v.getId() == R.id.relate_usr_attent) {
			List<Painter> plist = JSON.parseArray(json, Painter.class);
			if (plist.get(position).getBasicData().getIsFollow() == 0) {
				v.setBackgroundResource(R.drawable.cancel_attent);
			} else {
				v.setBackgroundResource(R.drawable.add_attent);
			}
		}
		if (layoutView != null) {
		}
		mOnItemClickListener.onItemClick(position, json, mTag);
	}
}
