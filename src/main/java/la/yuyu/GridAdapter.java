/*
 * Turns a list of Paintings into grid cells that each show one image, cropped from the top centre.
 * Cells are inflated once and recycled through a ViewHolder. When a column count is given, the
 * image width is narrowed to fit that many columns. An image is loaded again only when the view's
 * tag does not match the item's URL.
 */
package la.yuyu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cesards.cropimageview.CropImageView;

import java.util.List;

import la.yuyu.common.ImageUtil;
import la.yuyu.model.Paintings;

public class GridAdapter extends BaseAdapter {
    private Context mContext;
    private List<Paintings> mDataList;
    /**
     * Column count; the two-argument constructor leaves it at 0, which keeps the layout's own
     * width.
     */
    private int itemClum;


    public GridAdapter(Context context, List<Paintings> list) {
        mContext = context;
        mDataList = list;
    }

    public GridAdapter(Context context, List<Paintings> list, int clum) {
        mContext = context;
        mDataList = list;
        itemClum = clum;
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, null);
            holder = new ViewHolder();
            holder.imageView = (CropImageView) view.findViewById(R.id.item_img);
            if (itemClum > 0) {//按列数计算 item 宽度
                ViewGroup.LayoutParams para = holder.imageView.getLayoutParams();
                // The cast applies to the difference before integer division: with a grid width of
                // 1000, padding 10 and 3 columns, (1000 - 30) / 3 gives 323.
                para.width = (int) (YYMainActivity.mGridItemWidth - itemClum * mContext.getResources().getDimension(R.dimen.find_item_padding)) / itemClum;
                holder.imageView.setLayoutParams(para);
            }            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        if (!mDataList.get(i).getImageUrl().equals(holder.imageView.getTag())) {
            int type=mDataList.get(i).getImageViewType();
            ImageUtil.display(mContext, holder.imageView, mDataList.get(i).getImageUrl(),0,3,type);
            holder.imageView.setCropType(CropImageView.CropType.CENTER_TOP);
            holder.imageView.setTag(R.string.image_tag,mDataList.get(i).getImageUrl());
        }
        return view;
    }

    class ViewHolder {
        CropImageView imageView;
    }


}
