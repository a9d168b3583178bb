/*
 * Fetches an avatar off the UI thread, then shows it compressed and cropped to a circle, or shows
 * the listview_headimage placeholder.
 */
package la.yuyu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import la.yuyu.R;

public class RoundTask extends AsyncTask<String,Void,Bitmap> {

	private ImageView imageView;
	private Context mContext;

	public RoundTask(Context ct,ImageView imageView) {
		this.imageView=imageView;
		this.mContext=ct;
	}


	@Override
	protected Bitmap doInBackground(String... strings) {
			String url=strings[0];
			// A null URL decodes the same placeholder drawable; otherwise "-mwc300" is appended
			// before fetching.
			return url != null ? ImageUtil.getImageFromNetwork(url.concat("-mwc300")) : BitmapFactory.decodeResource(mContext.getResources(), R.drawable.listview_headimage);
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		super.onPostExecute(bitmap);
		// A null result shows the placeholder resource instead of being passed to the ImageUtil
		// calls.
		if (bitmap == null) {
			imageView.setImageResource(R.drawable.listview_headimage);
		}else{
			imageView.setImageBitmap(ImageUtil.createCircleImage(mContext,ImageUtil.comp(bitmap)));
		}
	}
}
