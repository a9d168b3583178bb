/*
 * Shows one BarrageLayout by fading it in and then out, each fade lasting the given number of
 * seconds, and then detaches it from its parent. The background loop only waits: it publishes 0
 * once, which builds and starts the fades on the UI thread, then spins until the instance flag,
 * the static stopAll or AsyncTask cancellation ends it. The end of fadeOut sets the flag, so the
 * loop exits and publishes 1, which runs StopTask. stopAll is shared by every instance:
 * setStopAll(true) ends them all, while each constructor clears it again.
 */
package la.yuyu.Widget;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import la.yuyu.barrageview.BarrageLayout;

public class TextViewTask extends AsyncTask {

	private Context mContext = null;
	private BarrageLayout mShowTv = null;
	/**
	 * Volatile because fadeOut's end listener sets it on the UI thread while doInBackground reads
	 * it on the worker thread.
	 */
	private volatile boolean isCancled = false;
	private  int ShowTime = 0;
	private  static volatile boolean stopAll = false;

	private Animation fadeIn;
	private Animation fadeOut;

	public TextViewTask(Context mContext, BarrageLayout mShowTv, int ShowTime,boolean stop) {
		this.mContext = mContext;
		this.mShowTv = mShowTv;
		// Seconds to milliseconds: 5 gives 5000 ms per fade, so the view shows for about 10 s in
		// all.
		this.ShowTime = ShowTime * 1000;
		this.stopAll = false;
	}

	public static void setStopAll(boolean b){
		stopAll = b;
	}

	private void StopTask(){
		if(mShowTv != null){
			mShowTv.clearAnimation();
			if (fadeIn != null) {
				fadeIn.cancel();
				fadeOut.cancel();
			}
			mShowTv.setVisibility(View.GONE);
			mShowTv.setTag("false");
			((ViewGroup)(mShowTv.getParent())).removeView(mShowTv);
		}
	}

	private void pauseTask(){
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
		while(!isCancelled() && !isCancled && !stopAll){
			if(isFrist){
				publishProgress(0);
				isFrist = false;
			}
		}
		// cancel() alone ends the loop without publishing 1, so in that case StopTask never runs
		// and the view stays attached.
		if(isCancled || stopAll){
			publishProgress(1);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		super.onProgressUpdate(values);
		// 0 starts the fades and 1 removes the view. StopTask cancels fadeIn and fadeOut where an
		// earlier 0 update created them.
		if((int)values[0] == 1 && mShowTv != null){
			StopTask();
		}else{
			// 动画效果
			fadeIn = new AlphaAnimation(0f, 1f);
			fadeIn.setDuration(ShowTime);// 动画时间
			fadeIn.setFillAfter(true);//效果保持
			fadeOut = new AlphaAnimation(1f, 0f);
			fadeOut.setDuration(ShowTime);
			fadeOut.setFillAfter(true);

			fadeIn.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mShowTv.setVisibility(View.VISIBLE);// 设置可见
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) { // 当该动画效果执行完时
					mShowTv.clearAnimation();
					mShowTv.startAnimation(fadeOut);
				}
			});
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) { // 当该动画效果执行完时
					isCancled = true;
					mShowTv.setVisibility(View.GONE);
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
