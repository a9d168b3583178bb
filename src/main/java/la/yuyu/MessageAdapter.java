/*
 * Binds a list of Recommend items to rows of the message screen, each showing an avatar, a title,
 * the latest news text and an unread count. Rows are reused through a ViewHolder kept in the
 * view's tag. Every bind must therefore set every field, text colours included, to clear what the
 * previous item left.
 */
package la.yuyu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import la.yuyu.common.ImageUtil;
import la.yuyu.model.Recommend;

public class MessageAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * Kept as the reference passed in, and getCount and getView read it directly.
     */
    private List<Recommend> mRecommendList;

    public MessageAdapter(Context mContext,List<Recommend> mRecommendList){
        this.mContext=mContext;
        this.mRecommendList=mRecommendList;
    }

    @Override
    public int getCount() {
        return mRecommendList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Recommend at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if(convertView==null){
            // The inflated row is attached to no parent here; the ListView adds it.
            convertView= LayoutInflater.from(mContext).inflate(R.layout.mine_msg_gover,null);
            holder=new ViewHolder();
            holder.usrImg=(ImageView)convertView.findViewById(R.id.usr_msg_img);
            holder.usrname=(TextView)convertView.findViewById(R.id.msg_name);
            holder.usrcomment=(TextView)convertView.findViewById(R.id.msg_sign);
            holder.msgnum=(TextView)convertView.findViewById(R.id.msg_num);

            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }

        // With no icon, a recycled row drops the load and the image of the item it showed before.
        if(mRecommendList.get(position).getIcon()!=null){
            ImageUtil.HeadImagedisplay(mContext, holder.usrImg, mRecommendList.get(position).getIcon(), 0);
        }else{
            Glide.clear(holder.usrImg);
            holder.usrImg.setImageDrawable(null);
        }

        holder.usrname.setText(mRecommendList.get(position).getTitle());
        holder.usrcomment.setText(mRecommendList.get(position).getNews());
        // Appending "" makes a String, so setText takes it as text rather than as a resource id.
        holder.msgnum.setText(mRecommendList.get(position).getUnreadMessagesNum()+"");

        // A non-zero unread count colours the news text and count with the button colour. Zero
        // puts back the default text colour and white.
        if(mRecommendList.get(position).getUnreadMessagesNum()!=0){
            holder.usrcomment.setTextColor(mContext.getResources().getColor(R.color.btn_background_color));
            holder.msgnum.setTextColor(mContext.getResources().getColor(R.color.btn_background_color));
        }else{
            holder.usrcomment.setTextColor(mContext.getResources().getColor(R.color.text_default));
            holder.msgnum.setTextColor(mContext.getResources().getColor(android.R.color.white));
        }
        return convertView;
    }

    class ViewHolder{
        ImageView usrImg;
        TextView usrname;
        TextView usrcomment;
        TextView msgnum;
    }
}
