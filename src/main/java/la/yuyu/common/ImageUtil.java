package la.yuyu.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import la.yuyu.R;

/**
 * Image loading (Glide), drawing and blurring helpers.
 */
public class ImageUtil {

    static {
        // Glide keeps its request under this key, so views the app tags itself can still be loaded.
        ViewTarget.setTagId(R.id.glide_tag);
    }

    public static class Dimension {
        public int mWidth;
        public int mHeight;
    }

    /**
     * The url of an image in a size: 1 the original, 2 medium, 3 small (thumbnails). Types other
     * than 0 ask the server for a cropped image.
     */
    public static String TraslateStr(String url, int imageViewType, int size) {
        if (url == null || size == 1) {
            return url;
        }
        return url + (imageViewType == 0 ? "-mw" : "-mwc") + (size == 2 ? 600 : 300);
    }

    public static void display(Context context, ImageView imageView, String url, int placeholder, int size, int imageViewType) {
        Glide.with(context).load(TraslateStr(url, imageViewType, size)).placeholder(placeholder).into(imageView);
    }

    /**
     * A head image, cut into a circle.
     */
    public static void HeadImagedisplay(final Context context, final ImageView imageView, String url, int placeholder) {
        Glide.with(context).load(TraslateStr(url, 0, 3)).asBitmap()
                .placeholder(placeholder != 0 ? placeholder : R.drawable.listview_headimage)
                .into(new BitmapImageViewTarget(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        imageView.setImageBitmap(createCircleImage(context, resource));
                    }
                });
    }

    /**
     * Downloads an image; null on any failure.
     */
    public static Bitmap getImageFromNetwork(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                InputStream in = conn.getInputStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Blurs a quarter-size copy, which is then drawn larger again.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 4),
                Math.max(1, bitmap.getHeight() / 4), true);
        return doBlur(small, 6, true);
    }

    /**
     * Box blur of the given radius, run twice in each direction. canReuse lets it write into the
     * given bitmap when that one is mutable.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuse) {
        if (sentBitmap == null) {
            return null;
        }
        Bitmap bitmap = canReuse && sentBitmap.isMutable() ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int pass = 0; pass < 2; pass++) {
            boxBlur(pix, tmp, w, h, radius, 1, w);
            boxBlur(tmp, pix, h, w, radius, w, 1);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * Blurs each of the lines of src (len pixels, step apart; lines lineStep apart) into dst.
     */
    private static void boxBlur(int[] src, int[] dst, int len, int lines, int r, int step, int lineStep) {
        for (int l = 0; l < lines; l++) {
            int base = l * lineStep;
            int a = 0, red = 0, g = 0, b = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[base + Math.min(Math.max(i, 0), len - 1) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            int n = 2 * r + 1;
            for (int i = 0; i < len; i++) {
                dst[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
                int in = src[base + Math.min(i + r + 1, len - 1) * step];
                int out = src[base + Math.max(i - r, 0) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                b += (in & 0xff) - (out & 0xff);
            }
        }
    }

    /**
     * Re-encodes the bitmap as JPEG and decodes it back, sampled down to about 300 px on its
     * longer side.
     */
    public static Bitmap comp(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, out);
        byte[] data = out.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = Math.max(1, Math.max(image.getWidth(), image.getHeight()) / 300);
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * The centre square of the bitmap, cut into a circle.
     */
    public static Bitmap createCircleImage(Context context, Bitmap source) {
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
        return target;
    }

    public static Bitmap drawRect(Context context, int width, int height, int colorRes) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(context.getResources().getColor(colorRes));
        return bitmap;
    }

    public static Bitmap drawCircle(Context context, int width, int height, int colorRes) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(context.getResources().getColor(colorRes));
        new Canvas(bitmap).drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        return bitmap;
    }

    /**
     * The whole screen.
     */
    public static Dimension getAreaOne(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dimension(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The screen below the status bar.
     */
    public static Dimension getAreaTwo(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        return dimension(dm.widthPixels, dm.heightPixels - statusBar);
    }

    /**
     * The square that holds the outer circle: the screen width each way.
     */
    public static Dimension getAreaThree(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dimension(dm.widthPixels, dm.widthPixels);
    }

    private static Dimension dimension(int width, int height) {
        Dimension d = new Dimension();
        d.mWidth = width;
        d.mHeight = height;
        return d;
    }
}
