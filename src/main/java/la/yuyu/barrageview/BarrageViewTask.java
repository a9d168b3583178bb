/*
 * Shows one barrage item as an AsyncTask. onPreExecute hides the view, then the background loop
 * publishes progress 0 once, which builds and starts a fade-in followed by a fade-out on the UI
 * thread, and calls onStart. The loop then spins until the task is cancelled, the fade-out ends,
 * or the static stopAll flag is set. Ending by either flag publishes 1, and StopTask removes the
 * view and reports onSucess unless stopAll is set.
 */
package la.yuyu.barrageview;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import java.util.List;

public class BarrageViewTask extends AsyncTask {

	private BarrageLayout mShowTv;
	private Context mContext;
	private List<BarrageLayout> mBaraggeList;
	private BarrageCallback mCallback;
	private Animation fadeIn;
	private Animation fadeOut;
	/**
	 * Milliseconds each fade lasts; for example time 3 gives 3000 ms in and 3000 ms out, so the
	 * item is on screen for about 6 s.
	 */
	private int ShowTime;
	/**
	 * Written on the UI thread when the fade-out ends and read by the background loop, so it is
	 * volatile for cross-thread visibility.
	 */
	private volatile boolean isCancled = false;
	/**
	 * Static, so it is shared by every task: setting it true ends all running loops and suppresses
	 * their onSucess callbacks.
	 */
	private static volatile boolean stopAll = false;
	private int mCurPos;

	public static void setStopAll(boolean stopAll) {
		BarrageViewTask.stopAll = stopAll;
	}

	public BarrageViewTask(Context ct, List<BarrageLayout> list, int time,
			int pos) {
		mContext = ct;
		mBaraggeList = list;
		// pos must be a valid index into list; the same pos is handed back to onStart and
		// onSucess.
		mShowTv = mBaraggeList.get(pos);
		ShowTime = time * 1000;
		// Creating any new task clears a global stop that was set earlier.
		stopAll = false;
		mCurPos = pos;
	}

	public void SetCallBack(BarrageCallback cb) {
		mCallback = cb;
	}

	private void StopTask() {
		if (mShowTv != null) {
			mShowTv.clearAnimation();
			// Stopped before progress 0, the fades were never created.
			if (fadeIn != null) {
				fadeIn.cancel();
				fadeOut.cancel();
			}
			mShowTv.setVisibility(View.GONE);
			mShowTv.setTag("false");
			((ViewGroup) mShowTv.getParent()).removeView(mShowTv);
			// A task ended by stopAll removes its view but does not notify the callback.
			if (!stopAll) {
				mCallback.onSucess(mCurPos);
			}
		}
	}

	private void pauseTask() {
		mShowTv.clearAnimation();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mShowTv.setVisibility(View.INVISIBLE);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		boolean isFrist = true;
		// Spins without sleeping while polling the three exit conditions; isCancelled() reflects
		// AsyncTask.cancel.
		while (!isCancelled() && !isCancled && !stopAll) {
			if (isFrist) {
				// The animations start on the UI thread via onProgressUpdate, but onStart runs
				// here on the background thread, and mCallback must already be set through
				// SetCallBack.
				publishProgress(0);
				mCallback.onStart(mCurPos);
				isFrist = false;
			}
		}
		// Only the two flags lead to StopTask; ending through cancel() alone never publishes 1, so
		// the view stays in its parent.
		if (isCancled || stopAll) {
			publishProgress(1);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		// 1 means tear down; any other value, here only 0, starts the fade sequence.
		if ((Integer) values[0] == 1 && mShowTv != null) {
			StopTask();
		} else {
			fadeIn = new AlphaAnimation(0.0F, 1.0F);
			fadeIn.setDuration(ShowTime);
			fadeIn.setFillAfter(true);
			fadeOut = new AlphaAnimation(1.0F, 0.0F);
			fadeOut.setDuration(ShowTime);
			fadeOut.setFillAfter(true);
			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
					mShowTv.setVisibility(View.VISIBLE);
				}

				// Chains the fades: the fade-out begins only once the fade-in has finished.
				public void onAnimationEnd(Animation animation) {
					mShowTv.clearAnimation();
					mShowTv.startAnimation(fadeOut);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				// Setting the flag ends the background loop, which then publishes 1 and leads to
				// StopTask.
				public void onAnimationEnd(Animation animation) {
					isCancled = true;
					mShowTv.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}
			});
			mShowTv.startAnimation(fadeIn);
		}
	}

	@Override
	protected void onCancelled(Object o) {
		super.onCancelled(o);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

}
