/*
 * Binds a list of Collection objects to row views for an AdapterView, reusing rows through a
 * tagged ViewHolder. Each row shows the cover image from the collection's painting, the title, the
 * creator's nick and the painting count followed by "P". The constructor's Tag chooses between two
 * row layouts.
 */
package la.yuyu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import la.yuyu.common.ImageUtil;
import la.yuyu.model.Collection;

public class CollectionAdapter extends BaseAdapter {

	private Context mContext;
	private List<Collection> mDataList;
	/**
	 * An empty Tag, the default from the two-argument constructor, selects collection_item; any
	 * other value selects collection_item_sec.
	 */
	private  String Tag = "";

	public CollectionAdapter(Context context, List<Collection> list) {
		this.mContext = context;
		this.mDataList = list;
	}
	public CollectionAdapter(Context context, List<Collection> list,String Tag) {
		this.mContext = context;
		this.mDataList = list;
		this.Tag = Tag;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder = null;
		if (convertView == null) {
			// The layout is chosen only at inflation. Tag is fixed for the adapter's lifetime, so
			// recycled rows always match.
			if("".equals(Tag)) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_item, null);
			}else{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.collection_item_sec, null);
			}
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.collection_item_img);
			holder.textview = (TextView) convertView
					.findViewById(R.id.collection_item_text);
			holder.creatortext = (TextView) convertView
					.findViewById(R.id.collection_item_creator);
			holder.pxtext = (TextView) convertView
					.findViewById(R.id.collection_item_px);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try{
			// A row without a painting shows the default album image.
			if(mDataList.get(position).getPainting() != null){
				ImageUtil.display(mContext, holder.imageView, mDataList.get(position)
						.getPainting().getImageUrl(), R.drawable.offical_album_default,3,0);
			}else{
				ImageUtil.display(mContext, holder.imageView, null, R.drawable.offical_album_default,3,0);
			}
			holder.textview.setText(mDataList.get(position).getTitle());
			// Any exception while binding, such as a null creator, is caught and printed. Fields
			// set before the failure show the new row's values, while later ones keep what the
			// reused view last held.
			holder.creatortext.setText(mDataList.get(position).getCreator().getNick());
			// For example, a paintingNum of 12 is shown as "12P".
			holder.pxtext.setText(mDataList.get(position).getPaintingNum()+"P");
		}catch (Exception e){
			e.printStackTrace();
		}


		return convertView;
	}
	
	
	class ViewHolder {
		ImageView imageView;
		TextView textview;
		TextView creatortext;
		TextView pxtext;
	}

}
