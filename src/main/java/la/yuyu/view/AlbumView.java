/*
 * Shows a grid of collections loaded from the server in batches of six, with pull-down to reload
 * from the start and pull-up to add the next batch. The constructor calls init, which either
 * builds the grid and requests the first batch or, with no network, shows a fallback layout
 * instead. Network callbacks fill mDataList and post messages to mHandler, which binds the adapter
 * on the first batch and afterwards only refreshes it. pageId is the offset of the batch being
 * requested, and isPullFromStart tells the next response to clear the list first.
 */
package la.yuyu.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.CollectionAdapter;
import la.yuyu.DetailActivity;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.common.T;
import la.yuyu.model.Collection;

public class AlbumView extends RelativeLayout{
	
	private PullToRefreshScrollView mPullScrollView;
	
	private Context mContext;
	
	private GridView mGridView;
	
	private CollectionAdapter mAdapter;
	
	private List<Collection> mDataList;
	
	/**
	 * The last raw JSON array of collections received, kept as text and then parsed into
	 * Collection objects.
	 */
	private String jsonStr;
	
	private View nomoreLayout;
	//是否初始化
	private boolean isLayout = false;
	
	/**
	 * Set by pull-down. The next response, whatever its status, clears the list before adding its
	 * batch, so old items stay on screen until an answer arrives.
	 */
	private boolean isPullFromStart = false;
	
	private static final int MSG_COLLECTION_DATA_INIT = 1;	
	private static final int MSG_COLLECTION_DATA_FRESH = 2;
	private static final int MSG_COLLECTION_DATA_NOTIFY = 3;
	private static final int MSG_COLLECTION_DATA_NOMORE = 4;	
	private static final int MAG_ALBUM_TIMEOUT = 5;
	
	/**
	 * The offset sent to the server, moved in steps of six: 0 for the first batch, then 6, 12 and
	 * so on with each pull-up.
	 */
	private int pageId = 0;
	
	/**
	 * Response work is posted here so that adapter and view changes run on the thread whose looper
	 * created this view.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_COLLECTION_DATA_INIT:
					initData();
					break;
				case MSG_COLLECTION_DATA_FRESH:
					bundleAdapter();
					break;
				case MSG_COLLECTION_DATA_NOTIFY:
					mAdapter.notifyDataSetChanged();
					mPullScrollView.onRefreshComplete();
					break;
				// An empty batch after data exists ends paging. The footer shows and the mode
				// allows pull-down only, until a pull-down sets BOTH again.
				case MSG_COLLECTION_DATA_NOMORE:
					nomoreLayout.setVisibility(View.VISIBLE);
					mPullScrollView.onRefreshComplete();
					mPullScrollView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
					break;
				case MAG_ALBUM_TIMEOUT:
					// stop a refresh that got no answer in time
					if(mPullScrollView.isRefreshing()){
						mPullScrollView.onRefreshComplete();
					}
					break;
				default:
					break;
			}
		};
	};

	
	public boolean isInit() {
		return isLayout;
	}
	
	public AlbumView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	/**
	 * Builds the grid only when a network is available. Otherwise the network_invalid layout fills
	 * the view and isInit reports false.
	 */
	public void init(){
		if(CommonUtil.checkNetWork(mContext)){
			View view =	LayoutInflater.from(mContext).inflate(R.layout.albumview, null);
			mPullScrollView = (PullToRefreshScrollView) view.findViewById(R.id.content_album_pull);
			mGridView = (GridView) view.findViewById(R.id.album_grid);
			nomoreLayout = view.findViewById(R.id.album_nomore_layout);
			initData();
			addView(view);
			isLayout = true;
		}else{
			View view = LayoutInflater.from(mContext).inflate(R.layout.network_invalid, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(view, params);
			isLayout = false;
		}
	}

	/**
	 * Requests six collections at offset pageId. The first non-empty batch creates mDataList and
	 * posts FRESH, so bundleAdapter runs once; later batches are appended and post NOTIFY. A stat
	 * of 14 logs the user out.
	 */
	public void initData(){
		ProtocolUtil.fetch_collection(""+pageId, "6", new CallBack() {
			
			@Override
			public void update(JSONObject jsonObject) {
				if(isPullFromStart){
					isPullFromStart = false;
					mDataList.clear();
					mAdapter.notifyDataSetChanged();
				}
				if(jsonObject.getInteger("stat")==1){
					JSONObject resultObject = jsonObject.getJSONObject("result");
					if(resultObject!=null){
						JSONArray collectionObject = resultObject.getJSONArray("collection");
						if(collectionObject.size()>0){
							jsonStr = collectionObject.toJSONString();
							if(mDataList==null){
								mDataList = JSON.parseArray(jsonStr,Collection.class);
								mHandler.sendEmptyMessage(MSG_COLLECTION_DATA_FRESH);
							}else{
								mDataList.addAll(JSON.parseArray(jsonStr,Collection.class));
								mHandler.sendEmptyMessage(MSG_COLLECTION_DATA_NOTIFY);
							}	
						}else{
							// An empty first response leaves mDataList null, so no adapter is
							// bound and no footer is shown.
							if(mDataList!=null){
								mHandler.sendEmptyMessage(MSG_COLLECTION_DATA_NOMORE);
							}
						}
					}
				}else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mContext);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// the first page failed: tell the user, as the no-network layout would
				if(mDataList==null){
					T.show(mContext, "网络不可用，请检查网络连接");
				}
				// a failed pull-up asks for the same page next time
				if(pageId>0){
					pageId-=6;
				}
			}
		});	
	}
	
	/**
	 * Runs once, after the first batch. The click handler and refresh listener are therefore only
	 * registered once mDataList is non-null, and the clearing done on pull-down relies on that.
	 */
	public void bundleAdapter(){
		mAdapter = new CollectionAdapter(mContext,mDataList,"album");
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailActivity.class);
				// position indexes mDataList directly, which is the same list the adapter shows.
				intent.putExtra("canFavorite", mDataList.get(position).getPainting().getFavorite().getCanFavorite());
				intent.putExtra("cid",mDataList.get(position).getCid());
				intent.putExtra("title",mDataList.get(position).getTitle());
				mContext.startActivity(intent);
			}
		});
		mPullScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				nomoreLayout.setVisibility(View.GONE);
				mPullScrollView.setMode(PullToRefreshBase.Mode.BOTH);
				// Returns to the first batch. The list itself is cleared only when the response
				// arrives.
				pageId = 0;
				isPullFromStart = true;
				initData();
				// If no answer arrives within CommonUtil.timeout, the TIMEOUT message stops the
				// spinner. The request itself is not cancelled.
				mHandler.sendEmptyMessageDelayed(MAG_ALBUM_TIMEOUT, CommonUtil.timeout);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				// Moves to the next batch before requesting, for example from 6 to 12. onFailure
				// steps back if the request fails.
				pageId+=6;
				initData();
				mHandler.sendEmptyMessageDelayed(MAG_ALBUM_TIMEOUT, CommonUtil.timeout);
			}
		});
	}

}
