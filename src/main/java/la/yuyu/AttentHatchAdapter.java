/*
 * Binds a list of Hatch objects into attention_hatch_item rows, reusing inflated rows through a
 * ViewHolder stored in each row's tag. The big image and the comment count come from each hatch's
 * show painting. The title, owner, praise and favorite counts, introducer and icon states come
 * from the hatch itself. Each row also holds a horizontal RecyclerView whose HatchImageAdapter is
 * rebuilt on every bind from the whole list and the row index. Click targets get listeners
 * carrying the row index, the whole list as JSON, the adapter's OnItemClickListener and a tag, and
 * the same listener is handed to the inner gallery adapter.
 */
package la.yuyu;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.model.Hatch;

public class AttentHatchAdapter extends BaseAdapter {
	private Context mContext;
	private List<Hatch> mDataList;
    private OnItemClickListener mListener;

    private int curPostion=0;
    /**
     * Set once per adapter by the three-argument constructor; the two-argument constructor leaves
     * it at 0. Any non-zero value makes the add button visible in every row.
     */
    private int tag ;

    public AttentHatchAdapter(Context context,List<Hatch> list) {
        mContext=context;
        mDataList=list;
    }

    public AttentHatchAdapter(Context context,List<Hatch> list, int tag) {
        mContext=context;
        mDataList=list;
        this.tag = tag;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
        curPostion=position;
		ViewHolder mViewHolder;
		// Work that depends only on the layout is done once per inflated row: the child lookups
		// and the gallery's horizontal LinearLayoutManager. A recycled row gets both back from its
		// tag.
		if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.attention_hatch_item, null);
            mViewHolder=new ViewHolder();
            mViewHolder.attentImg=(ImageView) convertView.findViewById(R.id.attention_item_usr_img);
            mViewHolder.usr_name=(TextView) convertView.findViewById(R.id.attention_item_usr_name);
            mViewHolder.paint_name=(TextView) convertView.findViewById(R.id.attention_item_usr_paint_name);
            mViewHolder.attent_add=(Button) convertView.findViewById(R.id.attention_item_attent_add);
            mViewHolder.paint_img=(ImageView) convertView.findViewById(R.id.attention_item_paint_img);
            mViewHolder.praise=(TextView) convertView.findViewById(R.id.attention_item_praise_text);
            mViewHolder.love=(TextView) convertView.findViewById(R.id.attention_item_love_text);
            mViewHolder.comment=(TextView) convertView.findViewById(R.id.attention_item_comment_text);
            mViewHolder.gallery=(RecyclerView) convertView.findViewById(R.id.item_gallery);

            mViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_comment);
            mViewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_praise);
            mViewHolder.loveLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_love);

            mViewHolder.loveImg=(ImageView) convertView.findViewById(R.id.attention_item_love_img);
            mViewHolder.recommendImag=(ImageView) convertView.findViewById(R.id.attent_item_recommend);


            mViewHolder.IntroducerLayout = (LinearLayout) convertView.findViewById(R.id.intrducer_layout_new);
            mViewHolder.IntrodcerText= (TextView) convertView.findViewById(R.id.intrducer);
            // A RecyclerView lays out nothing without a layout manager, so the manager must be set
            // before an adapter is attached below. HORIZONTAL places the images side by side.
            LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mViewHolder.gallery.setLayoutManager(layoutManager);
            convertView.setTag(mViewHolder);
		}
		else{
            mViewHolder=(ViewHolder) convertView.getTag();

		}




        String panitname;
        if(mDataList.get(position).getTitle()==null){
            panitname="no name ";
        }
        else {
            panitname=mDataList.get(position).getTitle().toString();
        }


        // Requires every hatch to have a non-null show painting, recommend object and favorite
        // object. Only the owner has a null branch below.
        int type=mDataList.get(position).getShowHatchPainting().getImageViewType();
        ImageUtil.display(mContext,  mViewHolder.paint_img,mDataList.get(position).getShowHatchPainting().getImageUrl(),R.drawable.attent_default,2,type);
        // the owner may be missing
        if(mDataList.get(position).getOwner() != null) {
            mViewHolder.usr_name.setText(mDataList.get(position).getOwner().getNick().toString());
            ImageUtil.HeadImagedisplay(mContext, mViewHolder.attentImg, mDataList.get(position).getOwner().getHeadImage(), 0);
        } else {
            // a recycled row must not keep the previous hatch's owner
            mViewHolder.usr_name.setText("");
            ImageUtil.HeadImagedisplay(mContext, mViewHolder.attentImg, null, 0);
        }
        mViewHolder.paint_name.setText(panitname);
        mViewHolder.praise.setText(CommonUtil.traslateString2Num(mDataList.get(position).getRecommend().getNum()));
        mViewHolder.comment.setText(CommonUtil.traslateString2Num(mDataList.get(position).getShowHatchPainting().getCommentNum()));
        mViewHolder.love.setText(CommonUtil.traslateString2Num(mDataList.get(position).getFavorite().getNum()));



        // Visibility is only raised here, never reset. This holds under recycling because tag is
        // fixed for the adapter's lifetime, so every row takes the same branch. With tag 0 the
        // button keeps whatever visibility the layout gives it.
        if(this.tag != 0){
            mViewHolder.attent_add.setVisibility(View.VISIBLE);
            mViewHolder.attent_add.setBackgroundResource(R.drawable.add_attent);
        }

        if(mDataList.get(position).getIntroducer() != null){
            String IntroducerNick = mDataList.get(position).getIntroducer().getNick().toString();
            mViewHolder.IntroducerLayout.setVisibility(View.VISIBLE);
            // Uses the same 10-character cut as AttentAdapter: a 12-character nick keeps its first
            // 10 characters plus "...", giving 13 characters.
            if(IntroducerNick.length()>10){
                 IntroducerNick = IntroducerNick.substring(0, 10).concat("...");
            }
            mViewHolder.IntrodcerText.setText(IntroducerNick);
        }
        else{
            mViewHolder.IntroducerLayout.setVisibility(View.GONE);

        }


        // Both branches set the icon, so a recycled row does not keep an old state. A value of 0
        // means unselected and any other value means selected.
        if(mDataList.get(position).getFavorite().getIsFavorite() == 0){
            mViewHolder.loveImg.setSelected(false);
        }
        else{
            mViewHolder.loveImg.setSelected(true);
        }
        if(mDataList.get(position).getRecommend().getIsRecommend() == 0){
            mViewHolder.recommendImag.setSelected(false);
        }
        else{
            mViewHolder.recommendImag.setSelected(true);
        }

        // A new inner adapter on each bind points the recycled gallery at this hatch. It receives
        // the full list plus the position rather than only this hatch's paintings. It also gets
        // the outer listener, so taps inside the gallery reach the same OnItemClickListener.
        final HatchImageAdapter myImageAdapter = new HatchImageAdapter(mContext,mDataList,position);
        myImageAdapter.setOnItemClickListener(mListener);
        mViewHolder.gallery.setAdapter(myImageAdapter);
        // The love count text gets its own attent_love listener in addition to the one on
        // loveLayout below, and both are given the same tag.
        mViewHolder.love.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList,true), mListener,"attent_love"));




        mViewHolder.attentImg.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_img"));
        mViewHolder.attent_add.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_add"));
        mViewHolder.commentLayout.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_comment"));
        mViewHolder.praiseLayout.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_praise"));
        mViewHolder.loveLayout.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_love"));


        // The whole row's listener uses the tag attent_layout. Child views above that have their
        // own listeners take their taps with their own tags instead.
        convertView.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mDataList, true), mListener, "attent_layout"));
        return convertView;
	}


	class ViewHolder{
		TextView usr_name;
		TextView paint_name;
		LinearLayout praiseLayout;
		LinearLayout commentLayout;
        LinearLayout loveLayout;
        LinearLayout IntroducerLayout;
		TextView comment;
		TextView praise;
		TextView love;
		TextView IntrodcerText;
        ImageView rightImg;

		Button attent_add;
		ImageView paint_img;
        ImageView attentImg;
		RecyclerView gallery;
        ImageView loveImg;
        ImageView recommendImag;
	}
}
