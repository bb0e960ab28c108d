/*
 * Shows an advertisement image in a full-screen dialog with a close button. showInterstitial
 * replaces any dialog already shown under the same tag and passes the image and a target link
 * through the fragment arguments. onCreate reads them back, and onViewCreated starts the image
 * load. When a link is present, tapping the image opens it with ACTION_VIEW.
 */
package de.gu.prigital.ui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import de.graefeundunzer.mindandsoulplus.R;
import de.gu.prigital.networking.models.advertisement.ApiAdImage;

import timber.log.Timber;

public class InterstitialDialogFragment extends AppCompatDialogFragment {

    /**
     * Used both to find an earlier instance and to show the new one, so each call replaces the
     * dialog registered under this tag.
     */
    private static final String FRAGMENT_TAG = InterstitialDialogFragment.class.getSimpleName();

    private ApiAdImage mApiAdImage;
    private String mUrl;
    private ImageView mImageView;

    public static void showInterstitial(FragmentManager fragmentManager, ApiAdImage apiAdImage,
                                        String url) {
        if (fragmentManager == null) {
            Timber.e("Show interstitial failed! FragmentManager was null");
            return;
        }
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment prev = fragmentManager.findFragmentByTag(FRAGMENT_TAG);

        // The earlier dialog is removed in the same transaction that shows the new one, which
        // keeps two interstitials from stacking.
        if (prev != null) {
            ft.remove(prev);
        }

        // Adding to the back stack lets the back key pop this transaction and dismiss the dialog.
        ft.addToBackStack(null);

        InterstitialDialogFragment fragment = new InterstitialDialogFragment();
        // Without an image no arguments are set, so onCreate skips the full-screen style and
        // onViewCreated loads nothing.
        if (apiAdImage != null) {
            Bundle bundle = new Bundle();
            bundle.putParcelable("key.extra.ad.image", apiAdImage);
            bundle.putString("key.extra.ad.url", url);
            fragment.setArguments(bundle);
        }
        fragment.show(ft, FRAGMENT_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("key.extra.ad.image")) {
                mApiAdImage = bundle.getParcelable("key.extra.ad.image");
            }
            if (bundle.containsKey("key.extra.ad.url")) {
                mUrl = bundle.getString("key.extra.ad.url");
            }
            setStyle(STYLE_NORMAL, R.style.FULLSCREEN_DIALOG_WITH_MARGIN);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View close = view.findViewById(R.id.closeButton);
        mImageView = view.findViewById(R.id.adImage);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        if (mApiAdImage != null) {
            loadInterstitial();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_interstitial, container, false);
    }

    private void loadInterstitial() {
        if (mApiAdImage != null) {
            // The timestamp query makes the URI different on every load, so the image loader
            // fetches the image again instead of reusing a copy cached under an earlier URI.
            ImageLoader.getInstance().loadImage(mApiAdImage.getImageUrl() + "?q=" + System.currentTimeMillis(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    mImageView.setImageBitmap(loadedImage);
                }
            });
            if (!TextUtils.isEmpty(mUrl)) {
                if (!mUrl.startsWith("http") && !mUrl.startsWith("HTTP")) {
                    mUrl = "http://" + mUrl;
                }
                mImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(mUrl));
                        startActivity(intent);
                    }
                });
            }
        }
    }
}
