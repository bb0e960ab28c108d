// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import java.io.File;
import java.util.Collections;
import java.util.List;

/** An added collection: the folder its zip was unpacked into, one image file per item. */
public class CraftAROnDeviceCollection {
    private final String token;
    final File folder;

    CraftAROnDeviceCollection(String token, File folder) {
        this.token = token;
        this.folder = folder;
    }

    public List<String> getTokens() { return Collections.singletonList(token); }
}
