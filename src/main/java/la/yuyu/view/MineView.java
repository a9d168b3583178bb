/*
 * Builds a user's profile page inside a RelativeLayout: a header with avatar, id, sign and follow
 * controls, and pull-to-refresh lists of paintings, hatches and collections. The constructor calls
 * init, which inflates the full layout only when the network check passes and queues
 * MSG_MINE_DATA_INIT. That message runs loadData, whose reply runs initPerson and displayLayout,
 * which choose the painter or non-painter layout and start the first list load. Each load method
 * requests one page by item offset, merges the page into a list field and posts a code to
 * mHandler. The handler binds an adapter for the first page, notifies it for later pages, or shows
 * end and empty hints, and it finishes the spinner. The offsets, pull-from-start flags and end
 * flags are shared between the refresh listeners and the network callbacks, and uid (empty for the
 * own page) decides which header controls appear.
 */
package la.yuyu.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

import la.yuyu.AttentActivity;
import la.yuyu.AttentPaintAdapter;
import la.yuyu.AttentPaintDetailActivity;
import la.yuyu.CollectionAdapter;
import la.yuyu.DetailActivity;
import la.yuyu.FindAcitivity;
import la.yuyu.GridAdapter;
import la.yuyu.HatchAdapter;
import la.yuyu.MainApplication;
import la.yuyu.MessageActivity;
import la.yuyu.OnItemClickListener;
import la.yuyu.OtherUsrActivity;
import la.yuyu.R;
import la.yuyu.SettingActivity;
import la.yuyu.common.CallBack;
import la.yuyu.common.CommonUtil;
import la.yuyu.common.ImageUtil;
import la.yuyu.common.ProtocolUtil;
import la.yuyu.eventbus.Event;
import la.yuyu.model.Collection;
import la.yuyu.model.Hatch;
import la.yuyu.model.Paintings;
import la.yuyu.model.Person;

public class MineView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Keys for the mHandler switch. Only their distinctness matters, and all 25 values differ, so
	 * a new code must not reuse one of them.
	 */
	private static final int MSG_MINE_DATA_INIT = 0x0001;
	private static final int MSG_MINE_PERSON_COLLECTION_FREASH = 0x0003;
	private static final int MSG_MINE_PERSON_COLLECTION_NOTIFY = 0x0004;
	private static final int MSG_MINE_PERSON_HATCH_FREASH = 0x0005;
	private static final int MSG_MINE_PERSON_HATCH_NOTIFY = 0x0006;
	private static final int MSG_MINE_PERSON_ALBUM_FREASH = 0x0007;
	private static final int MSG_MINE_PERSON_ALBUM_NOTIFY = 0x0008;
	private static final int MSG_MINE_PRESON_ALBUM_NOMORE = 0x0009;
	private static final int MSG_MINE_PRESON_HATCH_NOMORE = 0x000a;
	private static final int MSG_MINE_PRESON_COLLECTION_NOMORE = 0x000b;
	private static final int MAG_PERSON_NO_DATA = 0x000c;
	private static final int MSG_MINE_PERSON_FAVORITE_FREASH = 0x000d;
	private static final int MSG_MINE_PERSON_FAVORITE_NOTIFY = 0x000e;
	private static final int MSG_MINE_PERSON_FAVORITE_LOVE_FREASH = 0x000f;
	private static final int MSG_MINE_PERSON_FAVORITE_LOVE_NOTIFY = 0x0010;
	private static final int MSG_MINE_FAVORITE_ALBUM_NOMORE = 0x0011;
	private static final int MSG_MINE_FAVORITE_COLLECT_NOMORE = 0x0012;
	private static final int MAG_PERSON_PAINTER_NO_DATA = 0x0013;
	private static final int MSG_MINE_PERSON_INFO_FRESH = 0x0002;
	private static final int MSG_MINE_PERSON_PAINT_TIMEOUT = 0x14;
	private static final int MSG_MINE_PERSON_HATCH_TIMEOUT = 0x15;
	private static final int MSG_MINE_PERSON_COLL_TIMEOUT = 0x16;
	private static final int MSG_MINE_PERSON_LOVE_TIMEOUT = 0x17;
	private static final int MAG_MINE_PERSON_FAVOR_TIMEOUT = 0x18;
	private static final int MSG_MINE_PERSON_FAVORITE_NOMORE = 0x19;

	/**
	 * Either the mineview layout or the network_invalid layout, whichever init inflated.
	 * MinePopWindow also receives it as its parent view.
	 */
	private View rootView;
	private ImageView mPersonImg, mPersonMsg, backView, mPainterImage,showPop;
	private TextView mJuJuId, mPersonSign;
	private RadioGroup radioGroup;
	private RadioButton mAlbumBtn, mCollectionBtn;
	private RelativeLayout mTabLayout;
	private PullToRefreshListView mPullListView, mPullPaintGridView;
	private PullToRefreshScrollView mPullGridView, mAlbumPullGridView;
	private PullToRefreshGridView mPullFavoriteView;
	/**
	 * Null until loadData gets a successful reply. The handler cases for love and favorite
	 * messages read getIsPainter from it.
	 */
	private Person person;
	/**
	 * True only when init inflated the full profile layout. It is false for the offline layout,
	 * where none of the view fields are bound.
	 */
	private boolean isLayout;
	private GridView mAlbumGridView, mGridView, mFavoriteView;
	/**
	 * Null means the list has not been loaded yet. The tab listeners and displayLayout test for
	 * null to decide whether to fetch, and the adapters wrap these same list objects.
	 */
	private List<Hatch> mHatchList;
	/**
	 * mCollectionList backs the collection grid, and mFavoriteList backs the non-painter album
	 * grid fed by loadMyColl.
	 */
	private List<Collection> mCollectionList, mFavoriteList;
	private List<Paintings> mPaintList;
	/**
	 * Filled by loadMyCollection. For painters it is shown below the collections in
	 * mDeviderListView, and for others it is shown in mPainterGridView.
	 */
	private List<Collection> mLovePaintList;

	private ListView mListView;
	private ListView mPainterGridView, mDeviderListView;
	private HatchAdapter hatchAdapter;
	private GridAdapter paintAdapter;
	private CollectionAdapter collAdapter, loveAdapter;
	private AttentPaintAdapter favoriteAdapter;
	private RadioGroup mPainterGroup;
	private TextView mMineText;
	private Button mPersonAttent;
	private TextView noCollect, mSettingImage;
	private LinearLayout mPainterLayout, mNotPainterLayout;
	private TextView mNoPaintCollect;
	private View attentLayout, noMoreLayout, noMoreLayout_painter, deviderLine,deviderListLine;
	/**
	 * Empty when built by the one-argument constructor, which means the own profile. Otherwise it
	 * holds the profile owner's id and is sent with every request.
	 */
	private String uid = "";
	private Context mContext;
	/**
	 * The server's msg text, saved just before a no-data message is posted. showText and
	 * showPaintText build the empty-state text from it.
	 */
	private String message = " ";
	/**
	 * Set by a pull-down. The matching callback then clears its list before adding the new page,
	 * so the first page replaces the old content instead of being appended to it.
	 */
	private boolean paintPullFromStart = false;
	private boolean hatchPullFromStart = false;
	private boolean collPullFromStart = false;
	private boolean favorPullFromStart = false;
	private boolean lovePullFromStart = false;
	/**
	 * Item offsets sent as the page parameter. They step by the page size: 12 for paintings and 6
	 * for the others.
	 */
	private int paintpageId = 0;
	private int hatchpageId = 0;
	private int albumpageId = 0;
	private int favoriteId = 0;
	private int favoritepaintId = 0;
	/**
	 * The collection reply's end flag. Once it is true, pull-up on the collection scroll view
	 * pages through loadMyCollection instead.
	 */
	private boolean isEnd = false;
	/**
	 * The paintings reply's end flag. It decides MSG_MINE_PRESON_ALBUM_NOMORE and is also passed
	 * to FindAcitivity.
	 */
	private boolean isPaintingEnd = false;
	/**
	 * Makes the first favorites page after the collections end request offset 0 instead of 6.
	 */
	private boolean isFirst = true;
	/**
	 * True only through the two-argument constructor, even if that uid equals the logged-in
	 * user's.
	 */
	private boolean isOtherUser = false;
	/**
	 * The network callbacks post codes here instead of touching views. Each case runs on the
	 * looper of the thread that constructed this view.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Queued by init, so loadData starts only after init has bound every view.
			case MSG_MINE_DATA_INIT:
				loadData();
				break;
			case MSG_MINE_PERSON_INFO_FRESH:
				initPerson();
				break;
			// First page of collections: make the collection view visible, create the adapter over
			// the new list, and stop the spinner.
			case MSG_MINE_PERSON_COLLECTION_FREASH:
				showCollView();
				bundleCollAdapter();
				mPullGridView.onRefreshComplete();
				break;
			// Later pages were added to the same list object the adapter holds, so notifying is
			// enough.
			case MSG_MINE_PERSON_COLLECTION_NOTIFY:
				collAdapter.notifyDataSetChanged();
				mPullGridView.onRefreshComplete();
				break;
			case MSG_MINE_PERSON_HATCH_FREASH:
				showHatchView();
				bundleHatchAdapter();
				mPullListView.onRefreshComplete();
				break;
			case MSG_MINE_PERSON_HATCH_NOTIFY:
				hatchAdapter.notifyDataSetChanged();
				mPullListView.onRefreshComplete();
				break;
			case MSG_MINE_PERSON_ALBUM_FREASH:
				showPaintView();
				bundlePaintAdapter();
				mAlbumPullGridView.onRefreshComplete();
				break;
			case MSG_MINE_PERSON_ALBUM_NOTIFY:
				paintAdapter.notifyDataSetChanged();
				mAlbumPullGridView.onRefreshComplete();
				break;
			// Shows the end marker and limits the scroll view to pull-down, so no further pages
			// are requested. It then selects the last item; with 24 paintings loaded, that is
			// selection 23.
			case MSG_MINE_PRESON_ALBUM_NOMORE:
				noMoreLayout.setVisibility(View.VISIBLE);
				mAlbumPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				mAlbumPullGridView.onRefreshComplete();
				if (mAlbumGridView != null && mPaintList != null) {
					mAlbumGridView.setSelection(mPaintList.size() -1 );
				}
				break;
			case MSG_MINE_PRESON_HATCH_NOMORE:
				noMoreLayout.setVisibility(View.VISIBLE);
				mPullListView.onRefreshComplete();
				break;
			// Only the divider is shown. The mode stays BOTH because pull-up then continues into
			// loadMyCollection once isEnd is set.
			case MSG_MINE_PRESON_COLLECTION_NOMORE:
				deviderLine
						.setVisibility(View.VISIBLE);
				mPullGridView.onRefreshComplete();
				break;
			case MAG_PERSON_NO_DATA:
				showText();
				break;
			case MSG_MINE_PERSON_FAVORITE_FREASH:
				showFavoriteView();
				bundleMyPaintAdapter();
				mPullFavoriteView.onRefreshComplete();
				break;
			case MSG_MINE_PERSON_FAVORITE_NOTIFY:
				loveAdapter.notifyDataSetChanged();
				mPullFavoriteView.onRefreshComplete();
				break;
			// Painters show the loved items in the list below their collections inside
			// mPullGridView. Others get the separate mPullPaintGridView list and its adapter.
			case MSG_MINE_PERSON_FAVORITE_LOVE_FREASH:
				if (person.getIsPainter() == 1) {
					bundleDeviderAdapter();
					mPullGridView.onRefreshComplete();
				} else {
					showMyCollectView();
					BundleLoveAdapter();
					mPullPaintGridView.onRefreshComplete();
				}
				break;
			case MSG_MINE_PERSON_FAVORITE_LOVE_NOTIFY:
				// For painters a later page rebuilds the divider adapter instead of notifying it.
				if (person.getIsPainter() == 1) {
					bundleDeviderAdapter();
					mPullGridView.onRefreshComplete();
				} else {
					favoriteAdapter.notifyDataSetChanged();
					mPullPaintGridView.onRefreshComplete();
				}
				break;
			case MSG_MINE_FAVORITE_COLLECT_NOMORE:
				mPullPaintGridView.onRefreshComplete();
				break;
			case MSG_MINE_FAVORITE_ALBUM_NOMORE:
				mPullFavoriteView.onRefreshComplete();
				break;
			case MAG_PERSON_PAINTER_NO_DATA:
				showPaintText();
				break;
			// This timeout completes the paintings scroll view
			// (mAlbumPullGridView). The painting refresh listeners post it.
			case MSG_MINE_PERSON_PAINT_TIMEOUT:
				if (mAlbumPullGridView.isRefreshing()) {
					mAlbumPullGridView.onRefreshComplete();
				}
				break;
			case MSG_MINE_PERSON_HATCH_TIMEOUT:
				if (mPullListView.isRefreshing()) {
					mPullListView.onRefreshComplete();
				}
				break;
			// This completes the collections scroll view (mPullGridView). The
			// collection refresh listeners post it.
			case MSG_MINE_PERSON_COLL_TIMEOUT:
				if (mPullGridView.isRefreshing()) {
					mPullGridView.onRefreshComplete();
				}
				break;
			case MSG_MINE_PERSON_LOVE_TIMEOUT:
				if (mPullPaintGridView.isRefreshing()) {
					mPullPaintGridView.onRefreshComplete();
				}
				break;
			case MAG_MINE_PERSON_FAVOR_TIMEOUT:
				if (mPullFavoriteView.isRefreshing()) {
					mPullFavoriteView.onRefreshComplete();
				}
				break;
			// For painters, the end of the loved items ends all pull-up paging on the shared
			// collection scroll view.
			case MSG_MINE_PERSON_FAVORITE_NOMORE:
				if (person.getIsPainter() == 1) {
					deviderListLine.setVisibility(View.VISIBLE);
					mPullGridView.onRefreshComplete();
					mPullGridView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					// The hint is the same for both tabs. Only the spinner that is stopped depends
					// on which painter tab is checked.
					if (mPainterGroup.getCheckedRadioButtonId() == R.id.mine_painter_paint_tab_btn) {
						noMoreLayout_painter.setVisibility(View.VISIBLE);
						mPullFavoriteView.onRefreshComplete();
					} else {
						noMoreLayout_painter.setVisibility(View.VISIBLE);
						mPullPaintGridView.onRefreshComplete();
					}
				}
				break;

			default:
				break;
			}
		}
	};
	/**
	 * Set once a vertical drag passes TOUCH_SLOP. This class only ever sets it to true.
	 */
	private boolean isMoveUp = false;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Distance in event coordinates that a drag must exceed in one axis before it counts as
	 * movement.
	 */
	private final int TOUCH_SLOP = 50;

	/**
	 * Opens the logged-in user's own profile, leaving uid empty.
	 */
	public MineView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * Opens the profile of the given uid and marks it as another user's, even if the id is the
	 * caller's own.
	 */
	public MineView(Context context, String uid) {
		super(context);
		mContext = context;
		this.uid = uid;
		this.isOtherUser = true;
		init();
	}

	/**
	 * Callers can use this to tell whether the full layout was built or the offline page was shown
	 * instead.
	 */
	public boolean isInit() {
		return isLayout;
	}

	public void init() {
		// Without a network, only the offline page is added and no view field is bound, so
		// loading, clicks and the touch hints all depend on this branch.
		if (CommonUtil.checkNetWork(mContext)) {
			rootView = LayoutInflater.from(mContext).inflate(
					R.layout.mineview, null);
			mPersonImg = (ImageView) rootView.findViewById(R.id.mine_usr_img);
			mJuJuId = (TextView) rootView.findViewById(R.id.mine_usr_id);
			mPersonSign = (TextView) rootView.findViewById(R.id.mine_usr_sign);
			mPersonMsg = (ImageView) rootView.findViewById(R.id.person_msg);
			mPainterImage = (ImageView) rootView.findViewById(R.id.painter_image);
			mPersonAttent = (Button) rootView.findViewById(R.id.person_attent);
			backView = (ImageView) rootView.findViewById(R.id.mine_back);
			showPop = (ImageView) rootView.findViewById(R.id.show_pop);
			
			showPop.setOnClickListener(this);
			backView.setOnClickListener(this);
			mPersonMsg.setOnClickListener(this);
			mPersonAttent.setOnClickListener(this);
			attentLayout = rootView.findViewById(R.id.attent_layout);
			attentLayout.setOnClickListener(this);
			radioGroup = (RadioGroup) rootView.findViewById(R.id.mine_radiobtn);
			mTabLayout = (RelativeLayout) rootView
					.findViewById(R.id.mine_tab_layout);
			// Each tab makes its own view the only visible one and fetches its data only the first
			// time, when its list is still null.
			radioGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.mine_paint_tab_btn:
								showPaintView();
								// Later tab switches only show the view again. Fresh data then
								// comes only through the pull-down listeners.
								if (mPaintList == null) {
									loadPaintData();
								}
								break;
							case R.id.mine_hatch_tab_btn:
								showHatchView();
								if (mHatchList == null) {
									loadHatchData();
								}
								break;
							case R.id.mine_album_tab_btn:
								showCollView();
								if (mCollectionList == null) {
									loadCollectData();
								}
								break;

							default:
								break;
							}
						}
					});
			noCollect = (TextView) rootView.findViewById(R.id.no_collect);
			mPullGridView = (PullToRefreshScrollView) rootView
					.findViewById(R.id.mine_coll_grid);
			mGridView = (GridView) rootView.findViewById(R.id.mine_love_mygrid);
			deviderLine = rootView.findViewById(R.id.mine_love_devider);
			deviderListLine = rootView.findViewById(R.id.mine_love_devider_list);
			mDeviderListView = (ListView) rootView.findViewById(R.id.mine_coll_listview);

			mPullListView = (PullToRefreshListView) rootView
					.findViewById(R.id.mine_hatch_listview);
			mListView = mPullListView.getRefreshableView();
			mAlbumPullGridView = (PullToRefreshScrollView) rootView
					.findViewById(R.id.mine_album_grid);
			mAlbumGridView = (GridView) rootView
					.findViewById(R.id.mine_album_mygrid);
			noMoreLayout = rootView.findViewById(R.id.mine_nomore_layout);
			noMoreLayout_painter = rootView
					.findViewById(R.id.mine_nomore_painter_layout);
			// Sent through the handler and not called directly. The message cannot be handled
			// until init returns, so the views bound below exist by then.
			mHandler.sendEmptyMessage(MSG_MINE_DATA_INIT);

			mMineText = (TextView) rootView.findViewById(R.id.mine_name);
			mSettingImage = (TextView) rootView.findViewById(R.id.mine_setting);
			mSettingImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(mContext,"settingbutton");
					Intent intent = new Intent();
					intent.setClass(mContext, SettingActivity.class);
					mContext.startActivity(intent);
				}
			});
			mPainterLayout = (LinearLayout) rootView
					.findViewById(R.id.mine_painter);
			mNotPainterLayout = (LinearLayout) rootView
					.findViewById(R.id.mine_not_painter);
			mPainterGroup = (RadioGroup) rootView
					.findViewById(R.id.mine_painter_radiobtn);
			mAlbumBtn = (RadioButton) rootView
					.findViewById(R.id.mine_painter_paint_tab_btn);
			mCollectionBtn = (RadioButton) rootView
					.findViewById(R.id.mine_painter_album_tab_btn);
			// The first painter tab loads the album via loadMyColl into mFavoriteList, and the
			// second loads loadMyCollection into mLovePaintList. Each tab fetches only while its
			// list is null.
			mPainterGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							switch (checkedId) {
							case R.id.mine_painter_paint_tab_btn:
								if (mFavoriteList == null) {
									loadMyColl();
								} else {
									showFavoriteView();
								}
								break;
							case R.id.mine_painter_album_tab_btn:
								if (mLovePaintList == null) {
									loadMyCollection();
								} else {
									showMyCollectView();
								}
								break;
							default:
								break;
							}
						}
					});
			
			// A pull-to-refresh list and a pull-to-refresh grid share the non-painter area.
			// showFavoriteView and showMyCollectView make one of them visible at a time.
			mPullPaintGridView = (PullToRefreshListView) rootView
					.findViewById(R.id.mine_favorite_collect_grid);
			mPainterGridView = mPullPaintGridView.getRefreshableView();
			mPullFavoriteView = (PullToRefreshGridView) rootView
					.findViewById(R.id.mine_favorite_my_grid);
			mFavoriteView = mPullFavoriteView.getRefreshableView();
			mNoPaintCollect = (TextView) rootView
					.findViewById(R.id.no_painter_collect);
			// Three header modes. An empty uid is the own page without a back button. A uid equal
			// to the logged-in id is the own page opened with a back button and the popup. Any
			// other uid is another user's page with a follow button and "ta" tab labels.
			if ("".equals(uid)) {
				mPersonAttent.setVisibility(View.GONE);
				mAlbumBtn.setText(R.string.mine_album);
				mCollectionBtn.setText(R.string.mine_collection);
				attentLayout.setVisibility(View.VISIBLE);
				backView.setVisibility(View.GONE);
				showPop.setVisibility(View.GONE);
			} else if (uid.equals(""+MainApplication.uid)) {
				mPersonAttent.setVisibility(View.GONE);
				mAlbumBtn.setText(R.string.mine_album);
				mSettingImage.setVisibility(View.GONE);
				mCollectionBtn.setText(R.string.mine_collection);
				attentLayout.setVisibility(View.VISIBLE);
				mPersonMsg.setVisibility(View.GONE);
				backView.setVisibility(View.VISIBLE);
				showPop.setVisibility(View.VISIBLE);
			} else {
				// A visitor's page hides the settings, message and follower entries, which belong
				// to the logged-in user.
				mPersonAttent.setVisibility(View.VISIBLE);
				mAlbumBtn.setText(R.string.ta_album);
				mCollectionBtn.setText(R.string.ta_collection);
				mSettingImage.setVisibility(View.GONE);
				mPersonMsg.setVisibility(View.GONE);
				attentLayout.setVisibility(View.GONE);
				backView.setVisibility(View.VISIBLE);
				showPop.setVisibility(View.VISIBLE);
			}
			addView(rootView);
			isLayout = true;
		} else {
			// The offline page fills this layout. isLayout stays false, which dispatchTouchEvent
			// relies on.
			rootView = LayoutInflater.from(mContext).inflate(
					R.layout.network_invalid, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			addView(rootView, params);
			isLayout = false;
		}
	}

	/**
	 * Fetches the profile for uid. Only a reply with stat 1, msg "success" and a non-null result
	 * fills person and refreshes the header. onFailure does nothing, so the header stays empty
	 * after a failed request.
	 */
	public void loadData() {
		ProtocolUtil.fetch_person(uid, new CallBack() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void update(JSONObject obj) {
				if (obj.getInteger("stat") == 1
						&& obj.getString("msg").equals("success")) {
					JSONObject mresult = obj.getJSONObject("result");
					if (mresult != null) {
						person = JSON.parseObject(mresult.toJSONString(),
								Person.class);
						mHandler.sendEmptyMessage(MSG_MINE_PERSON_INFO_FRESH);
					}
				} else if (obj.getInteger("stat") == 14) {
					CommonUtil.Logout(mContext);
				}
			}
		});
	}

	/**
	 * Requests 6 collections from offset albumpageId. The reply appends, starts the list, or posts
	 * the no-more or no-data codes.
	 */
	public void loadCollectData() {
		ProtocolUtil.fetch_person_collection(albumpageId + "", "6", uid,
				new CallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed pull-up asks for the same page next time.
						if (albumpageId > 0) {
							albumpageId -= 6;
						}
					}

					@Override
					public void update(JSONObject result) {
						// The list is cleared before the status is checked, so a pull-down
						// answered with a stat other than 1 also leaves the grid empty.
						if (collPullFromStart) {
							collPullFromStart = false;
							mCollectionList.clear();
							collAdapter.notifyDataSetChanged();
						}
						if (result.getInteger("stat") == 1) {
							if (result.getString("msg").equals("success")) {
								JSONObject mResult = result
										.getJSONObject("result");
								if (mResult != null) {
									JSONArray jsonArray = mResult
											.getJSONArray("collection");
									isEnd = mResult.getBoolean("end");
									// Null entries are dropped before parsing. A page of [a, null,
									// b] adds 2 collections.
									JSONArray mJsonArray = new JSONArray();
									for (int i = 0; i < jsonArray.size(); i++) {
										if (jsonArray.get(i) != null) {
											mJsonArray.add(jsonArray.get(i));
										}
									}
									// A page that has only nulls counts as empty.
									if (mJsonArray.size() > 0) {
										String str = mJsonArray.toJSONString();
										if (mCollectionList == null) {
											mCollectionList = JSON.parseArray(
													str, Collection.class);
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_COLLECTION_FREASH);
										} else {
											mCollectionList.addAll(JSON
													.parseArray(str,
															Collection.class));
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_COLLECTION_NOTIFY);
										}
									} else {
										// An empty page after earlier pages marks the end. An
										// empty first page posts nothing here, so the view stays
										// as it was.
										if (mCollectionList != null) {
											mHandler.sendEmptyMessage(MSG_MINE_PRESON_COLLECTION_NOMORE);
										}
									}
									// The server's end flag posts no-more even when the page had
									// items, so the divider appears right after the last page.
									if (isEnd) {
										mHandler.sendEmptyMessage(MSG_MINE_PRESON_COLLECTION_NOMORE);
									}
								}
							} else {
								// A msg other than "success" means no data on the first load and
								// the end of the list after that.
								if (mCollectionList == null) {
									message = result.getString("msg");
									mHandler.sendEmptyMessage(MAG_PERSON_NO_DATA);
								} else {
									mHandler.sendEmptyMessage(MSG_MINE_PRESON_COLLECTION_NOMORE);
								}
							}
						} else if (result.getInteger("stat") == 14) {
							CommonUtil.Logout(mContext);
						}
					}
				});
	}

	/**
	 * Requests 6 hatches from offset hatchpageId. There is no end flag, so paging ends only when
	 * the server answers with a msg other than "success".
	 */
	public void loadHatchData() {
		ProtocolUtil.fetch_person_hatch(hatchpageId + "", "6", uid,
				new CallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed pull-up asks for the same page next time.
						if (hatchpageId > 0) {
							hatchpageId -= 6;
						}
					}

					@Override
					public void update(JSONObject obj) {
						// As with collections, the clear comes before the status check.
						if (hatchPullFromStart) {
							hatchPullFromStart = false;
							mHatchList.clear();
							hatchAdapter.notifyDataSetChanged();
						}
						if (obj.getInteger("stat") == 1) {
							if (obj.getString("msg").equals("success")) {
								JSONObject mresult = obj
										.getJSONObject("result");
								if (mresult != null) {
									JSONArray jsonArray = mresult
											.getJSONArray("hatchs");
									// Only a missing array is skipped. An empty array still
									// creates the list on the first load and binds an empty
									// adapter.
									if (jsonArray != null) {
										String str = jsonArray.toJSONString();
										if (mHatchList == null) {
											mHatchList = JSON.parseArray(str,
													Hatch.class);
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_HATCH_FREASH);
										} else {
											mHatchList.addAll(JSON.parseArray(
													str, Hatch.class));
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_HATCH_NOTIFY);
										}
									}
								}
							} else {
								// Here the first load shows the shared no-data text, and a later
								// load shows the end marker.
								if (mHatchList == null) {
									message = obj.getString("msg");
									mHandler.sendEmptyMessage(MAG_PERSON_NO_DATA);
								} else {
									mHandler.sendEmptyMessage(MSG_MINE_PRESON_HATCH_NOMORE);
								}
							}
						} else if (obj.getInteger("stat") == 14) {
							CommonUtil.Logout(mContext);
						}
					}
				});
	}

	/**
	 * Paintings page by 12 from paintpageId. It is the only load with a branch for statuses other
	 * than 1 and 14, which shows the no-data text if nothing is listed.
	 */
	public void loadPaintData() {
		ProtocolUtil.fetch_person_painting(paintpageId + "", "12", uid,
				new CallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed pull-up asks for the same page next time.
						if (paintpageId > 0) {
							paintpageId -= 12;
						}
					}

					@Override
					public void update(JSONObject obj) {
						// A pull-down empties the grid before the reply is read, so a
						// failed-status reply leaves no paintings.
						if (paintPullFromStart) {
							paintPullFromStart = false;
							mPaintList.clear();
							paintAdapter.notifyDataSetChanged();
						}
						if (obj.getInteger("stat") == 1) {
							if (obj.getString("msg").equals("success")) {
								JSONObject result = obj
										.getJSONObject("result");
								if (result != null) {
									JSONArray jsonArray = result
											.getJSONArray("paintings");
									// The end flag is read before the page is checked. An empty
									// page shows the no-data text only when nothing is listed, and,
									// if end is true, the end marker.
									isPaintingEnd = result.getBoolean("end");
									if (jsonArray != null
											&& jsonArray.size() != 0) {
										String str = jsonArray.toJSONString();
										if (mPaintList == null) {
											mPaintList = JSON.parseArray(str,
													Paintings.class);
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_ALBUM_FREASH);
										} else {
											mPaintList.addAll(JSON.parseArray(
													str, Paintings.class));
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_ALBUM_NOTIFY);
										}
									} else if (mPaintList == null || mPaintList.size() == 0) {
										message = obj.getString("msg");
										mHandler.sendEmptyMessage(MAG_PERSON_NO_DATA);
									}
								}
								// This is checked even after a successful first page. A first page
								// with end true therefore shows the end marker at once and limits
								// the grid to pull-down.
								if (isPaintingEnd) {
									mHandler.sendEmptyMessage(MSG_MINE_PRESON_ALBUM_NOMORE);
								}
							} else {
								if (mPaintList == null) {
									message = obj.getString("msg");
									mHandler.sendEmptyMessage(MAG_PERSON_NO_DATA);
								} else {
									mHandler.sendEmptyMessage(MSG_MINE_PRESON_ALBUM_NOMORE);
								}
							}
						} else if (obj.getInteger("stat") == 14) {
							CommonUtil.Logout(mContext);
						} else {
							// Any other stat keeps the current grid and shows the no-data text
							// only when nothing has loaded.
							if (mPaintList == null || mPaintList.size() == 0) {
								message = obj.getString("msg");
								mHandler.sendEmptyMessage(MAG_PERSON_NO_DATA);
							}
						}
					}
				});
	}

	/**
	 * Requests 6 loved items from offset favoriteId. Unlike the collection, hatch and painting
	 * loads, onFailure here leaves the offset as it was.
	 */
	public void loadMyCollection() {
		ProtocolUtil.fetch_collect_my(uid, favoriteId + "", "6",
				new CallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void update(JSONObject obj) {
						// Null-guarded, unlike the other loads, because a painter's pull-down on
						// the collections sets lovePullFromStart before any loved items exist.
						if (lovePullFromStart) {
							lovePullFromStart = false;
							if (mLovePaintList != null) {
								mLovePaintList.clear();
								favoriteAdapter.notifyDataSetChanged();
							}
						}
						if (obj.getInteger("stat") == 1) {
							if (obj.getString("msg").equals("success")) {
								JSONObject mResult = obj
										.getJSONObject("result");
								if (mResult != null) {
									JSONArray jsonArray = mResult
											.getJSONArray("collection");
									JSONArray mJsonArray = new JSONArray();
									for (int i = 0; i < jsonArray.size(); i++) {
										if (jsonArray.get(i) != null) {
											mJsonArray.add(jsonArray.get(i));
										}
									}
									if (mJsonArray.size() > 0) {
										String str = mJsonArray
												.toJSONString();
										if (mLovePaintList == null) {
											mLovePaintList = JSON.parseArray(
													str,
													Collection.class);
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_LOVE_FREASH);
										} else {
											mLovePaintList
													.addAll(JSON
															.parseArray(
																	str,
																	Collection.class));
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_LOVE_NOTIFY);
										}
									} else if (mLovePaintList == null) {
										message = obj.getString("msg");
										mHandler.sendEmptyMessage(MAG_PERSON_PAINTER_NO_DATA);
									} else {
										mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
									}
								}
								// Checked outside the page branch, so a non-empty last page also
								// posts FAVORITE_NOMORE.
								if (mResult != null && mResult.getBoolean("end")) {
									mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
								}
							} else {
								if (mLovePaintList == null) {
									message = obj.getString("msg");
									mHandler.sendEmptyMessage(MAG_PERSON_PAINTER_NO_DATA);
								} else {
									mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
								}
							}
						} else if (obj.getInteger("stat") == 14) {
							CommonUtil.Logout(mContext);
						}
					}
				});
	}

	/**
	 * Uses the same collection endpoint as loadCollectData, but with its own offset
	 * favoritepaintId and its own list mFavoriteList, which feed the non-painter album grid.
	 */
	public void loadMyColl() {
		ProtocolUtil.fetch_person_collection(favoritepaintId + "", "6", uid,
				new CallBack() {

					@Override
					public void onFailure(HttpException error, String msg) {
					}

					@Override
					public void update(JSONObject obj) {
						// mFavoriteList must already exist here. The pull-down listener that sets
						// this flag is attached only after the first page has been bound.
						if (favorPullFromStart) {
							favorPullFromStart = false;
							mFavoriteList.clear();
							loveAdapter.notifyDataSetChanged();
						}
						if (obj.getInteger("stat") == 1) {
							if (obj.getString("msg").equals("success")) {
								JSONObject mResult = obj
										.getJSONObject("result");
								if (mResult != null) {
									JSONArray jsonArray = mResult
											.getJSONArray("collection");
									JSONArray mJsonArray = new JSONArray();
									for (int i = 0; i < jsonArray.size(); i++) {
										if (jsonArray.get(i) != null) {
											mJsonArray.add(jsonArray.get(i));
										}
									}
									if (mJsonArray.size() > 0) {
										String str = mJsonArray
												.toJSONString();
										if (mFavoriteList == null) {
											mFavoriteList = JSON.parseArray(
													str,
													Collection.class);
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_FREASH);
										} else {
											mFavoriteList
													.addAll(JSON
															.parseArray(
																	str,
																	Collection.class));
											mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOTIFY);
										}
									} else if (mFavoriteList == null) {
										message = obj.getString("msg");
										mHandler.sendEmptyMessage(MAG_PERSON_PAINTER_NO_DATA);
									} else {
										mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
									}
								}
								// With end true and a non-empty page, the no-more hint and the
								// stopped spinner follow the new items.
								if (mResult != null && mResult.getBoolean("end")) {
									mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
								}
							} else {
								if (mFavoriteList == null) {
									message = obj.getString("msg");
									mHandler.sendEmptyMessage(MAG_PERSON_PAINTER_NO_DATA);
								} else {
									mHandler.sendEmptyMessage(MSG_MINE_PERSON_FAVORITE_NOMORE);
								}
							}
						} else if (obj.getInteger("stat") == 14) {
							CommonUtil.Logout(mContext);
						}
					}
				});
	}

	/**
	 * Fills the header from person, then hands off to displayLayout, which starts the first list
	 * load.
	 */
	public void initPerson() {
		ImageUtil.HeadImagedisplay(mContext, mPersonImg,
				person.getImage(), 0);
		mJuJuId.setText(mContext.getString(R.string.jujuid)
				+ person.getJujuId());
		mMineText.setText(person.getNick() + mContext.getString(R.string.zhuye));
		mPersonSign.setText(person.getSign());
		// Only on the own page opened without a uid: it stores the user's id and subtitle setting
		// in MainApplication and registers the id as the push alias. Later comparisons against
		// MainApplication.uid depend on this.
		if ("".equals(uid)) {
			MainApplication.uid = person.getUid();
			MainApplication.isSubtitles = person.getIsSubtitles();
			MiPushClient
					.setAlias(mContext, person.getUid() + "", null);
		}
		// Runs after the header is filled because it reads isPainter and isFollow from the same
		// person.
		displayLayout();
	}

	public void displayLayout() {
		// isPainter 0 shows the non-painter layout and loads the person's collections through
		// loadMyColl. Any other value shows the painter layout and loads paintings. A reload of
		// the person (after a head-image change) keeps the lists already loaded.
		if (person.getIsPainter() == 0) {
			mPainterLayout.setVisibility(View.GONE);
			mNotPainterLayout.setVisibility(View.VISIBLE);
			mPainterImage.setVisibility(View.GONE);
			// The second painter tab is kept only on the own profile, so visitors see just the
			// album tab.
			if ("".equals(uid)||uid.equals(""+MainApplication.uid)) {
				mPainterGroup.getChildAt(1).setVisibility(View.VISIBLE);
			} else {
				mPainterGroup.getChildAt(1).setVisibility(View.GONE);
			}
			if (mFavoriteList == null) loadMyColl();
		} else {
			mPainterLayout.setVisibility(View.VISIBLE);
			mNotPainterLayout.setVisibility(View.GONE);
			mPainterImage.setVisibility(View.VISIBLE);
			if (mPaintList == null) loadPaintData();
		}
		// An isFollow of 0 shows the add-follow background. Any other value shows the cancel
		// background, the same state onClick sets after a follow.
		if (person.getIsFollow() == 0) {
			mPersonAttent.setBackgroundResource(R.drawable.add_attent);
		} else {
			mPersonAttent.setBackgroundResource(R.drawable.cancel_attent);
		}
	}

	/**
	 * Empty state for the tabbed lists. It hides all three tab views and the end marker and shows
	 * noCollect in their place.
	 */
	public void showText() {
		noCollect.setVisibility(View.VISIBLE);
		mPullGridView.setVisibility(View.GONE);
		mPullListView.setVisibility(View.GONE);
		// A msg of "success" with no items means an empty result, so a generic no-result text is
		// used. Other messages are shown as the server sent them, with the emoticon string added.
		if (message.equals("success")) {
			noCollect.setText(getResources().getString(R.string.no_result)
					+ getResources().getString(R.string.biaoqing));
		} else {
			noCollect.setText(message
					+ getResources().getString(R.string.biaoqing));
		}
		mAlbumPullGridView.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
	}

	/**
	 * Empty state for the non-painter area. It hides both of its lists and shows mNoPaintCollect.
	 */
	public void showPaintText() {
		mNoPaintCollect.setVisibility(View.VISIBLE);
		mPullPaintGridView.setVisibility(View.GONE);
		if (message.equals("success")) {
			mNoPaintCollect.setText(getResources().getString(
					R.string.no_result)
					+ getResources().getString(R.string.biaoqing));
		} else {
			// On the own profile the server text is kept as it is.
			if ("".equals(uid)||uid.equals(""+MainApplication.uid)) {
				mNoPaintCollect.setText(message
						+ getResources().getString(R.string.biaoqing));
			} else {
				// For another user's page, the polite second-person character is replaced by the
				// third-person one, so the server text reads as being about that user.
				mNoPaintCollect.setText(message.replace("您", "他")
						+ getResources().getString(R.string.biaoqing));
			}
		}
		mPullFavoriteView.setVisibility(View.GONE);
	}

	/**
	 * The non-painter area has two lists. These two methods make exactly one of them visible.
	 */
	public void showFavoriteView() {
		mPullPaintGridView.setVisibility(View.GONE);
		mPullFavoriteView.setVisibility(View.VISIBLE);
	}

	public void showMyCollectView() {
		mPullPaintGridView.setVisibility(View.VISIBLE);
		mPullFavoriteView.setVisibility(View.GONE);
	}

	/**
	 * The three show methods each make one of the tab views visible and hide the empty text and
	 * the end marker.
	 */
	public void showCollView() {
		noCollect.setVisibility(View.GONE);
		mPullGridView.setVisibility(View.VISIBLE);
		mPullListView.setVisibility(View.GONE);
		mAlbumPullGridView.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
	}

	public void showHatchView() {
		noCollect.setVisibility(View.GONE);
		mPullGridView.setVisibility(View.GONE);
		mPullListView.setVisibility(View.VISIBLE);
		mAlbumPullGridView.setVisibility(View.GONE);
		noMoreLayout.setVisibility(View.GONE);
	}

	public void showPaintView() {
		noCollect.setVisibility(View.GONE);
		mPullGridView.setVisibility(View.GONE);
		mPullListView.setVisibility(View.GONE);
		mAlbumPullGridView.setVisibility(View.VISIBLE);
		noMoreLayout.setVisibility(View.GONE);
	}

	public void bundleCollAdapter() {
		// The adapter wraps mCollectionList itself, so the later addAll and notify in the handler
		// update this grid.
		collAdapter = new CollectionAdapter(mContext, mCollectionList);
		mGridView.setAdapter(collAdapter);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailActivity.class);
				// DetailActivity gets the item's canFavorite flag, cid and title. The item is
				// looked up by grid position in the current list.
				intent.putExtra("canFavorite", mCollectionList.get(position).getPainting().getFavorite().getCanFavorite());
				intent.putExtra("cid", mCollectionList.get(position).getCid());
				intent.putExtra("title", mCollectionList.get(position)
						.getTitle());
				mContext.startActivity(intent);
			}
		});
		mPullGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// The collections and the painter's loved items share this scroll view, so a
				// pull-down restarts both offsets and both lists.
				albumpageId = 0;
				collPullFromStart = true;
				favoriteId = 0;
				lovePullFromStart = true;
				// Hides both dividers and the loved list until the pages come back, and clears
				// isFirst so the favorites restart at offset 0.
				isFirst = true;
				deviderLine.setVisibility(View.GONE);
				deviderListLine.setVisibility(View.GONE);
				mDeviderListView.setVisibility(View.GONE);
				loadCollectData();
				mPullGridView.setMode(PullToRefreshBase.Mode.BOTH);
				// This is a 6-second fallback. onFailure leaves the spinner, so on a failed request this
				// message is the only thing that ends the spinner. The handler only acts if the
				// view is still refreshing.
				mHandler.sendEmptyMessageDelayed(MSG_MINE_PERSON_COLL_TIMEOUT,
						CommonUtil.timeout);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// once the collections are exhausted, paging continues with the favorites
				if (isEnd) {
					// After the collections end, the first pull-up asks for favorites at 0 and
					// each later one adds 6, giving 0, 6, 12.
					if (isFirst) {
						favoriteId = 0;
						isFirst = false;
					} else {
						favoriteId += 6;
					}
					loadMyCollection();
				} else {
					// The offset grows by the page size of 6, giving 0, 6, 12 for consecutive
					// pages.
					albumpageId += 6;
					loadCollectData();
				}
				// Both branches arm the same timeout as a pull-down, so a spinner left after
				// onFailure still stops.
				mHandler.sendEmptyMessageDelayed(MSG_MINE_PERSON_COLL_TIMEOUT,
						CommonUtil.timeout);
			}
		});
	}

	/**
	 * Runs once, for the first page. The adapter keeps mHatchList, and later pages only notify it.
	 */
	public void bundleHatchAdapter() {
		hatchAdapter = new HatchAdapter(mContext, mHatchList);
		mListView.setAdapter(hatchAdapter);
		// The adapter supplies the item's JSON and position, and both are passed as is to
		// AttentPaintDetailActivity.
		hatchAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int postion, String json, String tag) {
				Intent intent = new Intent();
				Bundle mbundle = new Bundle();
				intent.setClass(mContext, AttentPaintDetailActivity.class);
				mbundle.putString("data", json);
				mbundle.putInt("position", postion);
				intent.putExtras(mbundle);
				mContext.startActivity(intent);
			}
		});

		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarts at offset 0. loadHatchData clears the list when the reply
						// arrives.
						hatchpageId = 0;
						hatchPullFromStart = true;
						loadHatchData();
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_HATCH_TIMEOUT, CommonUtil.timeout);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Steps by the hatch page size of 6.
						hatchpageId += 6;
						loadHatchData();
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_HATCH_TIMEOUT, CommonUtil.timeout);
					}
				});
	}

	public void bundlePaintAdapter() {
		// The grid's column count is passed to the adapter along with the shared mPaintList.
		paintAdapter = new GridAdapter(mContext, mPaintList,
				mAlbumGridView.getNumColumns());
		mAlbumGridView.setAdapter(paintAdapter);
		mAlbumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, FindAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("comefrom", "MineView");
				bundle.putBoolean("otheruser", isOtherUser);
				// The whole loaded list goes to FindAcitivity as pretty-printed JSON, together
				// with the tapped position, the end flag and the loaded count.
				bundle.putString("json", JSON.toJSONString(mPaintList,
						true));
				bundle.putInt("position", position);
				bundle.putString("uid", uid);
				bundle.putBoolean("end", isPaintingEnd);
				// The loaded count as a string. With 36 paintings loaded, this is "36".
				bundle.putString("endpage", "" + mPaintList.size());
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		mAlbumPullGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						paintpageId = 0;
						paintPullFromStart = true;
						loadPaintData();
						// Restores pull-up, which the album no-more case turned off with
						// PULL_FROM_START.
						mAlbumPullGridView.setMode(PullToRefreshBase.Mode.BOTH);
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_PAINT_TIMEOUT, CommonUtil.timeout);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// Steps by the paintings page size of 12, matching the "12" sent by
						// loadPaintData.
						paintpageId += 12;
						loadPaintData();
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_PAINT_TIMEOUT, CommonUtil.timeout);
					}
				});
	}

	/**
	 * Binds the non-painter album grid to mFavoriteList. Its taps open the same DetailActivity
	 * extras as the collection grid.
	 */
	public void bundleMyPaintAdapter() {
		loveAdapter = new CollectionAdapter(mContext, mFavoriteList);
		mFavoriteView.setAdapter(loveAdapter);
		mFavoriteView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailActivity.class);
				intent.putExtra("canFavorite", mFavoriteList.get(position).getPainting().getFavorite().getCanFavorite());
				intent.putExtra("cid", mFavoriteList.get(position).getCid());
				intent.putExtra("title", mFavoriteList.get(position).getTitle());
				mContext.startActivity(intent);
			}
		});
		mPullFavoriteView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Restarts this grid's own offset. It does not touch favoriteId, which the
						// other non-painter list uses.
						favoritepaintId = 0;
						favorPullFromStart = true;
						loadMyColl();
						mHandler.sendEmptyMessageDelayed(
								MAG_MINE_PERSON_FAVOR_TIMEOUT, CommonUtil.timeout);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<GridView> refreshView) {
						// Steps by 6, the page size loadMyColl requests.
						favoritepaintId += 6;
						loadMyColl();
						mHandler.sendEmptyMessageDelayed(
								MAG_MINE_PERSON_FAVOR_TIMEOUT, CommonUtil.timeout);
					}
				});
	}

	/**
	 * For painters it is called for every loved-items page and creates a new adapter over
	 * mLovePaintList each time.
	 */
	public void bundleDeviderAdapter() {
		// The list stays hidden while it is empty, and the pull-down on the collections hides it
		// again.
		if (mLovePaintList != null && mLovePaintList.size() >0 ) {
			mDeviderListView.setVisibility(View.VISIBLE);
		}
		// favoriteAdapter is shared with BundleLoveAdapter. Whichever ran last is the adapter that
		// MSG_MINE_PERSON_FAVORITE_LOVE_NOTIFY notifies.
		favoriteAdapter = new AttentPaintAdapter(mContext,
				mLovePaintList);
		mDeviderListView.setAdapter(favoriteAdapter);
		favoriteAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int postion, String json, String tag) {
				Intent intent = new Intent();
				// The tag tells which part of the row was tapped. The row body opens the painting
				// detail, and the image opens the creator's profile.
				if ("attent_layout".equals(tag)) {
					intent.setClass(mContext, DetailActivity.class);
					intent.putExtra("canFavorite", mLovePaintList.get(postion).getPainting().getFavorite().getCanFavorite());
					intent.putExtra("cid", mLovePaintList.get(postion)
							.getCid());
					intent.putExtra("title", mLovePaintList.get(postion)
							.getTitle());
					mContext.startActivity(intent);
				} else if ("attent_img".equals(tag)) {
					// The creator's uid comes from the adapter-supplied JSON, parsed as a
					// Collection list and indexed by position.
					intent.setClass(mContext, OtherUsrActivity.class);
					intent.putExtra(
							"uid",
							""
									+ JSON
											.parseArray(json, Collection.class)
											.get(postion).getCreator().getUid());
					mContext.startActivity(intent);
				}
			}
		});
	}

	/**
	 * For non-painters it binds mLovePaintList to mPainterGridView with the same tap handling as
	 * the painter list, then attaches this list's own paging.
	 */
	public void BundleLoveAdapter() {
		favoriteAdapter = new AttentPaintAdapter(mContext,
				mLovePaintList);
		mPainterGridView.setAdapter(favoriteAdapter);
		favoriteAdapter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int postion, String json, String tag) {
				Intent intent = new Intent();
				if ("attent_layout".equals(tag)) {
					intent.setClass(mContext, DetailActivity.class);
					intent.putExtra("canFavorite", mLovePaintList.get(postion).getPainting().getFavorite().getCanFavorite());
					intent.putExtra("cid", mLovePaintList.get(postion)
							.getCid());
					intent.putExtra("title", mLovePaintList.get(postion)
							.getTitle());
					mContext.startActivity(intent);
				} else if ("attent_img".equals(tag)) {
					intent.setClass(mContext, OtherUsrActivity.class);
					intent.putExtra(
							"uid",
							""
									+ JSON
											.parseArray(json, Collection.class)
											.get(postion).getCreator().getUid());
					mContext.startActivity(intent);
				}
			}
		});

		mPullPaintGridView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Restarts favoriteId, the same offset the painter path uses. Here it
						// belongs only to this list.
						favoriteId = 0;
						lovePullFromStart = true;
						loadMyCollection();
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_LOVE_TIMEOUT, CommonUtil.timeout);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						favoriteId += 6;
						loadMyCollection();
						mHandler.sendEmptyMessageDelayed(
								MSG_MINE_PERSON_LOVE_TIMEOUT, CommonUtil.timeout);
					}
				});
	}

	/**
	 * Handles the header controls registered in init. The settings entry has its own listener.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Assumes the view was created with an Activity context.
		case R.id.mine_back:
			((Activity) mContext).finish();
			break;
		case R.id.person_msg:
			MobclickAgent.onEvent(mContext,"messagebutton");
			intent.setClass(mContext, MessageActivity.class);
			mContext.startActivity(intent);
			break;
		case R.id.show_pop:
			// The popup treats the user as followed unless person is loaded and reports isFollow
			// 0.
			boolean isAttent = true;
			if (person != null && person.getIsFollow() == 0) {
				isAttent = false;
			}
			MinePopWindow popWindow = new MinePopWindow(mContext, rootView,uid,isAttent);
			popWindow.ShowBotomPopupWindow(0);
			break;
		case R.id.person_attent:
			// Only acts when not already following. The button background changes before the
			// request is made.
			if (person != null && person.getIsFollow() == 0) {
				mPersonAttent.setBackgroundResource(R.drawable.cancel_attent);
				CommonUtil.addAttent(mContext, person.getUid()
						+ "");
				// Setting isFollow to 1 makes further taps do nothing until the person is
				// reloaded.
				person.setIsFollow(1);
			}
			break;
		case R.id.attent_layout:
			MobclickAgent.onEvent(mContext,"followerbutton");
			intent.setClass(mContext, AttentActivity.class);
			mContext.startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Replaces one painting in place with the event's new copy and redraws the grid.
	 */
	public void updateDataList(Event ev) {
		
		// The position is used as given. An event for position 3 replaces the fourth loaded
		// painting.
		mPaintList.set(ev.getCurPosition(), ev.getmNewPt());
		paintAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Watches touches before they reach the lists in order to hide the no-more hints. It never
	 * consumes an event itself.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// The offline layout has none of the hints below.
		if (!isLayout) {
			return super.dispatchTouchEvent(event);
		}
		// Coordinates are relative to this view, so both the down point and the move point use the
		// same origin.
		final float x = event.getX();
		final float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Each gesture measures its movement from the point where it started.
			mLastMotionX = x;
			mLastMotionY = y;
			break;
		
		case MotionEvent.ACTION_UP:
			// On lift, the hints are hidden again once isMoveUp is set, which covers a hint that
			// appeared during the drag.
			if (isMoveUp) {
				noMoreLayout.setVisibility(View.GONE);
				noMoreLayout_painter.setVisibility(View.GONE);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// a vertical drag beyond the slop hides the "no more" hints
			if (Math.abs(mLastMotionX - x) > TOUCH_SLOP || Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
				// Only vertical travel counts. Down at y 400 and a move to y 330 gives 70, which
				// is over 50 and hides the hints; a sideways move of 80 with 10 vertical does
				// nothing.
				if (Math.abs(mLastMotionY - y) > TOUCH_SLOP) {
					isMoveUp = true;
					noMoreLayout.setVisibility(View.GONE);
					noMoreLayout_painter.setVisibility(View.GONE);
				}
			}
			break;
		}
		// The event always reaches the children, so the pull-to-refresh views still scroll and
		// refresh.
		return super.dispatchTouchEvent(event);
	}

}
