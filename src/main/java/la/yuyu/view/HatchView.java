/*
 * A RelativeLayout that inflates the paint list layout and, through initData, fills an in-memory
 * list with twenty numbered placeholder strings. The constructor only stores the context, so init
 * must be called before the list view exists. GetDataTask waits two seconds off the main thread,
 * then on the main thread appends one string chosen by the outer list's current pull mode,
 * refreshes the given adapter and ends the pull refresh.
 */
package la.yuyu.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import la.yuyu.GridAdapter;
import la.yuyu.R;

/**
 * 孵化选项界面
 * 
 */
public class HatchView extends RelativeLayout{

	private Context mContext;
	private PullToRefreshListView mPullListView;
	private GridAdapter mAdapter;
	private ListView mListView;
	private List<String> mDataList;

	public HatchView(Context context) {
		super(context);
		mContext = context;
	}
	
	/**
	 * initData runs before addView, so the list is ready when the view is attached.
	 */
	public void init() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.paintview,
				null);
		mPullListView = (PullToRefreshListView) view.findViewById(R.id.content_paint_pull);
		mListView = mPullListView.getRefreshableView();
		initData();
		addView(view);
	}

	public void initData() {		
		mDataList = new ArrayList<String>();
		// Produces the strings "0" through "19".
		for(int i=0;i<20;i++)
		{
			mDataList.add(i+"");
		}
	}

	public class GetDataTask extends AsyncTask<Void, Void, Void> {
		private PullToRefreshListView mPullRefreshListView;
		private BaseAdapter mAdapter;
		private List<String> mListItems;

		public GetDataTask(PullToRefreshListView listview,
				BaseAdapter adapter, List<String> listItems) {
			mPullRefreshListView = listview;
			mAdapter = adapter;
			mListItems = listItems;
		}

		/**
		 * Blocks only the background thread; an interrupt is logged and the task still completes.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			// Simulates a background job.
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// Call onRefreshComplete when the list has been refreshed.
			PullToRefreshBase.Mode mode = mPullListView.getCurrentMode();
			// Reads the mode of the outer view's mPullListView, not of the list passed to the
			// task.
			if (mode == PullToRefreshBase.Mode.PULL_FROM_START) {
				mListItems.add("这是刷新出来的数据foot");
			} else {
				mListItems.add("这是刷新出来的数据boot");
			}
			mAdapter.notifyDataSetChanged();
			mPullRefreshListView.onRefreshComplete();
		}
	}

}
