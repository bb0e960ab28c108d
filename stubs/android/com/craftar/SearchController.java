// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import android.graphics.Bitmap;

/** Links the camera to a recogniser: the finder hands it each frame to search. */
public interface SearchController {
    void search(Bitmap frame);
}
