// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import java.util.List;

/** Progress of CraftAROnDeviceIR.setCollection; called on a background thread. */
public interface SetOnDeviceCollectionListener {
    void collectionReady(List<CraftARError> errors);
    void setCollectionFailed(CraftARError error);
    void setCollectionProgress(double progress);
}
