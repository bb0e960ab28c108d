/*
 * Shows an interstitial ad dialog through InterstitialDialogFragment when the ad settings hold an
 * interstitial image.
 */
package de.gu.prigital.logic;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import de.gu.prigital.logic.model.ad.AdSettingsWrapper;
import de.gu.prigital.networking.models.advertisement.ApiAdImage;
import de.gu.prigital.networking.models.advertisement.ApiAdSettings;
import de.gu.prigital.ui.fragments.InterstitialDialogFragment;

/**
 * Handles the display of a regular interstitial.
 */
public class RegularInterstitialHandler {

    public void showInterstitial(AppCompatActivity activity, AdSettingsWrapper adSettingsWrapper) {
        // The image is chosen for the interstitial type at the size ApiAdImage picks for this
        // device, and the dialog also gets the URL stored for the same type.
        ApiAdImage adImage = adSettingsWrapper.getAdImage(ApiAdSettings.Type.INTERSTITIAL, ApiAdImage.getImageSizeForDevice());
        // A missing image or an empty image URL means nothing is shown and no dialog is created.
        if(adImage == null || TextUtils.isEmpty(adImage.getImageUrl())){
            return;
        }
        InterstitialDialogFragment.showInterstitial(activity.getSupportFragmentManager(),
            adImage,
            adSettingsWrapper.getUrl(ApiAdSettings.Type.INTERSTITIAL));
    }
}
