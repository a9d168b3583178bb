/*
 * Binds ReplyComment items to rows of mine_attent_reply_item through a ViewHolder, reading either
 * the replyToMe part or the comment part of each item according to its commentType. It shares its
 * list with ReplyCommentActivity and reports back through that activity's Handler: a tap on a
 * row's reply link sends PERSON_ATTENT_HATCH_COMMENT with the row's position, cid, nick and type.
 * One BtnClick class serves both the reply link and the expand toggle, switching on the clicked
 * view's id. removeItem edits the shared list, so the activity sees the same change.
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
import la.yuyu.model.ReplyComment;

public class ReplyCommentAdapter extends BaseAdapter {
	
	private Handler mHandler;
	private OnItemClickListener mListener;
	public void setOnItemClickListener(OnItemClickListener mListener) {
		this.mListener = mListener;
	}

	private List<ReplyComment> mCommentsList;
	private Context mContext;

	public ReplyCommentAdapter(Context context, List<ReplyComment> list, Handler handler) {
		mContext = context;
		mCommentsList = list;
		mHandler = handler;
	}
	
	/**
	 * Removes the entry from the list the activity also holds; later rows move up one position,
	 * and getView rebinds their listeners with the new indexes.
	 */
	public void removeItem(int position) {
		mCommentsList.remove(position);
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mCommentsList.size();
	}

	/**
	 * Returns the index, not the item.
	 */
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
		ViewHolder holder = null;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mine_attent_reply_item, null);
			holder = new ViewHolder();
		
			holder.usrImg = (ImageView) convertView.findViewById(R.id.attent_usr_img);
			holder.usrname = (TextView) convertView.findViewById(R.id.attent_usr_name);
			holder.usrcomment = (TextView) convertView.findViewById(R.id.attent_usr_comment);
			holder.showcomment = (TextView) convertView.findViewById(R.id.comment_show);
			holder.attentbtn = (Button) convertView.findViewById(R.id.attent_usr_add_attent);
			// Set once per inflated row: the follow button is hidden and the reply-type label is
			// shown.
			holder.attentbtn.setVisibility(View.GONE);
			holder.replyText = (TextView) convertView.findViewById(R.id.attent_usr_hatch_comment);
			holder.replyType = (TextView) convertView.findViewById(R.id.attent_usr_reply);
			holder.replyType.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// commentType 2 is a reply to my comment and reads everything from getReplyToMe; other
		// values read from getComment.
		if (mCommentsList.get(position).getCommentType() == 2) {
			holder.usrname.setText(mCommentsList.get(position).getReplyToMe().getCommentUser().getNick());
			ImageUtil.HeadImagedisplay(mContext, holder.usrImg, mCommentsList.get(position).getReplyToMe().getCommentUser().getHeadImage(), 0);
			holder.replyType.setText(mContext.getString(R.string.reply)+ mContext.getString(R.string.yours) + mContext.getString(R.string.comment));
			holder.usrcomment.setText(mCommentsList.get(position).getReplyToMe().getComment().getContent());
			// No reply link on the current user's own comment, matched by uid against
			// MainApplication.uid.
			if (mCommentsList.get(position).getReplyToMe().getCommentUser().getUid() == MainApplication.uid) {
				holder.replyText.setVisibility(View.GONE);
			}else {
				holder.replyText.setVisibility(View.VISIBLE);
			}
			
			// The listener is rebuilt on each bind so it carries this row's current position and
			// ids.
			holder.replyText.setOnClickListener(new BtnClick(position, 
					mCommentsList.get(position).getReplyToMe().getComment().getCid(), 
					mCommentsList.get(position).getReplyToMe().getCommentUser().getNick(),
					mCommentsList.get(position).getType()));
		}else {
			holder.usrname.setText(mCommentsList.get(position).getComment().getCommentUser().getNick());
			ImageUtil.HeadImagedisplay(mContext, holder.usrImg, mCommentsList.get(position).getComment().getCommentUser().getHeadImage(), 0);
			holder.usrcomment.setText(mCommentsList.get(position).getComment().getComment().getContent());
			// Type 1 labels the target a paint; any other type labels it a hatch.
			if (mCommentsList.get(position).getType() == 1) {
				holder.replyType.setText(mContext.getString(R.string.comment) + mContext.getString(R.string.yours) +
						mContext.getString(R.string.paint));
			}else {
				holder.replyType.setText(mContext.getString(R.string.comment) + mContext.getString(R.string.yours) +
						mContext.getString(R.string.hatch));
			}
			if (mCommentsList.get(position).getComment().getCommentUser().getUid() == MainApplication.uid) {
				holder.replyText.setVisibility(View.GONE);
			}else {
				holder.replyText.setVisibility(View.VISIBLE);
			}
			holder.replyText.setOnClickListener(new BtnClick(position, 
					mCommentsList.get(position).getComment().getComment().getCid(), 
					mCommentsList.get(position).getComment().getCommentUser().getNick(),
					mCommentsList.get(position).getType()));
		}
		
		// A row bound to another comment than before starts collapsed; a rebind of the same comment
		// keeps its toggle state.
		if (holder.item != mCommentsList.get(position)) {
			holder.item = mCommentsList.get(position);
			holder.showcomment.setText(mContext.getString(R.string.show_comment));
			holder.usrcomment.setMaxLines(2);
		}
		
		// Shows the toggle when the text is longer than two lines of the space beside the avatar
		// and reply link. Example: a 1080 px screen with a 120 px avatar and a 160 px link leaves
		// 800 per line, so text over 1600 px gets the toggle. Before layout both widths are 0, so
		// the limit is twice the screen width.
		if (holder.usrcomment.getPaint().measureText(holder.usrcomment.getText().toString()) 
				> (CommonUtil.screenWidth(mContext) - holder.usrImg.getWidth()- holder.replyText.getWidth()) * 2) {
			holder.showcomment.setVisibility(View.VISIBLE);
		}else {
			holder.showcomment.setVisibility(View.GONE);
		}
		
		// Bound to the holder rather than the position, so the toggle acts on whichever row view
		// it sits in.
		holder.showcomment.setOnClickListener(new BtnClick(position, holder));
		
		// Each bind serializes the whole list to JSON for the avatar click; the activity's
		// listener parses it and takes the entry at the row index.
		holder.usrImg.setOnClickListener(new OnClickListener(position, JSON.toJSONString(mCommentsList, true), mListener, "attent_img"));
		
		return convertView;
	}
	
	class ViewHolder{
		ImageView usrImg;
		TextView usrname;
		TextView usrcomment;
		TextView showcomment;
		Button attentbtn;
		TextView replyText;
		TextView replyType;
		/**
		 * Comment last bound to this row, compared by reference to decide whether to reset the
		 * toggle.
		 */
		ReplyComment item;
	}

	/**
	 * Fields not set by the chosen constructor stay 0 or null; the reply link needs position, cid,
	 * nick and type, and the toggle needs only holder.
	 */
	class BtnClick implements View.OnClickListener, View.OnLongClickListener {
		
		private int position;
		private int cid;
		private String nick;
		private int type;
		private ViewHolder holder;
		public BtnClick(int position) {
			this.position = position;
		}
		
		public BtnClick(int position, int cid) {
			this.position = position;
			this.cid = cid;
		}
		
		public BtnClick(int position, int cid, String nick, int type) {
			this.position = position;
			this.cid = cid;
			this.nick = nick;
			this.type = type;
		}
		
		public BtnClick(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Packs the reply target for the activity's PERSON_ATTENT_HATCH_COMMENT case, which
			// reads the same four keys.
			case R.id.attent_usr_hatch_comment:
				Message msg = new Message();
				msg.what = ReplyCommentActivity.PERSON_ATTENT_HATCH_COMMENT;
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putInt("cid", cid);
				bundle.putString("nick", nick);
				bundle.putInt("type", type);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
				
				break;
			case R.id.comment_show:
			 	
				 String  textStr = ((TextView) v).getText().toString();
				 // The label holds the state: show_comment means collapsed, so a tap lifts the
				 // two-line cap and switches the label to dismiss_comment; otherwise it goes back
				 // to two lines.
				 if (mContext.getString(R.string.show_comment).equals(textStr)) {
					 
					 holder.showcomment.setText(mContext.getString(R.string.dismiss_comment));
					 
					 holder.usrcomment.setMaxLines(536870911);
					 
				 } else {
					 holder.showcomment.setText(mContext.getString(R.string.show_comment));
					 
					 holder.usrcomment.setMaxLines(2);
				}
				
				break;
			default:
				break;
			}
		}

		@Override
		public boolean onLongClick(View v) {
			
			// Returns false, so a long press is not consumed.
			return false;
		}
	}
}
