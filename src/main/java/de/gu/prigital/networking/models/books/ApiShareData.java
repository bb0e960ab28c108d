/*
 * Subject and text for sharing. Both getters turn a missing value into an empty string, so callers
 * get text without a null check.
 */
package de.gu.prigital.networking.models.books;

public class ApiShareData {
    private String subject;
    private String text;

    public String getSubject() {
        return subject == null? "" : subject;
    }

    public String getText() {
        return text == null ? "" : text;
    }

    @Override
    public String toString() {
        return "ApiShareData{" +
                "subject='" + subject + '\'' +
                ", text='" + text + '\'' +
                '}';
    }
}
