/*
 * A RelativeLayout that shows a paged grid of paintings loaded from the server, or a network-error
 * layout when the network check fails at construction. mHandler drives the UI steps. INIT shows
 * the loading dialog once and calls initData, which asks for 15 items after the cursor endpage.
 * The reply either fills the static mDataList for the first time and posts FRESH, which shows the
 * grid and binds the adapter, or appends to it and posts NOTIFY, which refreshes the adapter. A
 * pull-down resets the cursor and clears the list on the next reply, while a pull-up or a touch
 * release near the end of the grid fetches the next page. Once the server reports the end, NOMORE
 * shows a footer and turns off pulling up.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.FindAcitivity;
import la.yuyu.GridAdapter;
import la.yuyu.LoginActivity_;
import la.yuyu.MainApplication;
import la.yuyu.R;
import la.yuyu.Widget.LoadingDialog;
import la.yuyu.YYMainActivity;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Paintings;

public class FindView extends RelativeLayout{

	/**
	 * Created only by the first INIT message, since later INITs from scrolling find it non-null;
	 * it is dismissed on FRESH, NO_DATA or detach.
	 */
	private LoadingDialog myDialog;
	private Context mContext;
	
	public ClearableTextView getmSearchText() {
		return mSearchText;
	}

	public void setmSearchText(ClearableTextView mSearchText) {
		this.mSearchText = mSearchText;
	}

	private PullToRefreshScrollView mPullScrollView;

	private ClearableTextView mSearchText;
	private GridView mGridView;
	private ScrollView mScrollview;
	private Toolbar mToolbar;
	/**
	 * Static, so it is shared by every FindView; null means no page has arrived yet, and that
	 * chooses between the FRESH and NOTIFY paths and decides whether a failure message is shown.
	 */
	public static List<Paintings> mDataList;
	/**
	 * Index of the painting last opened from the grid; updatePaint refreshes that item.
	 */
	private int curPaintPosition;
	private View view;
    private GridAdapter mAdapter;
	/**
	 * True only when the network check passed and the content layout with all its child views was
	 * inflated.
	 */
	private boolean isLayout = false;
	private View noMoreLayout;
	private TextView mNoCollection;

	private String message;
	
	/**
	 * Cursor sent with each fetch and replaced by the endPage of each successful reply; it is also
	 * passed to the reader screen.
	 */
	private String endpage="";    //代表开始
	/**
	 * Set on pull-down and cleared by the first matching reply, which empties the list before the
	 * new page is appended.
	 */
	private boolean isPullFromStart=false;//判断是下拉还是上拉操作
	/**
	 * Last page's "end" flag from the server; a NOTIFY turns it into NOMORE.
	 */
	private boolean isEnd=false;
	private Handler mHandler = new Handler(){

		
		public void handleMessage(android.os.Message msg) {
			
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_FIND_DATA_INIT:
				if(myDialog == null)
				{
					myDialog = new LoadingDialog(mContext);
					myDialog.show();
				}
				initData();
				break;
			case MSG_FIND_DATA_FRESH:
				if(myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				showGridView();
				bundleAdapter();
				break;
			case MSG_FIND_DATA_NOTIFY:
				//fresh data
				if(mAdapter != null)
					mAdapter.notifyDataSetChanged();
				// Reached 100 ms after a later page is appended; the hasMessages check in initData
				// folds several quick replies into one adapter refresh.
				mPullScrollView.onRefreshComplete();
				if(isEnd){
					mHandler.sendEmptyMessage(MSG_FIND_DATA_NOMORE);
				}
				break;
			case MSG_FIND_DATA_DELAY:
				break;
			case MSG_FIND_DATA_NOMORE:
			    noMoreLayout.setVisibility(View.VISIBLE);
			    // Leaves only pull-down enabled; onPullDownToRefresh switches back to BOTH.
			    mPullScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			case MAG_FIND_NO_DATA:
				if(myDialog != null && myDialog.isShowing())
					myDialog.dismiss();
				showText();
				break;
			case MAG_FIND_TIMEOUT:
				// Posted after every pull so the refresh indicator stops even if the request never
				// answers; if the refresh already ended, nothing happens.
				if(mPullScrollView.isRefreshing())
				{
					mPullScrollView.onRefreshComplete();
				}
				break;
			}
		};
		
	};
	
	/**
	 * Distinct msg.what codes handled by mHandler.
	 */
	private static final int MSG_FIND_DATA_INIT  = 1;
	private static final int MSG_FIND_DATA_FRESH = 2;
	private static final int MSG_FIND_DATA_NOTIFY = 3;
	private static final int MSG_FIND_DATA_NOMORE = 4;
	private static final int MSG_FIND_DATA_DELAY = 5;
	private static final int MAG_FIND_NO_DATA = 6;
	private static final int MAG_FIND_TIMEOUT = 7;

	public FindView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(myDialog != null && myDialog.isShowing())
			myDialog.dismiss();		
	}

	public void setEndpage(String endpage) {
		this.endpage = endpage;
	}

	public boolean isInit() {
		return isLayout;
	}

	/**
	 * With no network only the error layout is added and the content fields stay null, so isInit
	 * reports whether the handler paths that touch those views can run.
	 */
	public void init() {
		
		
		if (CommonUtil.checkNetWork(mContext)) {
			// Clearing the shared list makes the first reply take the FRESH path and bind a new
			// adapter.
			mDataList = null;
			view = LayoutInflater.from(mContext).inflate(R.layout.findview,
					null);
			mSearchText = (ClearableTextView)view.findViewById(R.id.search_text);
			mPullScrollView = (PullToRefreshScrollView)view.findViewById(R.id.content_find_pull);
			mScrollview = mPullScrollView.getRefreshableView();
			mGridView = (GridView) view.findViewById(R.id.album_grid);
			noMoreLayout = view.findViewById(R.id.find_nomore_layout);
			mNoCollection = (TextView) view.findViewById(R.id.no_collect);
			addView(view);
			// The first fetch goes through the handler, so the dialog is shown and the request
			// starts once the constructor has returned.
			mHandler.sendEmptyMessage(MSG_FIND_DATA_INIT);
			isLayout = true;
		} else {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.network_invalid, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT, Gravity.CENTER);
			addView(view,params);
			isLayout = false;
		}
	}
	
	public void showText() {	
		
		mPullScrollView.setVisibility(View.GONE);
		mNoCollection.setVisibility(View.VISIBLE);
		// Shows the server's failure message followed by a string resource in place of the grid.
		mNoCollection.setText(message + getResources().getString(R.string.biaoqing));	
	}
	
	public void showGridView(){
		mNoCollection.setVisibility(View.GONE);
		mPullScrollView.setVisibility(View.VISIBLE);
	}
	
	public void initData() {		

		// Snapshot of the cursor this request was made with, compared against endpage when the
		// reply arrives.
		final String page = endpage;
		ProtocolUtil.fetch_find(endpage,"15",new CallBack() {
			
			@Override
			public void update(JSONObject jsonObject) {
				// A reply for a cursor that has moved on since (an earlier fetch of the same page
				// arrived first, or a pull-down restarted) is dropped.
				if(!page.equals(endpage))
					return;
				if(isPullFromStart){
					isPullFromStart=false;
					if(mDataList != null){
						// The list is cleared in place and not set to null, so the adapter keeps
						// the same list and the new page takes the append path. Example: 30 items
						// shown, pull-down reply of 15, the list is cleared and then holds 15, and
						// NOTIFY is posted.
						mDataList.clear();
						mAdapter.notifyDataSetChanged();
					}
				}
				
				// Only stat 1 is handled; any other stat leaves the view unchanged.
				if(jsonObject.getInteger("stat") == 1)
				{
					if(jsonObject.getString("msg").equals("success"))
					{
						JSONObject resultObject = jsonObject.getJSONObject("result");
						if(resultObject!=null){
							isEnd = resultObject.getBoolean("end");
							// toString accepts the cursor whether the server sends it as a number
							// or a string.
							endpage = resultObject.get("endPage").toString();
							JSONArray paintObject = resultObject.getJSONArray("paintings");
							if(paintObject.size()>0){
								String jsonStr = paintObject.toJSONString();
								if(mDataList == null)
								{
									mDataList = JSON.parseArray(jsonStr, Paintings.class);
									// Prevents a second FRESH, which would build and bind a second
									// adapter.
									if(!mHandler.hasMessages(MSG_FIND_DATA_FRESH))
									{
										mHandler.sendEmptyMessage(MSG_FIND_DATA_FRESH);
									}
								}else
								{
									mDataList.addAll(JSON.parseArray(jsonStr, Paintings.class));
									if(!mHandler.hasMessages(MSG_FIND_DATA_NOTIFY))
									{
										mHandler.sendEmptyMessageDelayed(MSG_FIND_DATA_NOTIFY, 100);
									}
								}
							}else{
								// An empty page before any data has arrived shows the empty grid,
								// which a pull can fill later.
								if(mDataList!=null&&!mHandler.hasMessages(MSG_FIND_DATA_NOMORE)){
									 mHandler.sendEmptyMessage(MSG_FIND_DATA_NOMORE);
								}else if(mDataList == null){
									mHandler.sendEmptyMessage(MSG_FIND_DATA_FRESH);
								}
							}
						}
					}else if(mDataList == null)
					{
						message = jsonObject.getString("msg");
						mHandler.sendEmptyMessage(MAG_FIND_NO_DATA);
					}else{
					   //数据加载到底部
						if(!mHandler.hasMessages(MSG_FIND_DATA_NOMORE)){
							 mHandler.sendEmptyMessage(MSG_FIND_DATA_NOMORE);
						}
					}
				}				
			}			

			@Override
			public void onFailure(HttpException error, String msg) {
				// After a failed first load, FRESH still shows the grid area and installs the pull
				// listener, so the user can pull down to retry.
				if(mDataList == null)
					mHandler.sendEmptyMessage(MSG_FIND_DATA_FRESH);
			}
		});
		
	}
	
	/**
	 * Re-fetches the painting at curPaintPosition and copies its recommend, comment count and
	 * favorite state onto the existing object. It needs mDataList and mAdapter to be set and the
	 * position to be valid. Stat 14 logs the user out, and failures are ignored.
	 */
	public void updatePaint() {
		int pid = mDataList.get(curPaintPosition).getPid();

		ProtocolUtil.fetch_single_paint(pid+"",new CallBack() {
			
			@Override
			public void update(JSONObject jsonObject) {
				if(jsonObject.getInteger("stat") == 1)
				{
					if(jsonObject.getString("msg").equals("success"))
					{
						JSONObject result = jsonObject.getJSONObject("result");
						Paintings pt = JSONObject.toJavaObject(result, Paintings.class);
						Paintings old_pt = mDataList.get(curPaintPosition);
						old_pt.setRecommend(pt.getRecommend());
						old_pt.setCommentNum(pt.getCommentNum());
						old_pt.setFavorite(pt.getFavorite());
						mDataList.set(curPaintPosition, old_pt);
						mAdapter.notifyDataSetChanged();
					}
				}else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mContext);
				}
			}			
			
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
		
	}

	/**
	 * Binds a new GridAdapter over the shared list when there is one; the refresh listener is
	 * installed even when the list is still null.
	 */
	public void bundleAdapter() {
		if (mDataList != null) {
			mAdapter = new GridAdapter(mContext, mDataList,
					mGridView.getNumColumns());
			mGridView.setAdapter(mAdapter);
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// An empty auth token sends the user to the login screen instead of the
					// reader.
					if(MainApplication.auth.equals("")){
						mContext.startActivity(new Intent(mContext, LoginActivity_.class));
					}else{
						curPaintPosition = position;
						// 启动新的读图界面
						Intent intent = new Intent();
						intent.setClass(mContext, FindAcitivity.class);
						Bundle bundle = new Bundle();
						// The whole list, the tapped position and the cursor go to the reader; the
						// result comes back to YYMainActivity, so mContext must be that activity
						// for the cast below.
						bundle.putString("json", JSON.toJSONString(mDataList, true));
						bundle.putString("comefrom", "FindView");
						bundle.putInt("position", position);
						bundle.putString("endpage", endpage);
						intent.putExtras(bundle);
						((YYMainActivity) mContext).startActivityForResult(intent,
								YYMainActivity.FINDVIEW_START_PAINT);
					}
					
				}
			});
			mScrollview.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() == MotionEvent.ACTION_UP)
					{
						// Example: 30 items with the last visible position at 25 meets 25 >= 30 -
						// 5, so a fetch is scheduled in 200 ms. A repeated fetch for the same
						// cursor is dropped by the page check in initData. Returning false lets
						// the scroll view still handle the touch.
						if(mGridView.getLastVisiblePosition() >= mGridView.getCount() - 5)//当滚动到最后一行
						{
							mHandler.sendEmptyMessageDelayed(MSG_FIND_DATA_INIT, 200);		
						}
					}
					return false;
				}
			});
		}
		mPullScrollView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// 下拉刷新发生时执行
				noMoreLayout.setVisibility(View.GONE);
				// Turns pull-up back on after NOMORE had turned it off.
				mPullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				// The empty cursor requests the first page again.
				endpage="";
				isPullFromStart=true;
				initData();
				mHandler.sendEmptyMessageDelayed(MAG_FIND_TIMEOUT, CommonUtil.timeout);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				//上拉加载更多
				initData();
				mPullScrollView.getLoadingLayoutProxy().setLastUpdatedLabel(
						CommonUtil.showTime());
				mHandler.sendEmptyMessageDelayed(MAG_FIND_TIMEOUT, CommonUtil.timeout);
			}
		});
	}

}
