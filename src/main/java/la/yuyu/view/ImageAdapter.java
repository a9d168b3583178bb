/*
 * A BaseAdapter over a list of HatchPainting that inflates a small or normal gallery cell for each
 * position and loads the item's image URL into it through ImageUtil, with a default drawable while
 * it loads.
 */
package la.yuyu.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import la.yuyu.R;
import la.yuyu.common.ImageUtil;
import la.yuyu.model.HatchPainting;

public class ImageAdapter extends BaseAdapter{  
    /**
     * Public and read on each call, so changes to it appear after the adapter is notified.
     */
    public List<HatchPainting> serialList;  
    private Context mContext;
    private boolean isSmall = false;
      
  
    public ImageAdapter(Context context,List<HatchPainting> list) {  
        mContext = context;  
        serialList = list;  
    }
    
    /**
     * isSmall picks the small gallery layout for every cell.
     */
    public ImageAdapter(Context context,List<HatchPainting> list,boolean isSmall) {  
        mContext = context;  
        serialList = list;
        this.isSmall = isSmall;
    }
  
    @Override  
    public int getCount() {  
        return serialList.size();  
    }  
  
    @Override  
    public Object getItem(int position) {  
        return serialList.get(position);  
    }  
  
    @Override  
    public long getItemId(int position) {  
        // The id is the position itself, so ids change when the list is reordered.
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {  
		View view;
    	// A new cell is inflated on every call; convertView is not used.
    	if(isSmall){
    		view = LayoutInflater.from(mContext).inflate(R.layout.small_gallery_item,null);
    	}else{
    		view = LayoutInflater.from(mContext).inflate(R.layout.gallery_item,null);
    	}
    	ImageView imageView = (ImageView) view.findViewById(R.id.image);
    	int imageViewType = serialList.get(position).getImageViewType();
    	ImageUtil.display(mContext,imageView, serialList.get(position).getImageUrl(),R.drawable.attent_default,3,imageViewType);
		return view;
    }  
  
}
