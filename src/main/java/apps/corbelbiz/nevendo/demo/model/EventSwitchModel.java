/*
 * Collects one event's listing fields and, when a login exists, that login's fields into one
 * object for the event switch list.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One event offered on the event switch list, with the login fields of that event when it has
 * one.
 */
public class EventSwitchModel {
    private int eventId;
    private String eventsName;
    /**
     * eventsYear is an int here but a string in EventLogin, so copying a year between them needs a
     * conversion.
     */
    private int eventsYear;
    private String eventsDates;
    private String loginDelegateId;
    private String loginDelegateName;
    /**
     * loginGuest, like eventId and eventsYear, is an int and so reads 0 when never set, while the
     * string fields read null.
     */
    private int loginGuest;
    private String loginToken;
    private String loginImage;
    /**
     * The event's logo URL is kept apart from the login image above; one belongs to the event, the
     * other to the login.
     */
    private String eventsLogoUrl;

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public void setEventsName(String eventsName) {
        this.eventsName = eventsName;
    }

    public void setEventsYear(int eventsYear) {
        this.eventsYear = eventsYear;
    }

    public void setEventsDates(String eventsDates) {
        this.eventsDates = eventsDates;
    }

    public void setLoginDelegateId(String loginDelegateId) {
        this.loginDelegateId = loginDelegateId;
    }

    public void setLoginDelegateName(String loginDelegateName) {
        this.loginDelegateName = loginDelegateName;
    }

    public void setLoginGuest(int loginGuest) {
        this.loginGuest = loginGuest;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public void setLoginImage(String loginImage) {
        this.loginImage = loginImage;
    }

    public void setEventsLogoUrl(String eventsLogoUrl) {
        this.eventsLogoUrl = eventsLogoUrl;
    }
}
