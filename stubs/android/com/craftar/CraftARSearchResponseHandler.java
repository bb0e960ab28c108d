// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import java.util.ArrayList;

/** Receives the finder's results on the main thread. */
public interface CraftARSearchResponseHandler {
    void searchResults(ArrayList<CraftARResult> results, long searchTimeMillis, int requestCode);
    void searchFailed(CraftARError error, int requestCode);
}
