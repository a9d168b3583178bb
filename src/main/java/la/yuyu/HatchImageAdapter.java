/*
 * Shows the paintings of a single hatch as thumbnails, picking that hatch from a shared hatch list
 * by the row index given at construction. Each bind loads one painting image through ImageUtil in
 * the small size. It also attaches a click handler carrying the row index, the whole list as JSON
 * and the hatch tag.
 */
package la.yuyu;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.model.Hatch;

/**
 * Thumbnails of one hatch's paintings (the hatch at rowPosition). A tap sends the row position,
 * the whole list as JSON and the tag "attent_hatch".
 */
public class HatchImageAdapter extends RecyclerView.Adapter<HatchImageAdapter.ViewHolder> {
    private Context mContext;
    private List<Hatch> mDataList;
    private int mRowPosition;
    private OnItemClickListener mListener;

    public HatchImageAdapter(Context context, List<Hatch> list, int rowPosition) {
        mContext = context;
        mDataList = list;
        mRowPosition = rowPosition;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.small_gallery_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        // The row index, not the adapter position, picks the hatch; i only indexes that hatch's
        // paintings, whose count getItemCount reports.
        Hatch hatch = mDataList.get(mRowPosition);
        // Size 3 requests the thumbnail form of the url, for example u + "-mw300" when the
        // painting's imageViewType is 0.
        ImageUtil.display(mContext, holder.imageView, hatch.getHatchPaintings().get(i).getImageUrl(),
                R.drawable.attent_default, 3, hatch.getHatchPaintings().get(i).getImageViewType());
        // The list is serialized pretty-printed (the true flag) at each bind. The handler keeps
        // the value mListener has at this moment, so a later setter call reaches only items bound
        // after it.
        holder.itemView.setOnClickListener(new OnClickListener(mRowPosition, JSON.toJSONString(mDataList, true),
                mListener, CommonUtil.TAG_ATTENT_HATCH));
    }

    @Override
    public int getItemCount() {
        // A null painting list yields zero thumbnails instead of an exception.
        return mDataList.get(mRowPosition).getHatchPaintings() == null ? 0 : mDataList.get(mRowPosition).getHatchPaintings().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        ViewHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image);
        }
    }
}
