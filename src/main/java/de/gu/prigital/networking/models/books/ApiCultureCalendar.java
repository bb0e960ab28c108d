/*
 * Culture calendar model with a title and an array of elements, each holding a key and its states.
 * toString prints the elements through Arrays.toString, which also handles a null array.
 */
package de.gu.prigital.networking.models.books;

import java.util.Arrays;

public class ApiCultureCalendar {
    private String title;
    private ApiCultureCalendarElement[] elements;

    public String getTitle() {
        return title;
    }

    public ApiCultureCalendarElement[] getElements() {
        return elements;
    }

    @Override
    public String toString() {
        return "ApiCultureCalendar{" +
                "title='" + title + '\'' +
                ", elements=" + Arrays.toString(elements) +
                '}';
    }
}
