/*
 * Holds the ad settings list in a process-wide singleton and answers lookups by settings type.
 * init must run before getInstance returns anything other than null, and a later init replaces the
 * instance. Every lookup goes through getAdSettings, which returns the first entry whose type
 * matches. The image, interval and URL getters build on it and return null, 0 or an empty string
 * when the type or the list is null or no entry matches.
 */
package de.gu.prigital.logic.model.ad;

import android.text.TextUtils;

import de.gu.prigital.networking.models.advertisement.ApiAdImage;
import de.gu.prigital.networking.models.advertisement.ApiAdSettings;

import java.util.List;

public class AdSettingsWrapper {

    /**
     * Set only by init and null until then, so callers of getInstance must check the result.
     */
    private static AdSettingsWrapper sInstance;

    /**
     * The list passed to init, kept without copying, so later changes to that list are seen by
     * every lookup.
     */
    private List<ApiAdSettings> mAdSettings;

    /**
     * Instantiates an instance with provided settings.
     */
    public static void init(@android.support.annotation.NonNull List<ApiAdSettings> adSettings) {
        sInstance = new AdSettingsWrapper(adSettings);
    }

    private AdSettingsWrapper(
            @android.support.annotation.NonNull List<ApiAdSettings> adSettings) {
        mAdSettings = adSettings;
    }

    /**
     * Returns the instance, or "null", if init() has not been called.
     */
    @android.support.annotation.Nullable
    public static AdSettingsWrapper getInstance() {
        return sInstance;
    }

    /**
     * Returns the ad setting object with provided type, or "null", if not available.
     */
    @android.support.annotation.Nullable
    public ApiAdSettings getAdSettings(@android.support.annotation.Nullable ApiAdSettings.Type type) {
        // Both operands are evaluated; if either is null, the lookup ends with no result.
        if(type == null | mAdSettings == null) {
            return null;
        }

        // Linear scan; if several entries share a type, the first one in the list wins.
        for(ApiAdSettings adSetting : mAdSettings) {
            if(adSetting.getType() == type) {
                return adSetting;
            }
        }

        return null;
    }

    /**
     * Returns an ad image object with provided ad image size type that belongs to provided app
     * ad settings type, if existing.
     */
    @android.support.annotation.Nullable
    public ApiAdImage getAdImage(@android.support.annotation.Nullable ApiAdSettings.Type type,
                                  @android.support.annotation.Nullable ApiAdImage.Kind imageKind) {
        if(type == null | imageKind == null | mAdSettings == null) {
            return null;
        }

        ApiAdSettings adSettings = getAdSettings(type);

        if(adSettings == null) {
            return null;
        }

        // find image by provided image kind
        for(ApiAdImage cImage : adSettings.getImages()) {
            // An exact kind match is returned even if its image URL is empty; the search falls
            // back only when no image of that kind exists.
            if(cImage.getImageKind() == imageKind) {
                return cImage;
            }
        }

        // Fallback example: asking for SMALL when only LARGE and MEDIUM images exist yields the
        // LARGE image, provided its URL is non-empty.
        return getLargestAvailableAdImage(type);
    }

    /**
     * Returns largest available image for provided app ad settings type.
     */
    @android.support.annotation.Nullable
    public ApiAdImage getLargestAvailableAdImage(@android.support.annotation.Nullable ApiAdSettings.Type type) {
        if(type == null | mAdSettings == null) {
            return null;
        }

        ApiAdSettings adSettings = getAdSettings(type);

        if(adSettings == null) {
            return null;
        }

        // temp holders
        ApiAdImage largeImage = null;
        ApiAdImage mediumImage = null;
        ApiAdImage smallImage = null;

        // fill temp image objects from settings
        for(ApiAdImage cImage : adSettings.getImages()) {
            // When several images share a kind, the last one in the list is kept; kinds other than
            // these three are ignored.
            switch(cImage.getImageKind()) {
                case SMALL:
                    smallImage = cImage;
                    break;

                case MEDIUM:
                    mediumImage = cImage;
                    break;

                case LARGE:
                    largeImage = cImage;
                    break;
            }
        }

        // The preference order is large, medium, small, and any image whose URL is null or empty
        // is skipped. For example, a LARGE image with an empty URL and a MEDIUM one with a URL
        // yields the MEDIUM image.
        if(largeImage != null && !TextUtils.isEmpty(largeImage.getImageUrl())) {
            return largeImage;
        }

        if(mediumImage != null && !TextUtils.isEmpty(mediumImage.getImageUrl())) {
            return mediumImage;
        }

        if(smallImage != null && !TextUtils.isEmpty(smallImage.getImageUrl())) {
            return smallImage;
        }

        return null;
    }

    /**
     * Returns the ad interval for provided settings type.
     */
    public int getAdInterval(@android.support.annotation.Nullable ApiAdSettings.Type type) {
        if(type == null | mAdSettings == null) {
            return 0;
        }

        ApiAdSettings adSettings = getAdSettings(type);

        // A missing settings entry and a null interval both give 0.
        if(adSettings != null && adSettings.getInterval() != null) {
            return adSettings.getInterval();
        }

        return 0;
    }

    public String getUrl(@android.support.annotation.Nullable ApiAdSettings.Type type) {
        if(type == null | mAdSettings == null) {
            return "";
        }

        ApiAdSettings adSettings = getAdSettings(type);

        // Returns the entry's value as stored; the empty-string default applies only when no entry
        // matches.
        if(adSettings != null) {
            return adSettings.getValue();
        }

        return "";
    }
}
