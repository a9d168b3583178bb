/*
 * Displays one image page: onCreateView asks Glide for the url as a Bitmap and, when it arrives,
 * hands it to the SubsamplingScaleImageView, closes the loading dialog if it is still showing and
 * sets isComplete. The url and isComplete survive recreation through the saved-state bundle under
 * "asset" and "load", coming back in onCreate, which the fragment lifecycle runs before
 * onCreateView, and in onViewStateRestored. dialog and position are not saved, so a page rebuilt
 * through the no-argument constructor has no dialog and position 0.
 */
package la.yuyu.Widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import la.yuyu.R;
import la.yuyu.common.L;

public class ViewPagerFragment extends Fragment {
    private String url = "";
    private boolean isComplete = false;
    public boolean isComplete() {
        return isComplete;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Used by the framework to recreate the page; the url comes back from the saved state.
     */
    public ViewPagerFragment() {
    }

    public  ViewPagerFragment(LoadingDialog dialog,int position) {
        this.dialog = dialog;
        this.position = position;
        // Cleared for each new page so it turns true only after this instance's bitmap has been
        // set.
        isComplete = false;
        L.e("mpeng ViewPagerFragment the position is "+position);
    }

    public int getPosition(){
        return position;
    }
    private LoadingDialog dialog;
    private int position;
    private static final String BUNDLE_ASSET = "asset";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            url = savedInstanceState.getString(BUNDLE_ASSET, url);
        }
        L.e("mpeng onCreate the position is "+position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View rootView = inflater.inflate(R.layout.view_pager_page, container, false);

        // url starts as "", so loading is skipped only after setUrl(null).
        if (url != null) {
            final SubsamplingScaleImageView imageView = (SubsamplingScaleImageView) rootView.findViewById(R.id.imageView);
            L.e("mpeng the url is "+url);
             Glide.with(this)
                     .load(Uri.parse(url))
                     .asBitmap()
                     .into(new SimpleTarget<Bitmap>() {
                         @Override
                         public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> anim) {
                             if(dialog !=null && dialog.isShowing()){
                                 dialog.dismiss();
                             }
                             L.e("mpeng  set image  "+position);
                             // cachedBitmap marks the bitmap as owned elsewhere, so the view will
                             // not recycle it while Glide still holds it.
                             imageView.setImage(ImageSource.cachedBitmap(bitmap));
                             isComplete =true;
                             L.e("mpeng  set image isComplete "+isComplete);
                         }
                     });
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        //do nothing.
    }

    @Override
    public void onDetach() {
        super.onDetach();
        //do nothing.
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState){
        super.onViewStateRestored(savedInstanceState);
        L.e("mpeng onViewStateRestored  "+position);
        if (savedInstanceState != null) {
            // The key is checked first, so a bundle without it leaves isComplete as the
            // constructor set it.
            if (savedInstanceState.containsKey("load")) {
                isComplete = savedInstanceState.getBoolean("load");
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        L.e("mpeng onSaveInstanceState  "+position);
        View view = getView();
        // Nothing is saved once the view is gone, so a later restore keeps the field defaults.
        if (view != null) {
            outState.putString(BUNDLE_ASSET, url);
            outState.putBoolean("load", isComplete);
        }

    }
}
