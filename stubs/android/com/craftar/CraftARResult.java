// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

/** One recognised item and how much the camera frame looks like it, 0 (nothing alike) to 100 (same). */
public class CraftARResult {
    private final CraftARItem item;
    private final int score;

    CraftARResult(CraftARItem item, int score) {
        this.item = item;
        this.score = score;
    }

    public int getScore() { return score; }
    public CraftARItem getItem() { return item; }
}
