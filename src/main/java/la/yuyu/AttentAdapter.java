/*
 * Binds a list of Paintings into attention_item rows for an AdapterView, reusing inflated rows
 * through a ViewHolder kept in each row's tag. Each getView call fills the row from the painting
 * at that index: the title, the owner's nick and head image, the painting image, the praise,
 * comment and favorite counts, an optional introducer nick, and the selected state of the love and
 * recommend icons. Taps are not handled here. Each clickable part gets a listener carrying the row
 * index, the whole list as JSON, the adapter's OnItemClickListener and a tag naming the part. Call
 * setOnItemClickListener before rows are bound, because each bind captures the listener current at
 * that moment.
 */
package la.yuyu;

import android.content.Context;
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
import la.yuyu.model.Paintings;
import la.yuyu.view.GalleryItem;

public class AttentAdapter extends BaseAdapter {
	private Context mContext;
	private List<Paintings> mDataList;
    private OnItemClickListener mListener;

    /**
     * Holds the index of the row most recently passed to getView. The body of getView reads the
     * painting through this field, and within a call it always equals that call's i.
     */
    private int position;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
    }

	public AttentAdapter(Context context,List<Paintings> list) {
		mContext=context;
		mDataList=list;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	/**
	 * Returns the index itself rather than the Paintings object, so getItem gives back an Integer
	 * equal to i. getItemId likewise returns i.
	 */
	@Override
	public Object getItem(int i) {
        return i;
	}

	@Override
	public long getItemId(int i) {
        return i;
	}

	@Override
	public View getView(final int i, View convertView, ViewGroup parent) {
        position = i;
		ViewHolder mViewHolder;
		// A null convertView means there is no row to recycle, so one is inflated, every child is
		// looked up once and the children are parked in a ViewHolder as the tag. A recycled row
		// skips all of these lookups except the two introducer lookups further down.
		if(convertView==null){
            convertView= LayoutInflater.from(mContext).inflate(R.layout.attention_item, null);
            mViewHolder=new ViewHolder();
            mViewHolder.attentImg=(ImageView) convertView.findViewById(R.id.attention_item_usr_img);
            mViewHolder.usr_name=(TextView) convertView.findViewById(R.id.attention_item_usr_name);
            mViewHolder.paint_name=(TextView) convertView.findViewById(R.id.attention_item_usr_paint_name);
            mViewHolder.attent_add=(Button) convertView.findViewById(R.id.attention_item_attent_add);
            // The add button is hidden when the row is inflated and nothing below makes it
            // visible. It therefore stays gone in every row, even though it still receives an
            // attent_add listener.
            mViewHolder.attent_add.setVisibility(View.GONE);
            mViewHolder.paint_img=(ImageView) convertView.findViewById(R.id.attention_item_paint_img);
            mViewHolder.praise=(TextView) convertView.findViewById(R.id.attention_item_praise_text);
            mViewHolder.love=(TextView) convertView.findViewById(R.id.attention_item_love_text);
            mViewHolder.comment=(TextView) convertView.findViewById(R.id.attention_item_comment_text);
            mViewHolder.IntroducerLayout = (LinearLayout) convertView.findViewById(R.id.intrducer_layout);
            mViewHolder.commentLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_comment);
            mViewHolder.loveLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_love);
            mViewHolder.praiseLayout = (LinearLayout) convertView.findViewById(R.id.attention_item_praise);
            mViewHolder.loveImg=(ImageView) convertView.findViewById(R.id.attention_item_love_img);
            mViewHolder.recommendImag=(ImageView) convertView.findViewById(R.id.attent_item_recommend);
            convertView.setTag(mViewHolder);

		}else{
            mViewHolder=(ViewHolder) convertView.getTag();
		}

        String panitname;
        if(mDataList.get(position).getTitle()==null){
            panitname="no name ";
        }
        else {
            panitname=mDataList.get(position).getTitle().toString();
        }

        int type=mDataList.get(position).getImageViewType();
        ImageUtil.display(mContext,  mViewHolder.paint_img,mDataList.get(position).getImageUrl(),R.drawable.attent_default,2, type);
        // Requires every painting to have an owner with a non-null nick, and non-null recommend
        // and favorite objects. If any of them is missing, getView throws NullPointerException.
        mViewHolder.usr_name.setText(mDataList.get(position).getOwner().getNick().toString());
        mViewHolder.paint_name.setText(panitname);
        mViewHolder.praise.setText(CommonUtil.traslateString2Num(mDataList.get(position).getRecommend().getNum()));
        mViewHolder.comment.setText(CommonUtil.traslateString2Num(mDataList.get(position).getCommentNum()));
        mViewHolder.love.setText(CommonUtil.traslateString2Num(mDataList.get(position).getFavorite().getNum()));
        // The introducer layout and text are looked up again on every bind, and the layout field
        // is replaced with the intrducer_layout_new view. So the intrducer_layout view found at
        // inflation is not the one toggled below.
        mViewHolder.IntroducerLayout = (LinearLayout) convertView.findViewById(R.id.intrducer_layout_new);
        mViewHolder.IntrodcerText= (TextView) convertView.findViewById(R.id.intrducer);

        if(mDataList.get(position).getIntroducer() != null){
            mViewHolder.IntroducerLayout.setVisibility(View.VISIBLE);
            String IntroducerNick = mDataList.get(position).getIntroducer().getNick().toString();
            // A nick longer than 10 characters is cut to its first 10 plus "...": the 14-character
            // nick "abcdefghijklmn" becomes "abcdefghij...". A nick of exactly 10 characters is
            // kept whole.
            if(IntroducerNick.length()>10){
                IntroducerNick = IntroducerNick.substring(0, 10).concat("...");
            }
            mViewHolder.IntrodcerText.setText(IntroducerNick);
        }
        else{
            mViewHolder.IntroducerLayout.setVisibility(View.GONE);
        }

        // Both icons are set in both branches on every bind, so a recycled row never keeps the
        // previous painting's selected state. Any non-zero flag counts as selected.
        if(mDataList.get(i).getFavorite().getIsFavorite() == 0){
            mViewHolder.loveImg.setSelected(false);
        }
        else{
            mViewHolder.loveImg.setSelected(true);
        }
        if(mDataList.get(i).getRecommend().getIsRecommend() == 0){
            mViewHolder.recommendImag.setSelected(false);
        }
        else{
            mViewHolder.recommendImag.setSelected(true);
        }

        ImageUtil.HeadImagedisplay(mContext,  mViewHolder.attentImg,mDataList.get(position).getOwner().getHeadImage(), 0);

        // Each listener gets its own JSON serialization of the whole list, so one bind serializes
        // the list six times. The tag string is what tells the shared listener which part was
        // tapped.
        mViewHolder.commentLayout.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_comment"));
        mViewHolder.attentImg.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList, true), mListener, "attent_img"));
        mViewHolder.attent_add.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_add"));
        mViewHolder.praiseLayout.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_praise"));
        mViewHolder.loveLayout.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList,true), mListener,"attent_love"));
        convertView.setOnClickListener(new OnClickListener(i, JSON.toJSONString(mDataList, true), mListener, "attent_layout"));
        return convertView;
	}

	class ViewHolder{
		TextView usr_name;
		TextView paint_name;
		LinearLayout praiseLayout;
		LinearLayout commentLayout;
		LinearLayout loveLayout;
		TextView praise;
		TextView comment;
		TextView love;
		TextView IntrodcerText;
        LinearLayout IntroducerLayout;
		Button attent_add;
		ImageView paint_img;
		ImageView attentImg;
		ImageView loveImg;
        ImageView recommendImag;

		GalleryItem gallery;
	}
}
