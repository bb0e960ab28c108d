package de.gu.prigital.util;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.gu.prigital.app.PrigitalApplication;

import timber.log.Timber;

/**
 * Registered by the application: frees the image loader's memory cache when the system asks for
 * memory, and notes when the app's UI goes to the background.
 */
public class MemoryUtil implements ComponentCallbacks2 {

    @Override
    public void onTrimMemory(int level) {
        Timber.d("onTrimMemory: level = %d", level);
        // The whole UI went out of sight: the next onStart treats this as a return from background.
        if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            PrigitalApplication.setAppWasInBackground(true);
        }
        clearImageCache();
    }

    @Override
    public void onLowMemory() {
        Timber.d("onLowMemory called.");
        clearImageCache();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // nothing to do
    }

    private void clearImageCache() {
        // Bitmaps are reloaded from the disk cache when needed again.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
    }
}
