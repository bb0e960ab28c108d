// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Adds collections: a collection is a zip of reference images ("<item name>.png"). Adding unpacks
 * it into filesDir/craftar/<token>, the token being the zip's name without ".zip".
 */
public class CraftAROnDeviceCollectionManager {
    private static final CraftAROnDeviceCollectionManager INSTANCE = new CraftAROnDeviceCollectionManager();

    private final Map<String, CraftAROnDeviceCollection> collections = new ConcurrentHashMap<>();

    public interface AddCollectionListener {
        void collectionAdded(CraftAROnDeviceCollection collection);
        void addCollectionFailed(CraftARError error);
        void addCollectionProgress(float progress);
    }

    public static CraftAROnDeviceCollectionManager Instance() {
        return INSTANCE;
    }

    /** The collection added under this token, or null (also when its folder has been deleted since). */
    public CraftAROnDeviceCollection get(String token) {
        CraftAROnDeviceCollection collection = collections.get(token);
        return collection != null && collection.folder.isDirectory() ? collection : null;
    }

    /** Unpacks the zip on a background thread, which then calls the listener. */
    public void addCollection(final File zip, final AddCollectionListener listener) {
        new Thread(() -> {
            try {
                listener.collectionAdded(unpack(zip, listener));
            } catch (IOException | RuntimeException e) { // e.g. CraftARSDK.init not called
                listener.addCollectionFailed(new CraftARError("Collection " + zip + " not added: " + e.getMessage()));
            }
        }, "CraftAR add collection").start();
    }

    private CraftAROnDeviceCollection unpack(File zip, AddCollectionListener listener) throws IOException {
        String token = zip.getName().replaceFirst("\\.zip$", "");
        File folder = new File(CraftARSDK.Instance().context.getFilesDir(), "craftar/" + token);
        try (ZipFile zipFile = new ZipFile(zip)) {
            folder.mkdirs(); // if it fails, writing the first image fails
            int imageCount = 0;
            byte[] buffer = new byte[8192];
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                // Only the entry's own name, so no entry can write outside the folder.
                File target = new File(folder, new File(entry.getName()).getName());
                try (InputStream in = zipFile.getInputStream(entry); OutputStream out = new FileOutputStream(target)) {
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                }
                listener.addCollectionProgress((float) ++imageCount / zipFile.size());
            }
            if (imageCount == 0) {
                throw new IOException("no reference images in the zip");
            }
        }
        CraftAROnDeviceCollection collection = new CraftAROnDeviceCollection(token, folder);
        collections.put(token, collection);
        return collection;
    }
}
