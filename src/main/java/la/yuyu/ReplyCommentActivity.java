/*
 * Pages through the reply comments, using endPageId as a cursor. loadData sends the cursor with a
 * page size, stores the next cursor from each response, and tells the handler whether to bind,
 * append, show the empty text or mark the end. The adapter shares the same list instance, so
 * appends and clears reach the screen through notifyDataSetChanged. Tapping a row's reply link
 * sets position, cid, nick and type through the handler, and sendText and returnid later read
 * those fields to pick the endpoint and the painting id. A successful reply clears the list and
 * reloads from the first page.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.ReplyComment;
import la.yuyu.view.BaseActivity;

/**
 * Lists comments that reply to the current user, 20 per page, and lets the user answer one through
 * the bottom reply bar. Network callbacks post to mHandler, which does the other view work; a
 * failed request ends the refresh, or brings the reply bar back, and shows the error itself.
 */
public class ReplyCommentActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backView;
	
	private RelativeLayout replyLayout;
	private EditText replyText;
	private Button replyBtn;

	private TextView mTextView; //提示内容
	float x;
	float y;
	float upx;
	float upy;
	
	private PullToRefreshListView mPullListView;
	private ListView mListView;
	
	private ReplyCommentAdapter mAdapter;
	private List<ReplyComment> mCommentsList;
	
	/**
	 * Footer that marks the end of the list; showNoMoreView adds it and a pull-down removes it.
	 */
	private View noMoreView;
	
	Animation animation ;
	
	private InputMethodManager imm;
	
	/**
	 * Handler message codes; the adapter sends PERSON_ATTENT_HATCH_COMMENT, so these values are
	 * shared with ReplyCommentAdapter.
	 */
	public static final int PERSON_COMMENT_DATA_REFRESH = 1;  //获取数据成功，刷新列表
	public static final int PERSON_COMMENT_DATA_ADD = 2;	  //加载更多，刷新列表
	public static final int PERSON_COMMENT_NO_ADD = 3;		  //没有评论内容
	public static final int PERSON_COMMENT_NO_MORE = 4;		  //没有更多评论
	public static final int PERSON_ATTENT_HATCH_COMMENT = 5;  //回复评论
	public static final int PERSON_ATTENT_DELETE_COMMENT = 6; //删除评论
	public static final int PERSON_COMMENT_ADD_REFRESH = 7;	  //添加评论重新刷新列表
	
	/**
	 * Paging cursor: empty asks for the first page, and each successful response replaces it with
	 * the server's endPage value for the next call.
	 */
	private String endPageId = "";
	
	/**
	 * Reply target set by PERSON_ATTENT_HATCH_COMMENT: position indexes mCommentsList, cid is the
	 * comment being answered, and type 1 or 2 picks the paint or hatch endpoints in sendText and
	 * returnid.
	 */
	private int position;
	private String hpid = "";
	private String cid = "";
	private String replyNick = "";
	private int type;
	/**
	 * Text that showTextView shows when the first load yields nothing: either the no_comment
	 * string or the server's msg.
	 */
	private String message;

	/**
	 * Runs the view changes that the load and reply callbacks request; each case matches one
	 * message code above.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only the first non-empty load gets here, also when a pull-down retries a first load
			// that failed. Later pages use PERSON_COMMENT_DATA_ADD and reuse this adapter, which
			// holds the same list instance.
			case PERSON_COMMENT_DATA_REFRESH:
				showPullListView();
				bundleAdapter();
				mPullListView.onRefreshComplete();
				
				break;
			case PERSON_COMMENT_DATA_ADD:
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				break;
			case PERSON_COMMENT_NO_ADD:
				showTextView();
				break;
			// End of data: stops the spinner, adds the footer and limits pulling to pull-down.
			case PERSON_COMMENT_NO_MORE:
				mPullListView.onRefreshComplete();
				showNoMoreView();
				break;
			// Sent by a row's reply link; the int cid from the bundle is kept as a string for the
			// reply request.
			case PERSON_ATTENT_HATCH_COMMENT:
				Bundle bundle = msg.getData();
				position = bundle.getInt("position");
				cid = ""+ bundle.getInt("cid");
				replyNick = bundle.getString("nick");
				type = bundle.getInt("type");
				// A non-empty nick starts a new reply: the old text is cleared and the hint names
				// the person being answered.
				if (!"".equals(replyNick)) {
					replyText.setText("");
					replyText.setHint(getString(R.string.reply) + replyNick);
					replyText.setHintTextColor(getResources().getColor(R.color.text_default));
				}
				// The keyboard is toggled only when the bar first appears; while the bar is
				// already open only the reply target changes, since a second toggle would flip the
				// keyboard again.
				if (replyLayout.getVisibility() != View.VISIBLE) {
					replyLayout.setVisibility(View.VISIBLE);
					replyText.requestFocus();
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			
				break;
			case PERSON_ATTENT_DELETE_COMMENT:

				// msg.obj must be the Integer row index. This also overwrites position and type,
				// the same fields a pending reply uses.
				position = (Integer) msg.obj;
				
				type = mCommentsList.get(position).getType();
				
				// The delete request reads the cid from mCommentsList.get(position), so it starts
				// before removeItem drops that entry; the row goes at once without waiting for the
				// server's answer.
				if (type == 2) 
				{
					deleteData(position);
				} else if(type == 1) {
				
					deletePaintData(position);
				}
				mAdapter.removeItem(position);
				
				break;
			// Sent after a successful reply: the list restarts from the first page so the new
			// reply shows. The footer and pull mode are left as they were.
			case PERSON_COMMENT_ADD_REFRESH:
				
				endPageId = "";
				if (mCommentsList != null) {
					mCommentsList.clear();
					mAdapter.notifyDataSetChanged();
				}
				loadData();
				
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// initView must run first, because loadData's callbacks use mPullListView and the views
		// the handler touches.
		initView();
		loadData();
		
	}

	public void initView() {

		setContentView(R.layout.reply_comment_act);
		
		backView = (ImageView) findViewById(R.id.common_act_back);
		backView.setOnClickListener(this);
		
		TextView tv = (TextView) findViewById(R.id.common_act_title);
		tv.setText(getString(R.string.comment));
		
		mTextView = (TextView) findViewById(R.id.no_comment);
		// Inflated without a parent so it can be attached as a list footer later.
		noMoreView = LayoutInflater.from(this).inflate(R.layout.nomore, null);
		noMoreView.setVisibility(View.VISIBLE);
		
		replyLayout = (RelativeLayout) findViewById(R.id.comment_reply_layout);
		// Hidden until a row's reply link is tapped.
		replyLayout.setVisibility(View.GONE);
		
		replyText = (EditText) findViewById(R.id.comment_content);
		replyText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Either the keyboard's send action or a hardware Enter sends; returning true
				// consumes the action.
				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					sendText();
					
					return true;
				}
				return false;
			}
		});
		replyBtn = (Button) findViewById(R.id.comment_btn);
		replyBtn.setOnClickListener(this);
		
		mPullListView = (PullToRefreshListView) findViewById(R.id.content_comment_pul);
		mListView = mPullListView.getRefreshableView();
		mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
		// The divider height is in pixels.
		mListView.setDividerHeight(10);
		
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// showNoMoreView() added the footer and turned off pull-up, so a pull-down undoes
				// both before reloading from the first page. A list that the first load never
				// created stays null.
				mListView.removeFooterView(noMoreView);
				mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
				endPageId = "";
				if (mCommentsList != null) {
					mCommentsList.clear();
					mAdapter.notifyDataSetChanged();
				}
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches the page after endPageId; showNoMoreView turns it off once the
				// end is reached.
				loadData();
			}
			
		});
	}
	
	public void loadData() {
		//与我相关
		ProtocolUtil.fetch_message_comment(endPageId, "20", new CallBack() {
			
			@Override
			public void update(JSONObject result) {
				
				// Stat 1 is success and 14 logs out. Any other stat counts as no comments when the
				// list is empty, and as the end of the list otherwise.
				if (result.getInteger("stat") == 1) {
					JSONObject jsObj = result.getJSONObject("result");
					
					if (jsObj != null) {
						// Stored before the array is checked, so the next pull-up continues after
						// this page even when the page was empty.
						endPageId = jsObj.getString("endPage");
						JSONArray jar = jsObj.getJSONArray("comments");
						if (jar.size() > 0) {
							String json = jar.toJSONString();
							// A null list means no page has been bound yet: it is created here and
							// bound once by PERSON_COMMENT_DATA_REFRESH, and later pages are added
							// to the same instance.
							if (mCommentsList == null) {
							    mCommentsList = JSON.parseArray(json, ReplyComment.class);
								mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_REFRESH);
							} else {
								mCommentsList.addAll(JSON.parseArray(json, ReplyComment.class));
								mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_ADD);
							}
						} else {
							// An empty page shows the no-comment text only while no list exists; a
							// list cleared by a pull-down is non-null, so it only completes the
							// refresh.
							if (mCommentsList == null) {
								message = getString(R.string.no_comment);
								mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
							} else {
								mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_ADD);
							}
						}
					}
				} else if (result.getInteger("stat") == 14) {  //登录超时
					
					CommonUtil.Logout(ReplyCommentActivity.this);
					
				} else {
					// For an empty or missing list the server's msg becomes the empty text;
					// otherwise the non-success answer is taken as the end of the pages.
					if (mCommentsList == null || mCommentsList.size() == 0) {
						message = result.getString("msg");
						mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
					} else {
						mHandler.sendEmptyMessage(PERSON_COMMENT_NO_MORE);
					}
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				// The list stays as it was; a pull-down tries again.
				mPullListView.onRefreshComplete();
				ProtocolUtil.toastFail(ReplyCommentActivity.this, error);
			}
		});
		
	}
	
	/**
	 * Called on the first non-empty page. The adapter gets mCommentsList itself, so addAll, clear
	 * and removeItem all act on one list.
	 */
	public void bundleAdapter() {
		
		mAdapter = new ReplyCommentAdapter(ReplyCommentActivity.this, mCommentsList, mHandler);
		mAdapter.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(int i, String json, String tag) {
				Intent intent  = new Intent();
				Bundle bundle = new Bundle();
				
				// Only the avatar tag is handled. The json is the whole list serialized by the
				// adapter at bind time, and i picks the row from it.
				if ("attent_img".equals(tag)) {
					List<ReplyComment> list  = JSON.parseArray(json, ReplyComment.class);
					ReplyComment reply = list.get(i);
					intent.setClass(ReplyCommentActivity.this, OtherUsrActivity.class);
					// For commentType 2 the profile shown is the replier's from getReplyToMe;
					// other rows use the commenter from getComment.
					bundle.putString("uid", reply.getCommentType() == 2 ? ""+reply.getReplyToMe().getCommentUser().getUid()
								: ""+ reply.getComment().getCommentUser().getUid());
					intent.putExtras(bundle);
					startActivity(intent);
				
				}
				
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
    /**
     * Deletes a row after a slide animation, to the left when flag is true and to the right
     * otherwise; nothing happens when the comment's isdetele value is 0.
     */
    protected void removeListItem(View rowView, final int positon,
			final boolean flag) {
    	if (mCommentsList.get(positon).getReplyToMe().getComment().getIsdetele() != 0) 
		{
    		if (flag) {
    			animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.item_anim_left);
    		} else {
    			animation = AnimationUtils.loadAnimation(rowView.getContext(), R.anim.item_anim_right);
    		}
    		animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					
					// Same dispatch and order as PERSON_ATTENT_DELETE_COMMENT: the request reads
					// the entry before removeItem drops it.
					type = mCommentsList.get(positon).getType();
					
					if (type == 2) 
					{
						deleteData(positon);
					} else if(type == 1) {
					
						deletePaintData(positon);
					}
					mAdapter.removeItem(positon);
					animation.cancel();
				}
				
			});
    		rowView.startAnimation(animation);
		}
	}
    
    
    /**
     * Asks the hatch endpoint to delete the comment at position, looked up by its replyToMe cid.
     * The answer changes nothing here; the caller removes the row itself right after.
     */
    public void deleteData(int position) {
		ProtocolUtil.fetch_hatch_comment_delete(""+mCommentsList.get(position).getReplyToMe().getComment().getCid(), new CallBack() 
		{
			
			@Override
			public void update(JSONObject result) {
				
				if (result.getInteger("stat") == 1) 
				{
					
					if (result.getString("msg").equals("success")) 
					{
						
						
					}
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) 
			{
				
			}
			
		});
	}
	
    /**
     * Paint counterpart of deleteData with the same cid lookup; a stat 14 answer also logs the
     * user out.
     */
    public void deletePaintData(int position) {
		
		
		ProtocolUtil.fetch_paint_comment_delete(""+mCommentsList.get(position).getReplyToMe().getComment().getCid(), new CallBack() 
		{
			
			@Override
			public void update(JSONObject result) {
				
				if (result.getInteger("stat") == 1) 
				{
					if (result.getString("msg").equals("success")) 
					{
						
					}
				} else if (result.getInteger("stat") == 14) {  //登录超时
					
					CommonUtil.Logout(ReplyCommentActivity.this);
					
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				
			}
		});
	}
	
	private void showPullListView() {
		mPullListView.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
		
	}

	private void showTextView() {
		mPullListView.setVisibility(View.GONE);
		mTextView.setVisibility(View.VISIBLE);
		
		// The biaoqing string is appended after the message.
		mTextView.setText(message + getResources().getString(R.string.biaoqing));
	}
	
	private void showNoMoreView() {
		mPullListView.setVisibility(View.VISIBLE);
		mTextView.setVisibility(View.GONE);
		
		// Adds the footer; the PULL_FROM_START mode then turns off pull-up, so no more page
		// requests go out until a pull-down restores BOTH.
		mListView.addFooterView(noMoreView);
		
		mPullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
	}
	
    /**
     * Sends a hatch reply. returnid uses the position and type set by PERSON_ATTENT_HATCH_COMMENT,
     * so that message must have come first.
     */
    public void postData(String content) {
		
    	hpid = ""+returnid();
		ProtocolUtil.fetch_hatch_reply(content, hpid, cid, new CallBack() {
			
			@Override
			public void update(JSONObject result) {
				
				if (result.getInteger("stat") == 1) {
					// A stat 1 answer whose msg isn't success changes nothing, and the bar stays
					// hidden.
					if ("success".equals(result.getString("msg"))) {
						
						mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
					}
				} else {
					// The text is still in the input, so the bar comes back with it.
					replyLayout.setVisibility(View.VISIBLE);
					T.show(ReplyCommentActivity.this, result.getString("msg"));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				replyLayout.setVisibility(View.VISIBLE);
				ProtocolUtil.toastFail(ReplyCommentActivity.this, error);
			}
		});
	}
	
	/**
	 * Paint reply with the same flow as postData, except that success needs stat 1 and a success
	 * msg together, and stat 14 logs out.
	 */
	public void postPaintData(String content) {
		
		hpid = ""+returnid();
		ProtocolUtil.fetch_paint_reply(content, "", "", hpid, cid, new CallBack() {
			
			@Override
			public void update(JSONObject result) {
				
				if (result.getInteger("stat") == 1 && "success".equals(result.getString("msg"))) {
					
					mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
					
				} else if (result.getInteger("stat") == 14) {  //登录超时
					
					CommonUtil.Logout(ReplyCommentActivity.this);
				} else {
					// The text is still in the input, so the bar comes back with it.
					replyLayout.setVisibility(View.VISIBLE);
					T.show(ReplyCommentActivity.this, result.getString("msg"));
				}
			}
			
			@Override
			public void onFailure(HttpException error, String msg) {
				replyLayout.setVisibility(View.VISIBLE);
				ProtocolUtil.toastFail(ReplyCommentActivity.this, error);
			}
		});
	}
	
	/**
	 * Example: type 1 at position 3 gives mCommentsList.get(3).getPainting().getPid(); type 2 uses
	 * the hatch painting's hpid; any other type returns 0.
	 */
	public int returnid() {
		int id = 0;
		if (type == 1) {
			id = mCommentsList.get(position).getPainting().getPid();
		} else if (type == 2) {
			id = mCommentsList.get(position).getHatchPainting().getHpid();
		}
		return id;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn:
			sendText();
			break;
		case R.id.common_act_back:
			// Reports RESULT_OK to the calling screen before closing.
			setResult(Activity.RESULT_OK);
			finish();
			break;
		default:
			break;
		}
		
	}

	/**
	 * Text that is empty after trimming only shows a toast and keeps the bar open.
	 */
	public void sendText() {
		String content = replyText.getText().toString();
		if ("".equals(content.trim())) {
			T.show(this, getString(R.string.input_comment));
		}else {
			
			// type comes from the chosen row; with a type other than 1 or 2 nothing is posted, yet
			// the bar below still hides.
			if (type == 2) 
			{
			
				postData(content);
			
			}	else if (type == 1) 
			{
			
				postPaintData(content);
			
			}
			// The bar hides before the answer arrives and the failure callbacks show it again; the
			// typed text stays in the field.
			replyLayout.setVisibility(View.GONE);
			// Toggles the keyboard only while the input method is active.
			if (imm.isActive()) {
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
