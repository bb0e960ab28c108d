// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * The camera and its finder. The camera shows one still frame: the image file handed over with
 * setCameraFrame (the page held in front of the camera). startFinder searches that frame once.
 */
public class CraftARSDK {
    private static final CraftARSDK INSTANCE = new CraftARSDK();
    private static volatile File cameraFrame;

    private Handler mainHandler;
    Context context;
    private Bitmap frame;
    private SearchController searchController;
    private final Runnable finderPass = () -> {
        if (frame != null && searchController != null) {
            searchController.search(frame);
        }
    };

    public static CraftARSDK Instance() {
        return INSTANCE;
    }

    /** The image the camera sees from now on; null (the default) means no camera. */
    public static void setCameraFrame(File imageFile) {
        cameraFrame = imageFile;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** Opens the camera (reads the frame file) and tells the activity, on the calling thread. */
    public void startCapture(CraftARActivity activity) {
        frame = cameraFrame == null ? null : BitmapFactory.decodeFile(cameraFrame.getPath());
        if (frame == null) {
            activity.onCameraOpenFailed();
        } else {
            activity.onPreviewStarted(frame.getWidth(), frame.getHeight());
        }
    }

    public void setSearchController(SearchController searchController) {
        this.searchController = searchController;
    }

    /** Searches the current frame once, on the main thread; nothing happens without a camera. */
    public void startFinder() {
        mainHandler.removeCallbacks(finderPass);
        mainHandler.post(finderPass);
    }

    public void stopFinder() {
        mainHandler.removeCallbacks(finderPass);
    }
}
