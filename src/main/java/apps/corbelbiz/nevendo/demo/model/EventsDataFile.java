/*
 * Stores a file's name and URL as two strings set through setters; nothing here fetches the file
 * or checks the URL.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A file stored for an event, such as a banner or the splash image: its name and its URL.
 */
public class EventsDataFile {
    private String eventsDataFileName;
    private String eventsDataFileUrl;

    public void setEventsDataFileName(String eventsDataFileName) {
        this.eventsDataFileName = eventsDataFileName;
    }

    public void setEventsDataFileUrl(String eventsDataFileUrl) {
        this.eventsDataFileUrl = eventsDataFileUrl;
    }
}
