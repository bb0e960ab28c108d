// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

/** A reference image of a collection; its name is the zip entry's name without ".png". */
public class CraftARItem {
    private final String name;

    CraftARItem(String name) {
        this.name = name;
    }

    public String getItemName() { return name; }
}
