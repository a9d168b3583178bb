/*
 * Binds a list of Collection objects into attent_paint_item rows showing an album image, the album
 * title, and the creator's nick and head image, reusing inflated rows through a ViewHolder in each
 * row's tag. The album image and the whole row report taps with the tag attent_layout, and the
 * creator image reports with attent_img. Each listener carries the row index, the whole list as
 * JSON and the adapter's listener.
 */
package la.yuyu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.common.ImageUtil;
import la.yuyu.model.Collection;

public class AttentPaintAdapter extends BaseAdapter {
	/**
	 * A shared field rather than a local variable: each getView overwrites it, so it refers only
	 * to the row bound last.
	 */
	private ViewHolder holder;
	private Context mContext;
	private List<Collection> mDataList;
    private OnItemClickListener mListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

	public AttentPaintAdapter(Context context,List<Collection> list) {
		mContext=context;
		mDataList=list;
	}



	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public Object getItem(int i) {
        return i;
	}

	@Override
	public long getItemId(int i) {
        return i;
	}

    @Override
    public View getView(final int i, View convertView, ViewGroup viewGroup) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.attent_paint_item, null);

            holder = new ViewHolder();
            holder.albumImg=(ImageView) convertView.findViewById(R.id.album_image);
            holder.albumName=(TextView) convertView.findViewById(R.id.album_name);
            holder.usrName=(TextView) convertView.findViewById(R.id.usr_name);
            holder.usrImg=(ImageView) convertView.findViewById(R.id.usr_img);
            convertView.setTag(holder);
        } else {

            holder=(ViewHolder) convertView.getTag();

        }

        // The image URL comes from the collection's painting, but the view type passed with it
        // comes from the collection itself. A null painting or creator throws here.
        ImageUtil.display(mContext  , holder.albumImg ,mDataList.get(i).getPainting().getImageUrl(),  R.drawable.attent_default, 3, mDataList.get(i).getImageViewType());
        holder.albumName.setText(mDataList.get(i).getTitle());
        holder.usrName.setText(mDataList.get(i).getCreator().getNick());
        ImageUtil.HeadImagedisplay(mContext, holder.usrImg, mDataList.get(i).getCreator().getHeadImage(), 0);

        holder.albumImg.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_layout"));
        convertView.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList, true), mListener, "attent_layout"));
        holder.usrImg.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_img"));

        return convertView;
    }

    class ViewHolder {
        public ImageView albumImg;
        public TextView albumName;
        public TextView usrName;
        public ImageView usrImg;
    }
}
