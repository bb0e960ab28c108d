/*
 * Holds a key string read from the field text; getKey returns it.
 */
package de.gu.prigital.networking.models;

public class GoogleApiKey {

    public String getKey() {
        return text;
    }

    private String text;

}
