/*
 * Binds a list of Comments to rows that show the commenter's avatar, nick (with the replied-to
 * nick when there is one), comment text, and a like heart with its count. Each row's ViewHolder is
 * kept in the row's tag so recycled rows skip the lookups, and the holder being bound also sits in
 * the shared holder field. Taps on the row and on the like area become Messages for the handler
 * passed to the constructor. The show/hide toggle is handled in place by changing the text's line
 * cap, and avatar taps go to the listener given to setOnItemClickListener.
 */
package la.yuyu;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.List;

import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.model.Comments;

public class CommentAdapter extends BaseAdapter {

	private Context mContext;
	private Handler mHandler;
	private List<Comments> mCommentsList;
	private ViewHolder holder;
	private OnItemClickListener mListener;
	
	 public void setOnItemClickListener(OnItemClickListener listener) {
	        mListener = listener;
	    }

	public CommentAdapter(Context context,List<Comments> list,Handler handler) {
		this.mContext = context;
		this.mCommentsList = list;
		this.mHandler = handler;
		
	}

	/**
	 * Removes from the list shared with the caller and redraws; an index outside 0..size-1 makes
	 * List.remove throw.
	 */
	public void removeItem(int index){
		mCommentsList.remove(index);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mCommentsList.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {

		// Inflation and view lookup happen once per new row. The follow button is hidden and the
		// like area shown only here, because recycled rows keep those settings.
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.mine_attent_msg_item, null);
			holder = new ViewHolder();

			holder.usrImg = (ImageView) convertView.findViewById(R.id.attent_usr_img);
			holder.usrname = (TextView) convertView.findViewById(R.id.attent_usr_name);
			holder.usrcomment = (TextView) convertView.findViewById(R.id.attent_usr_comment);
			holder.showcomment = (TextView) convertView.findViewById(R.id.comment_show);
			holder.attentbtn = (Button) convertView.findViewById(R.id.attent_usr_add_attent);
			holder.attentbtn.setVisibility(View.GONE);
			holder.loveLayout = convertView.findViewById(R.id.attent_usr_hatch_layout);
			holder.loveImg = (ImageView) convertView.findViewById(R.id.attent_usr_hatch_comment);
			holder.loveLayout.setVisibility(View.VISIBLE);
			holder.loveNum = (TextView) convertView.findViewById(R.id.attent_usr_hatch_num);

			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A like flag of 0 draws the empty heart; any other value draws the selected one.
		if(mCommentsList.get(position).getComment().getCommentLike().getIsCommentLike()==0){
			holder.loveImg.setBackgroundResource(R.drawable.love_big_default);
		}else{
			holder.loveImg.setBackgroundResource(R.drawable.love_big_select);
		}
		
		// A count of 0 shows the praiseOne string in place of the number, so a comment with no
		// likes never shows a bare 0.
		if(mCommentsList.get(position).getComment().getCommentLike().getNum()==0){
			holder.loveNum.setText(mContext.getString(R.string.praiseOne));
		}else{
			holder.loveNum.setText(""+mCommentsList.get(position).getComment().getCommentLike().getNum());;
		}
		if(mCommentsList.get(position).getCommentUser().getHeadImage() != null){
		    ImageUtil.HeadImagedisplay(mContext, holder.usrImg, mCommentsList.get(position).getCommentUser().getHeadImage(), 0);
		}
		// With a replied-to user the line reads as the commenter's nick, the reply string, then
		// the other nick, separated by spaces.
		if(mCommentsList.get(position).getComment().getBeReplyUser() == null){
		    holder.usrname.setText(mCommentsList.get(position).getCommentUser().getNick());
		}else{
		    holder.usrname.setText(mCommentsList.get(position).getCommentUser().getNick() + " " +mContext.getString(R.string.reply)+ " " +mCommentsList.get(position).getComment().getBeReplyUser().getNick());
		}
		holder.usrcomment.setText(mCommentsList.get(position).getComment().getContent());
		// A row bound to another comment than before starts collapsed; a rebind of the same comment
		// keeps its toggle state.
		if(holder.item != mCommentsList.get(position)){
			holder.item = mCommentsList.get(position);
			holder.showcomment.setText(mContext.getString(R.string.show_comment));
			holder.usrcomment.setMaxLines(2);
		}
		
		// Shows the toggle when the text's one-line pixel width exceeds two lines of room, taken
		// as twice the screen width minus the avatar and heart widths. Example: screen 1080,
		// avatar 120, heart 60 give 900 per line, so text measuring 2000 px shows the toggle and
		// 1500 px hides it. Before layout both widths are 0, so the limit is then twice the full
		// screen width.
		if(holder.usrcomment.getPaint().measureText(holder.usrcomment.getText().toString()) > (CommonUtil.screenWidth(mContext) - holder.usrImg.getWidth() - holder.loveImg.getWidth())*2){
			holder.showcomment.setVisibility(View.VISIBLE);
		}else{
			holder.showcomment.setVisibility(View.GONE);
		}
		// Listeners are rebuilt on every bind so they carry the current position and data; the row
		// and like-area listeners get the same cid, nick and uid, and onClick tells them apart by
		// view id.
		holder.showcomment.setOnClickListener(new BtnClick(position,holder));
		convertView.setOnClickListener(new BtnClick(position,mCommentsList.get(position).getComment().getCid(),
				mCommentsList.get(position).getCommentUser().getNick(),mCommentsList.get(position).getCommentUser().getUid()));
		holder.loveLayout.setOnClickListener(new BtnClick(position,mCommentsList.get(position).getComment().getCid(),
				mCommentsList.get(position).getCommentUser().getNick(),mCommentsList.get(position).getCommentUser().getUid()));
		// The whole list is serialized to pretty-printed JSON on each bind and handed over with
		// the position and the tag "attent_img".
		holder.usrImg.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mCommentsList, true), mListener,"attent_img"));
		
		return convertView;
	}

	class ViewHolder{
		ImageView usrImg;
		TextView usrname;
		TextView usrcomment;
		TextView showcomment;
		Button attentbtn;
		View loveLayout;
		ImageView loveImg; 
		TextView loveNum;
		Comments item;
	}

	/**
	 * Built in two forms: with cid, nick and uid for handler messages, or with a holder for the
	 * expand toggle; the fields the other form uses stay at 0 or null.
	 */
	class BtnClick implements View.OnClickListener{

		private int position,cid,uid;
		private String nick;
		private ViewHolder holder;

		public BtnClick(int position,int cid,String nick,int uid) {
			this.position = position;
			this.cid = cid;
			this.nick = nick;
			this.uid = uid;
		}

		public BtnClick(int position,ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {

			// PERSON_ATTENT_HATCH_COMMENT is a whole-row tap and carries uid; PERSON_COMMENT_LOVE is
			// a like-area tap and carries no uid.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			switch (v.getId()) {

			case R.id.attent_item_layout:
				msg.what = CommentActivity.PERSON_ATTENT_HATCH_COMMENT;
				bundle.putInt("position", position);
				bundle.putInt("cid", cid);
				bundle.putInt("uid", uid);
				bundle.putString("nick", nick);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;

			case R.id.attent_usr_hatch_layout:
				msg.what = CommentActivity.PERSON_COMMENT_LOVE;
				bundle.putInt("position", position);
				bundle.putInt("cid", cid);
				bundle.putString("nick", nick);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				break;

			// The toggle's current label decides the direction: show_comment expands the text and
			// relabels it dismiss_comment, any other label collapses back to two lines.
			case R.id.comment_show:
			    String textStr = ((TextView)v).getText().toString();
			    if(mContext.getString(R.string.show_comment).equals(textStr)){
			        holder.showcomment.setText(mContext.getString(R.string.dismiss_comment));
	                holder.usrcomment.setMaxLines(0x1FFFFFFF);
			    }else{
	                holder.showcomment.setText(mContext.getString(R.string.show_comment));
			        holder.usrcomment.setMaxLines(2);
			    }
				break;
			}
		}

	}
}
