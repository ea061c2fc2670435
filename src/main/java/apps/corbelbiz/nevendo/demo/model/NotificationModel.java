/*
 * Holds one notification as four strings fixed by its only constructor; with no setters, a
 * notification marked read has to be built as a new object with status "10".
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A notification of the user. status "20" is unread, "10" read.
 */
public class NotificationModel {
    private String title;
    /**
     * time and date are kept apart as given strings; nothing here parses or orders them.
     */
    private String time;
    private String date;
    private String status;

    public NotificationModel(String title, String time, String date, String status) {
        this.title = title;
        this.time = time;
        this.date = date;
        this.status = status;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }
}
