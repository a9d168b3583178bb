/*
 * Lists paintings from followed users in pages of pagenum items, with pull-down to reload and
 * pull-up to add more. init inflates the list and calls loadData. The callback in loadData parses
 * the paintings array and posts to mHandler: the first page binds the adapter through
 * bundleAdapter, and later pages are appended and refreshed. The only paging state is pageId, the
 * offset of the next request.
 */
package la.yuyu.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;

import java.util.List;

import la.yuyu.AttentAdapter;
import la.yuyu.R;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.model.Paintings;

public class AttentChildView extends RelativeLayout{
	
	private PullToRefreshListView mPullListView;
	
	private AttentAdapter mAdapter;
	
	private ListView mListView;
	
	private Context mContext;
	
	private List<Paintings> mPaintList; 
	
	private String jsonStr;
	
	private static final int MSG_ATTENT_CHILD_INIT = 1;	
	private static final int MSG_ATTENT_CHILD_FRESH = 2;
	private static final int MSG_ATTENT_CHILD_NOTIFY = 3;
	
	private int pageId = 0;
	
	/**
	 * The page size sent with each request. Pull-up adds it to pageId, giving offsets 0, 5, 10.
	 */
	private int pagenum = 5;
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_ATTENT_CHILD_INIT:
					loadData();
					break;
				case MSG_ATTENT_CHILD_FRESH:
					bundleAdapter();
					break;
				case MSG_ATTENT_CHILD_NOTIFY:
					mAdapter.notifyDataSetChanged();
					mPullListView.onRefreshComplete();
					break;
				default:
					break;
			}
		};
	};

	
	public AttentChildView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public void init(){
		View view =	LayoutInflater.from(mContext).inflate(R.layout.paintview, null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.content_paint_pull);
		
		mListView = mPullListView.getRefreshableView();		
		loadData();
		addView(view);
	}

	/**
	 * When stat is 1 and the paintings array is non-null, the list is filled even if the array is
	 * empty, so an empty page still posts NOTIFY and ends the refresh. A stat of 14 logs the user
	 * out.
	 */
	public void loadData(){
		ProtocolUtil.fetch_follow(""+pageId,""+pagenum,new CallBack() {
			
			@Override
			public void update(JSONObject jsonObject) {
				
				if(jsonObject.getInteger("stat")==1){
					JSONObject resultObject = jsonObject.getJSONObject("result");
					if(resultObject!=null){
						JSONArray paintObject = resultObject.getJSONArray("paintings");
						if(paintObject!=null){
							jsonStr = paintObject.toJSONString();
							if(mPaintList==null){
								mPaintList = JSON.parseArray(jsonStr,Paintings.class);
								mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_FRESH);
							}else{
								mPaintList.addAll(JSON.parseArray(jsonStr,Paintings.class));
								mHandler.sendEmptyMessage(MSG_ATTENT_CHILD_NOTIFY);
							}					
                        }
					}
				}else if(jsonObject.getInteger("stat")==14){
					CommonUtil.Logout(mContext);
				}
			}
			
			@Override
			public void onFailure(HttpException e, String s) {
				// Only ends the spinner. pageId is not rolled back here, so the next pull-up
				// requests the offset after the one that failed.
				mPullListView.onRefreshComplete();
			}
		});	
	}
	
	/**
	 * Runs once, after the first page. The refresh listener below is therefore registered only
	 * once mPaintList exists.
	 */
	public void bundleAdapter(){
		mAdapter = new AttentAdapter(mContext,mPaintList);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
			}
		});
		mAdapter.notifyDataSetChanged();
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The list is cleared before the request is sent, so it stays empty until the
				// first page returns.
				pageId=0;
				mPaintList.clear();
				mAdapter.notifyDataSetChanged();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Moves forward one page before loading, for example from 5 to 10.
				pageId+=pagenum;
				loadData();
			}
		});
	}

}
