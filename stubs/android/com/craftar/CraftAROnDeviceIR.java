// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The on-device recogniser. It holds the reference images of one loaded collection, each shrunk to
 * SIZE x SIZE pixels, and scores a frame against each of them by the mean RGB difference.
 */
public class CraftAROnDeviceIR {
    private static final CraftAROnDeviceIR INSTANCE = new CraftAROnDeviceIR();
    private static final int SIZE = 16;

    private volatile Map<CraftARItem, int[]> references;
    private CraftARSearchResponseHandler handler;
    private final SearchController searchController = this::search;

    public static CraftAROnDeviceIR Instance() {
        return INSTANCE;
    }

    public SearchController getSearchController() {
        return searchController;
    }

    public void setCraftARSearchResponseHandler(CraftARSearchResponseHandler handler) {
        this.handler = handler;
    }

    /** Decodes the collection's reference images on a background thread, which then calls the listener. */
    public void setCollection(final CraftAROnDeviceCollection collection, final SetOnDeviceCollectionListener listener) {
        new Thread(() -> {
            File[] files = collection == null ? null : collection.folder.listFiles();
            if (files == null || files.length == 0) {
                listener.setCollectionFailed(new CraftARError("Collection has no reference images"));
                return;
            }
            Arrays.sort(files);
            Map<CraftARItem, int[]> loaded = new LinkedHashMap<>();
            for (int i = 0; i < files.length; i++) {
                Bitmap image = BitmapFactory.decodeFile(files[i].getPath());
                if (image == null) {
                    listener.setCollectionFailed(new CraftARError("Not an image: " + files[i].getName()));
                    return;
                }
                loaded.put(new CraftARItem(files[i].getName().replaceFirst("\\.[^.]*$", "")), pixels(image));
                listener.setCollectionProgress((double) (i + 1) / files.length);
            }
            references = loaded;
            listener.collectionReady(Collections.<CraftARError>emptyList());
        }, "CraftAR set collection").start();
    }

    /** Scores the frame against every reference image and reports all items to the handler. */
    private void search(Bitmap frame) {
        Map<CraftARItem, int[]> loaded = references;
        if (handler == null) {
            return;
        } else if (loaded == null) {
            handler.searchFailed(new CraftARError("No collection loaded"), 0);
            return;
        }
        long start = SystemClock.uptimeMillis();
        int[] seen = pixels(frame);
        ArrayList<CraftARResult> results = new ArrayList<>();
        for (Map.Entry<CraftARItem, int[]> reference : loaded.entrySet()) {
            long difference = 0;
            for (int p = 0; p < seen.length; p++) {
                for (int shift = 0; shift <= 16; shift += 8) { // blue, green, red
                    difference += Math.abs((seen[p] >> shift & 0xff) - (reference.getValue()[p] >> shift & 0xff));
                }
            }
            // Mean difference per colour channel in percent, three times over, so that only a frame
            // differing by less than about a quarter scores the 30 that callers count as a match.
            int score = (int) Math.max(0, Math.round(100 - 3 * difference * 100.0 / (seen.length * 3 * 255)));
            results.add(new CraftARResult(reference.getKey(), score));
        }
        handler.searchResults(results, SystemClock.uptimeMillis() - start, 0);
    }

    private static int[] pixels(Bitmap image) {
        int[] pixels = new int[SIZE * SIZE];
        Bitmap.createScaledBitmap(image, SIZE, SIZE, true).getPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        return pixels;
    }
}
