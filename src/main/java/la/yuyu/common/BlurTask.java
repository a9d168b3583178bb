/*
 * Fetches a bitmap off the UI thread and shows a blurred copy of it in the given ImageView.
 */
package la.yuyu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;

import la.yuyu.R;

public class BlurTask extends AsyncTask<String,Void,Bitmap>{

	private ImageView imageView;
	private Context mContext;

	public BlurTask(Context context,ImageView imageView) {
		this.mContext=context;
		this.imageView=imageView;
	}

	@Override
	protected Bitmap doInBackground(String... strings) {
		String url=strings[0];
		// A non-null URL is fetched with "-mwc300" appended; a null URL uses the bundled back_bg
		// drawable instead.
		return url != null ? ImageUtil.getImageFromNetwork(url.concat("-mwc300")) : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_bg);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// API 18 and above blur through ImageUtil.blurBitmap with the context; older versions use
		// doBlur with 10 and false.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2) {
			imageView.setImageBitmap(ImageUtil.blurBitmap(mContext, bitmap));
		}else{
			imageView.setImageBitmap(ImageUtil.doBlur(bitmap,10, false));
		}
	}
}
