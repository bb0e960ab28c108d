/*
 * Info content held by a recognition button: a title, a text, and the title and subtitle of a
 * share button. All four getters return the fields as read and give null when a value is absent.
 */
package de.gu.prigital.networking.models.books;

public class ApiInfoSet {
    private String title;
    private String text;
    private String shareButtonTitle;
    private String shareButtonSubtitle;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getShareButtonTitle() {
        return shareButtonTitle;
    }

    public String getShareButtonSubtitle() {
        return shareButtonSubtitle;
    }

    @Override
    public String toString() {
        return "ApiInfoSet{" +
                "title='" + title + '\'' +
                ", text='" + text + '\'' +
                ", shareButtonTitle='" + shareButtonTitle + '\'' +
                ", shareButtonSubtitle='" + shareButtonSubtitle + '\'' +
                '}';
    }
}
