/*
 * Lists Hatch items as rows, each with a title and a horizontal RecyclerView of images. For every
 * bind, the row gets a new HatchImageAdapter built from the whole list and the row position. The
 * row and its gallery also get click listeners carrying the position, the list as JSON and the
 * shared mListener.
 */
package la.yuyu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.model.Hatch;

public class HatchAdapter extends BaseAdapter {
    private Context mContext;

    private List<Hatch> mDataList;

    /**
     * Captured when rows are bound, so setOnItemClickListener has to run before rows are shown for
     * them to receive it.
     */
    private OnItemClickListener mListener;

    /**
     * Replaced on every getView call, so it only holds the adapter of the row bound last.
     */
    private HatchImageAdapter adapter;

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public HatchAdapter(Context context, List<Hatch> list) {
        mContext = context;
        mDataList = list;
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
            view = LayoutInflater.from(mContext).inflate(R.layout.mine_hatch_item, null);
            holder = new ViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.mine_hatch_item_more);
            holder.textview = (TextView) view.findViewById(R.id.mine_hatch_item_name);
            holder.recyclerView = (RecyclerView) view.findViewById(R.id.mine_hatch_item_gallery);
            // A layout manager is created for each inflated row because each RecyclerView needs
            // its own; recycled rows keep theirs.
            LinearLayoutManager manager = new LinearLayoutManager(mContext);
            manager.setOrientation(LinearLayoutManager.HORIZONTAL);
            holder.recyclerView.setLayoutManager(manager);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // 复用的 item 也要按当前位置绑定图片列表
        adapter = new HatchImageAdapter(mContext, mDataList,i);
        adapter.setOnItemClickListener(mListener);
        holder.recyclerView.setAdapter(adapter);
        holder.textview.setText(mDataList.get(i).getTitle());
        //创建新的监听器，添加额外的参数
        view.setOnClickListener(new OnClickListener(i,JSON.toJSONString(mDataList,true),mListener,"attent_layout"));
        holder.recyclerView.setOnClickListener(new OnClickListener(i,JSON.toJSONString(mDataList,true),mListener,"attent_layout"));
        return view;
    }

    class ViewHolder {
        ImageView imageView;
        TextView textview;
        RecyclerView recyclerView;
    }
}
