// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import android.app.Activity;
import android.os.Bundle;

/** Base of the camera screen: once created, the subclass sets itself up in onPostCreate(). */
public abstract class CraftARActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostCreate();
    }

    public abstract void onPostCreate();
    public abstract void onCameraOpenFailed();
    public abstract void onPreviewStarted(int width, int height);
}
