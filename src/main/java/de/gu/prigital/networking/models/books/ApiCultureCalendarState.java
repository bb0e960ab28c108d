package de.gu.prigital.networking.models.books;

/**
 * One state of a calendar element as a key and its value; both getters return null for an absent
 * field.
 */
public class ApiCultureCalendarState {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "ApiCultureCalendarState{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
