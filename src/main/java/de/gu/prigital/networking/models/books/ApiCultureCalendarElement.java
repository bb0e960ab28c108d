/*
 * One culture calendar entry: a key with an array of states. Both are returned as read and are
 * null when absent.
 */
package de.gu.prigital.networking.models.books;

import java.util.Arrays;

public class ApiCultureCalendarElement {
    private String key;
    private ApiCultureCalendarState[] states;

    public String getKey() {
        return key;
    }

    public ApiCultureCalendarState[] getStates() {
        return states;
    }

    @Override
    public String toString() {
        return "ApiCultureCalendarElement{" +
                "key='" + key + '\'' +
                ", states=" + Arrays.toString(states) +
                '}';
    }
}
