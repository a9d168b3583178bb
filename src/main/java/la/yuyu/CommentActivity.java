/*
 * Shows the comments of one item named by the "hpid" extra, and lets the user page through them,
 * like them, delete their own and reply. The "tag" extra picks the endpoints: "Hatch" uses the
 * hatch calls and "Paint" or "Painting" the paint calls. Comments load 20 at a time through
 * ProtocolUtil, and the server's endPage value is kept as the cursor for the next page. The first
 * page that has rows creates the list and the adapter, and later pages append to that list.
 * Network callbacks mostly post codes to mHandler, which changes the views, rows and like counts,
 * and a successful reply clears the list and reloads from the first page.
 */
package la.yuyu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.swipe.SwipeMenu;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipe.SwipeMenuItem;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Comments;
import la.yuyu.view.BaseActivity;

/**
 * Handles clicks itself for three views: the back arrow, the send button and the title-bar button
 * that starts a new top-level comment.
 */
public class CommentActivity extends BaseActivity implements OnClickListener{
	
	private RelativeLayout replyLayout;
	private EditText replyText;
	private Button replyBtn;
	private PullToRefreshSwipeListView mPullListView;
	private PullToRefreshSwipeListView.InternalListView mListView;
	private View noMoreView;
	private ImageView backView;
	private TextView mTextView,replyView;
	private List<Comments> mCommentsList;
	private CommentAdapter mAdapter;
	/**
	 * Paging cursor sent with each load; empty asks for the first page. Each successful load
	 * replaces it with the returned endPage, and pull-down or PERSON_COMMENT_ADD_REFRESH resets it
	 * to empty.
	 */
	private String endPageId="";
	// 活描id
	private String hpid = "";
	/**
	 * Id of the comment a reply goes to; empty sends a top-level comment.
	 * PERSON_ATTENT_HATCH_COMMENT sets it and the title-bar button clears it. clickLove and the
	 * delete methods use their own local cid, not this field.
	 */
	private String cid="";
	/**
	 * Holds the "tag" extra. Any value other than "Hatch", "Paint" or "Painting" makes loading,
	 * deleting and sending skip the network calls.
	 */
	private String TAG="";
	/**
	 * Text for showTextView; the load callbacks set it before they post PERSON_COMMENT_NO_ADD.
	 */
	private String message;
	private String replyNick="";
	Animation animation;
	float x, y, upx, upy;
	/**
	 * Message codes that mHandler switches on; each value is distinct, so a code maps to exactly
	 * one case.
	 */
	public static final int PERSON_COMMENT_DATA_REFRESH = 1;
	public static final int PERSON_COMMENT_DATA_ADD = 2;
	public static final int PERSON_COMMENT_NO_ADD = 3;
	public static final int PERSON_COMMENT_NO_MORE = 4;
	public static final int PERSON_ATTENT_HATCH_COMMENT = 5;
	public static final int PERSON_ATTENT_DELETE_COMMENT = 6;
	public static final int PERSON_COMMENT_ADD_REFRESH =7;
	public static final int PERSON_COMMENT_ADD_TIMEOUT =8;
	public static final int PERSON_COMMENT_LOVE = 9;
	public static final int PERSON_COMMENT_LOVE_REFRESH = 10;
	/**
	 * Every view and adapter change goes through this Handler, which is bound to the thread that
	 * created the activity. Network callbacks only post messages or set fields, except that a
	 * failed send brings the reply bar back, and a failed send or delete shows the error (they run
	 * on that thread too).
	 */
	private Handler mHandler=new Handler(){
		
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			switch (msg.what) {
			// First page with rows: the list was just created, so a new adapter is bound to it.
			case PERSON_COMMENT_DATA_REFRESH:
				showPullListView();
				bundleAdapter();
				imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
			  //回调键盘事件，隐藏或者现实
				break;
			// A later page was appended, or an empty page came back while rows exist; both just
			// redraw and stop the spinner.
			case PERSON_COMMENT_DATA_ADD:
				mAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				break;
			case PERSON_COMMENT_NO_ADD:
				showTextView();
				break;
			// Only loadPaintData posts this; it adds the footer and stops pull-up until a
			// pull-down removes the footer again.
			case PERSON_COMMENT_NO_MORE:
				mPullListView.onRefreshComplete();
				showNoMoreView();
				break;
			case PERSON_ATTENT_HATCH_COMMENT:
				// The Bundle carries position, cid, nick and uid of the tapped comment.
				Bundle bundleData =msg.getData();
				position = bundleData.getInt("position");
				cid = bundleData.getInt("cid") + "";
				replyNick = bundleData.getString("nick");
				int uid = bundleData.getInt("uid");
				// On one's own comment the text and hint stay as they were, though cid and
				// position still change, so the next send replies to that comment.
				if(MainApplication.uid != uid){
					replyText.setText("");
					replyText.setHint(getString(R.string.reply)+replyNick);
					replyText.setHintTextColor(getResources().getColor(R.color.text_default));
				}
				// The bar and keyboard appear only when the bar is hidden, so a second tap only
				// changes the reply target.
				if(replyLayout.getVisibility()!=View.VISIBLE){
					replyLayout.setVisibility(View.VISIBLE);
					replyText.requestFocus();
					imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
				//回调键盘事件，隐藏或者现实
				}
				break;
			case PERSON_ATTENT_DELETE_COMMENT:
				// msg.obj must be an Integer row index within mCommentsList.
				position= (Integer)msg.obj;
				
				if(TAG.equals("Hatch")){
					// The delete call reads the cid from mCommentsList, so it must run before
					// removeItem drops the row.
					deleteData(position);
				}else if(TAG.equals("Paint")||TAG.equals("Painting")){
					deletePaintData(position);
				}
				
				mAdapter.removeItem(position);
				break;
			case PERSON_COMMENT_ADD_REFRESH:
				// Clearing the list rather than setting it to null makes the reload take the
				// append path, so the adapter built earlier stays bound.
				endPageId="";
				if(mCommentsList!=null){
					mCommentsList.clear();
					mAdapter.notifyDataSetChanged();};
				addData();
				break;
			case PERSON_COMMENT_ADD_TIMEOUT:
				// The timeout only ends a spinner that is still running; if a load already
				// finished it, this does nothing.
				if(mPullListView.isRefreshing()){
					mPullListView.onRefreshComplete();
				}
				break;
			case PERSON_COMMENT_LOVE:
				Bundle data = msg.getData();
				position= data.getInt("position");
				// The like and unlike callbacks carry the tapped row's item and the flag they set, so
				// a later tap, delete or reload before the reply arrives does not move the refresh to
				// another row.
				if(mCommentsList.get(position).getComment().getCommentLike().getIsCommentLike()==0){
					clickLove(position);
				}else {
					clickCancelLove(position);
				}
				break;
			case PERSON_COMMENT_LOVE_REFRESH:
				// This sets the local like flag (arg1) and count of the row (obj) without reading them
				// from the server. It runs only after a like or unlike call returns stat 1 and msg
				// "success"; failures, and a row that already has that flag (a double tap), stay as
				// they were.
				Comments item = (Comments) msg.obj;
				if(item.getComment().getCommentLike().getIsCommentLike()==0 && msg.arg1==1){
					item.getComment().getCommentLike().setIsCommentLike(1);
					item.getComment().getCommentLike().setNum(item.getComment().getCommentLike().getNum()+1);
				}else if(item.getComment().getCommentLike().getIsCommentLike()!=0 && msg.arg1==0){
					item.getComment().getCommentLike().setIsCommentLike(0);
					item.getComment().getCommentLike().setNum(item.getComment().getCommentLike().getNum()-1);
				}
				mAdapter.notifyDataSetChanged();
				
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Row index last read by mHandler for a reply target, delete or like.
	 */
	private int position;
	/**
	 * Set in initView and used to toggle the soft keyboard.
	 */
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getData must run before addData because hpid and TAG decide what is fetched, and
		// initView must run first so the callbacks find their views.
		getData();
		initView();
		addData();
	}
	
	/**
	 * Fetches the page after endPageId with the endpoints TAG selects; with no match nothing is
	 * requested.
	 */
	public void addData(){
		
		if(TAG.equals("Hatch")){
			loadData();
		}else if(TAG.equals("Paint")||TAG.equals("Painting")){
			loadPaintData();
		}
	}

	
	public void getData()
	{
		Intent intent = this.getIntent();
	 if (intent != null)
	 {
		 // Reads the item id and the endpoint tag from the starting Intent's extras.
		 hpid = intent.getExtras().getString("hpid");
		 TAG = intent.getExtras().getString("tag");
	 }
              
	}
	
	public void initView() {
			// The layout must be set before any findViewById call below.
			setContentView(R.layout.comment_act);
			backView= (ImageView)findViewById(R.id.common_act_back);
			backView.setOnClickListener(this);
			((TextView)findViewById(R.id.common_act_title)).setText(getString(R.string.comment));
			
			mTextView=(TextView)findViewById(R.id.no_comment);
			// Inflated with no parent; it shows only once showNoMoreView adds it as a footer.
			noMoreView = LayoutInflater.from(this).inflate(R.layout.nomore, null);
			noMoreView.setVisibility(View.VISIBLE);
			
			replyLayout=(RelativeLayout)findViewById(R.id.comment_reply_layout);
			replyText=(EditText)findViewById(R.id.comment_content);
			replyText.setImeOptions(EditorInfo.IME_ACTION_SEND);  
			replyText.setOnEditorActionListener(new OnEditorActionListener() {
				
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
				{
				      boolean handled = false;
				      // Sends on the keyboard's Send action, or on Enter from a hardware key;
				      // event is null when the action comes from the keyboard button.
				      if (actionId == EditorInfo.IME_ACTION_SEND||(event!=null&&event.getKeyCode()==KeyEvent.KEYCODE_ENTER)) {
				    	  sendText();
				          handled = true;
				      }
				      return handled;
				}
			});
			replyBtn=(Button)findViewById(R.id.comment_btn);
			replyBtn.setOnClickListener(this);
			// 初始化view
			mPullListView = (PullToRefreshSwipeListView) findViewById(R.id.content_comment_pul);
			mListView=(PullToRefreshSwipeListView.InternalListView)mPullListView.getRefreshableView();
			mListView.setDivider(new ColorDrawable(getResources().getColor(R.color.toolbar_color)));
			// The divider takes the toolbar colour and is 10 px high.
			mListView.setDividerHeight(10);
			imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Title-bar button that resets the input to a new top-level comment.
			replyView=(TextView)findViewById(R.id.common_act_change);
			replyView.setVisibility(View.VISIBLE);
			replyView.setOnClickListener(this);
			
			 // Each row gets one swipe item: a red Delete button 300 px wide.
			 SwipeMenuCreator creator = new SwipeMenuCreator() {

	                @Override
	                public void create(SwipeMenu menu) {
	                    // create "open" item
	                    SwipeMenuItem openItem = new SwipeMenuItem(
	                            getApplicationContext());
	                    // set item background
	                    openItem.setBackground(new ColorDrawable(Color.rgb(
	                            0xFF, 0x00,
	                            0x00)));
	                    // set item width
	                    openItem.setWidth(300);
	                    // set item title
	                    openItem.setTitle(getString(R.string.comment_delete));
	                    // set item title fontsize
	                    openItem.setTitleSize(18);
	                    // set item title font color
	                    openItem.setTitleColor(Color.WHITE);
	                    // add to menu
	                    menu.addMenuItem(openItem);

	                }
	            };
	            mListView.setMenuCreator(creator);
			
			// 侧滑菜单点击事件
	            mListView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
					
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
	                   // The swiped row goes through removeListItem, which skips comments whose
	                   // isdetele is 0.
	                   removeListItem(position);
					   return false;
					
					}
				});
			
			mPullListView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Dropping the footer and restoring BOTH undoes showNoMoreView, so pull-up
					// works again after a full reload.
					mListView.removeFooterView(noMoreView);
					mPullListView.setMode(Mode.BOTH);
					endPageId="";
					// The list is cleared, not set to null, so the reload takes the append path
					// and keeps the existing adapter, which is told at once. A list that the first
					// load never created stays null.
					if(mCommentsList!=null){
						mCommentsList.clear();
						mAdapter.notifyDataSetChanged();}
					addData();
					 // The spinner ends after CommonUtil.timeout ms even when the load posts
					 // nothing, as with stat 14 or an empty onFailure.
					 mHandler.sendEmptyMessageDelayed(PERSON_COMMENT_ADD_TIMEOUT, CommonUtil.timeout);
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					// Pull-up continues from the current endPageId, so it appends the next page.
					addData();
					 mHandler.sendEmptyMessageDelayed(PERSON_COMMENT_ADD_TIMEOUT, CommonUtil.timeout);
				}
			});
		
	    
    }
	
	
	
	// 获取活描评论数据
		public void loadData() {
			
			// Example: the first call sends endPageId "" and count "20"; the reply's endPage is
			// kept, and the next pull-up asks for the page after it.
			ProtocolUtil.fetch_hatch_comment(hpid, endPageId, "20", new CallBack() {
				public void update(JSONObject result) {
					if (result.getInteger("stat") == 1)
			        {
			            JSONObject JSONResult = result.getJSONObject("result");
			            if (JSONResult != null){
							// endPage is stored before the rows are checked, so an empty page
							// still moves the cursor.
							endPageId = JSONResult.getString("endPage");
							JSONArray JSONcomments = JSONResult.getJSONArray("comments");
			                if (JSONcomments.size() > 0)
			                {   
			                	 String comments = JSONcomments.toJSONString();
			                     if (mCommentsList ==null)
			                     {
			                    	 mCommentsList = JSON.parseArray(comments, Comments.class);
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_REFRESH);
			                     }
			                     else
			                     {
			                    	 mCommentsList.addAll(JSON.parseArray(comments, Comments.class));
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_ADD);
			                     }
			                }
			                else
			                {	
			                	 // No rows ever loaded shows the no-comment text; otherwise an
			                	 // empty page just redraws and ends the spinner.
			                	 if (mCommentsList == null)
			                     {
			                		 message = getString(R.string.no_comment);
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
			                     }
			                     else
			                     {
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_ADD);
			                     }
			                }
			            }
			        }
					else if (result.getInteger("stat") == 14) {
						// stat 14 hands off to CommonUtil.Logout and posts no message.
						CommonUtil.Logout(CommentActivity.this);
					}
			        else
			        {
			        	// Any other stat hides the list and shows the server's msg, even if rows
			        	// are loaded.
			        	message = result.getString("msg");
			            mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
			        }
				}

				public void onFailure(HttpException error, String msg) {

				}
			});

		}
		/**
		 * Same paging as loadData, except that an empty page or error stat with rows already shown
		 * posts PERSON_COMMENT_NO_MORE instead of replacing the list.
		 */
		public void loadPaintData() {
			ProtocolUtil.fetch_paint_comment(hpid, endPageId, "20", new CallBack() {
				public void update(JSONObject result) {

					if (result.getInteger("stat") == 1)
			        {
			            JSONObject JSONResult = result.getJSONObject("result");
			            if (JSONResult != null){

			                JSONArray JSONcomments = JSONResult.getJSONArray("comments");
			                endPageId = JSONResult.getString("endPage");
			                if (JSONcomments.size() > 0)
			                {
			                	String comments = JSONcomments.toJSONString();
			                	if (mCommentsList ==null)
			                     {
			                		mCommentsList = JSON.parseArray(comments, Comments.class);
			                    	 mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_REFRESH);
			                     }
			                     else
			                     {
			                    	 mCommentsList.addAll(JSON.parseArray(comments, Comments.class));
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_DATA_ADD);
			                     }
			                }
			                else
			                {
			                	if (mCommentsList == null)
			                     {
			                		message = getString(R.string.no_comment);
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
			                     }
			                     else
			                     {
			                         mHandler.sendEmptyMessage(PERSON_COMMENT_NO_MORE);
			                     }
			                	
			                }
			            }
			        }
					else if (result.getInteger("stat") == 14) {
						CommonUtil.Logout(CommentActivity.this);
					}
			        else
			        {
			        	// With rows showing, an error stat keeps them and shows the end-of-list
			        	// footer instead of the server message.
			        	if (mCommentsList == null || mCommentsList.size() == 0)
			        	{
			        		message = result.getString("msg");
			        		mHandler.sendEmptyMessage(PERSON_COMMENT_NO_ADD);
			        	}
			        	else
			        	{
			        		mHandler.sendEmptyMessage(PERSON_COMMENT_NO_MORE);
			        	}

			        }
				}

				public void onFailure(HttpException error, String msg) {

				}
			});
		}
		/**
		 * Builds a new adapter over mCommentsList and gives it mHandler, then binds it to the list
		 * view.
		 */
		public void bundleAdapter(){
			
			mAdapter=new CommentAdapter(this,mCommentsList,mHandler);
			mAdapter.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(int postion, String json, String tag) {
					
					Intent intent=new Intent();
					Bundle bundle=new Bundle();
					// Only the "attent_img" tag opens OtherUsrActivity; the json is parsed as a
					// comment array, and the user uid at postion goes in as the string extra
					// "uid".
					if("attent_img".equals(tag)){
						intent.setClass(CommentActivity.this, OtherUsrActivity.class);
						bundle.putString("uid", JSON.parseArray(json, Comments.class).get(postion).getCommentUser().getUid()+"");
             			intent.putExtras(bundle);
			        	startActivity(intent);
					}
				}
			});
			mListView.setAdapter(mAdapter);
       
		}
		
		/**
		 * Deletes the comment at position through the swipe menu; a row whose isdetele is 0 is
		 * left as it is.
		 */
		public void removeListItem(int position){
			if (mCommentsList.get(position).getComment().getIsdetele()==0) {
				return;
			}
			if(TAG.equals("Hatch")){
				deleteData(position);
			}else if(TAG.equals("Paint")||TAG.equals("Painting")){
				deletePaintData(position);
			}
			// The row is removed locally right away; a failed server delete shows the error and
			// reloads the list, which brings the comment back.
			mAdapter.removeItem(position);
		}
		
		 /**
		  * Animated variant: frontType picks the left or right slide animation, and the delete and
		  * row removal wait until the animation ends.
		  */
		 protected void removeListItem(View rowView,
                   final int positon, boolean frontType) {
			if (mCommentsList.get(positon).getComment().getIsdetele()==0) {
				return;
			}
           if (frontType) {
               animation = AnimationUtils.loadAnimation(rowView.getContext(),
                      R.anim.item_anim_left);
           } else {
               animation = AnimationUtils.loadAnimation(rowView.getContext(),
                      R.anim.item_anim_right);
           }
          
           animation.setAnimationListener(new AnimationListener() {
       
           	  public void onAnimationStart(Animation animation) {
           		 
                  }
       
                public void onAnimationRepeat(Animation animation) {

                }

		@Override
		public void onAnimationEnd(Animation animation) {
			if(TAG.equals("Hatch")){
				deleteData(positon);
			}else if(TAG.equals("Paint")||TAG.equals("Painting")){
				deletePaintData(positon);
			}
			mAdapter.removeItem(positon);
			animation.cancel();
			
		}
           });
           rowView.startAnimation(animation);
     }
		 
		 public void clickLove(int ps){
			 // The row is taken at tap time and its cid goes to the like call; on stat 1 with msg
			 // "success" it posts PERSON_COMMENT_LOVE_REFRESH with arg1 1 and that row.
			 final Comments item = mCommentsList.get(ps);
			 String cid =mCommentsList.get(ps).getComment().getCid()+"";
			 ProtocolUtil.fetch_comment_like(cid, new CallBack() {

				@Override
				public void update(JSONObject result) {
					
					if (result.getInteger("stat") == 1 && result.getString("msg").equals("success"))
			        {
							mHandler.obtainMessage(PERSON_COMMENT_LOVE_REFRESH, 1, 0, item).sendToTarget();
			        }
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					
				}
			});
		}
		 
		 public void clickCancelLove(int ps){
			 // Unlike counterpart of clickLove: the same checks, but arg1 is 0 so the refresh
			 // clears the flag and decrements the count.
			 final Comments item = mCommentsList.get(ps);
			 String cid =mCommentsList.get(ps).getComment().getCid()+"";
			 ProtocolUtil.fetch_comment_like_cancel(cid, new CallBack() {

				@Override
				public void update(JSONObject result) {
					
					if (result.getInteger("stat") == 1 && result.getString("msg").equals("success"))
			        {
						
							mHandler.obtainMessage(PERSON_COMMENT_LOVE_REFRESH, 0, 0, item).sendToTarget();
			        }
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {

					
				}
			});
		}
		
		// 删除活描评论
		public void deleteData(int position) {
			// Reads the cid at position now; the callback runs after the row is removed, so it
			// never reads the list.
			String cid=mCommentsList.get(position).getComment().getCid()+"";
			ProtocolUtil.fetch_hatch_comment_delete(cid, new CallBack() {
				
				@Override
				public void update(JSONObject result) {
					if (result.getInteger("stat") == 1 && result.getString("msg").equals("success"))
			        {
			            
			        }
					else
					{
						// The row is already gone from the list, so a reload brings the kept
						// comment back.
						T.show(CommentActivity.this, result.getString("msg"));
						mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
					}
					
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ProtocolUtil.toastFail(CommentActivity.this, error);
					// A network failure also reloads, restoring the row that was removed locally.
					mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
				}
			});
		}

		// 删除画图评论
				public void deletePaintData(int position) {
					
					// Paint version of deleteData; it also logs out on stat 14, and stat 1 with
					// any msg leaves the list as it is.
					String cid=mCommentsList.get(position).getComment().getCid()+"";
					ProtocolUtil.fetch_paint_comment_delete(cid, new CallBack() {
						
						@Override
						public void update(JSONObject result) {

							if (result.getInteger("stat") == 1)
					        {
								if (result.getString("msg").equals("success"))
					            {
								}
					        }
							else if (result.getInteger("stat") == 14)
					        {
								CommonUtil.Logout(CommentActivity.this);
					        }
							else
							{
								// The row is already gone from the list, so a reload brings the
								// kept comment back.
								T.show(CommentActivity.this, result.getString("msg"));
								mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
							}
						
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ProtocolUtil.toastFail(CommentActivity.this, error);
							mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
						}
					});
				}
		
		 /**
		  * Shows the list and hides the no-comment text.
		  */
		 private void showPullListView() {
				mPullListView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.GONE);
			}

			private void showTextView() {
				mPullListView.setVisibility(View.GONE);
				mTextView.setVisibility(View.VISIBLE);
				// Shows message followed by the R.string.biaoqing text.
				mTextView.setText(message+getResources().getString(R.string.biaoqing));
			}
			
			private void showNoMoreView() {
				mPullListView.setVisibility(View.VISIBLE);
				mTextView.setVisibility(View.GONE);
				// Adds the footer each time it is called; onPullDownToRefresh removes it and
				// restores BOTH.
				mListView.addFooterView(noMoreView);
				mPullListView.setMode(Mode.PULL_FROM_START);
			}
			
			//提交评论数据
			public void postData(String content) {
				
				ProtocolUtil.fetch_hatch_reply(content, hpid,cid,new CallBack() {
					// 返回数据
					public void update(JSONObject result) {
						if (result.getInteger("stat") == 1)
				        {
			                if ("success".equals(result.getString("msg")))
			                {
			                	mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
			                	
			              
			                }
				        }
						else
						{
							// The text is still in the input, so the bar comes back with it.
							replyLayout.setVisibility(View.VISIBLE);
							T.show(CommentActivity.this, result.getString("msg"));
						}
					}

					// 返回错误码
					public void onFailure(HttpException error, String msg) {
						replyLayout.setVisibility(View.VISIBLE);
						ProtocolUtil.toastFail(CommentActivity.this, error);
					}
				});
			}
			
			public void postPaintData(String content) {
				
				// The two empty strings fill the extra parameters the paint reply takes before
				// hpid and cid.
				ProtocolUtil.fetch_paint_reply(content,"","", hpid,cid, new CallBack() {
					
					public void update(JSONObject result) {
						
						if (result.getInteger("stat") == 1)
				        {
				           
			                if ("success".equals(result.getString("msg")))
			                {
			                	mHandler.sendEmptyMessage(PERSON_COMMENT_ADD_REFRESH);
			                }
				           
				        }
						else if (result.getInteger("stat") == 14)
				        {
							CommonUtil.Logout(CommentActivity.this);
				        }
						else
						{
							// The text is still in the input, so the bar comes back with it.
							replyLayout.setVisibility(View.VISIBLE);
							T.show(CommentActivity.this, result.getString("msg"));
						}
					}
					public void onFailure(HttpException error, String msg) {
						replyLayout.setVisibility(View.VISIBLE);
						ProtocolUtil.toastFail(CommentActivity.this, error);
					}
				});
	   }
			
			@Override
			protected void onActivityResult(int requestCode, int resultCode, Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Closes once the placed comment is sent, so the viewer refreshes after it.
				if (requestCode == 2) {
					finish();
				}
			}

			@Override
			protected void onStop() {
				super.onStop();
				
			}

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.common_act_back:
					// RESULT_OK goes back to the caller before closing.
					setResult(Activity.RESULT_OK);
					finish();
					break;
				case R.id.comment_btn:
					sendText();
					break;
				case R.id.common_act_change:
					// Clearing cid makes the next send a top-level comment and not a reply.
					cid="";
					replyText.getText().clear();
					replyText.setHint(R.string.comment);
					if(replyLayout.getVisibility()!=View.VISIBLE){
					replyLayout.setVisibility(View.VISIBLE);
					}
				// The common_act_change case falls through to default, which only breaks.
				default:
					break;
				}
				
			}
			
			/**
			 * Sends the input when it holds more than whitespace. For example "  " trims to "" and
			 * only shows a prompt, while " hi " is sent untrimmed.
			 */
			public void sendText(){
				String txt = replyText.getText().toString();
				if("".equals(txt.trim()))
				{
					T.show(this, this.getString(R.string.input_comment));
				}
				else
				{
					if(TAG.equals("Hatch")){
						postData(txt);
					}else if(TAG.equals("Paint")){
						postPaintData(txt);
					}else if(TAG.equals("Painting")){
						// "Painting" sends nothing here: it passes hpid, text and cid to
						// LocationCommentActivity under request code 2.
						Intent intent = new Intent();
						Bundle mbundle = new Bundle();
						intent.setClass(this, LocationCommentActivity.class);
						mbundle.putString("hpid", hpid);
						mbundle.putString("content", txt);
						mbundle.putString("cid", cid);
						intent.putExtras(mbundle);
						startActivityForResult(intent, 2);
						
					}
					// The bar hides as soon as a send starts; the failure callbacks show it again
					// with the text still in place.
					replyLayout.setVisibility(View.GONE);
					 if(imm.isActive()){  
				    	 imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);  
				            //回调键盘事件，隐藏或者现实
				        } 
				}
			}
}
