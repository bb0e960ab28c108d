// A stand-in for the CraftAR SDK (camera + on-device image recognition), for tests and local runs.
package com.craftar;

/** Why a collection could not be added or loaded, or a search failed. */
public class CraftARError {
    private final String message;

    CraftARError(String message) {
        this.message = message;
    }

    public String getErrorMessage() { return message; }
}
