/*
 * Puts one event and its saved login into a single object, so a reader gets both together. Every
 * field has a plain getter and setter and no logic. The int fields read 0 when never set, which is
 * not the value 10 used for a guest login or a previous event.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * An event row joined with its login row, as DBHelper reads it. loginGuest and eventsPrevious are
 * 10 for a guest login and for a previous event.
 */
public class EventLogin {
    /**
     * The event's key as an int; 0 means it was never set, since an int field cannot be null.
     */
    private int eventsId;
    private String eventsName;
    private String eventsHomeTitle;
    /**
     * eventsYear is a string here, while EventSwitchModel keeps the year as an int, so moving a
     * year between them needs a parse.
     */
    private String eventsYear;
    private String eventsUrl;
    private String eventsDates;
    private int eventsPrevious;
    /**
     * Test this against 10, not against 1 or as a boolean; any other value, including the default
     * 0, is not a guest login.
     */
    private int loginGuest;
    /**
     * The token is held on the event row next to the delegate fields, so each event row carries
     * its own token.
     */
    private String loginToken;
    private String loginDelegateId;
    private String loginDelegateName;
    private String loginDelegateImage;
    /**
     * loginData is a plain string; any structure it holds is not parsed here.
     */
    private String loginData;

    public int getEventsId() {
        return eventsId;
    }

    public void setEventsId(int eventsId) {
        this.eventsId = eventsId;
    }

    public String getEventsName() {
        return eventsName;
    }

    public void setEventsName(String eventsName) {
        this.eventsName = eventsName;
    }

    public String getEventsHomeTitle() {
        return eventsHomeTitle;
    }

    public void setEventsHomeTitle(String eventsHomeTitle) {
        this.eventsHomeTitle = eventsHomeTitle;
    }

    public String getEventsYear() {
        return eventsYear;
    }

    public void setEventsYear(String eventsYear) {
        this.eventsYear = eventsYear;
    }

    public String getEventsUrl() {
        return eventsUrl;
    }

    public void setEventsUrl(String eventsUrl) {
        this.eventsUrl = eventsUrl;
    }

    public String getEventsDates() {
        return eventsDates;
    }

    public void setEventsDates(String eventsDates) {
        this.eventsDates = eventsDates;
    }

    public int getEventsPrevious() {
        return eventsPrevious;
    }

    public void setEventsPrevious(int eventsPrevious) {
        this.eventsPrevious = eventsPrevious;
    }

    public int getLoginGuest() {
        return loginGuest;
    }

    public void setLoginGuest(int loginGuest) {
        this.loginGuest = loginGuest;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getLoginDelegateId() {
        return loginDelegateId;
    }

    public void setLoginDelegateId(String loginDelegateId) {
        this.loginDelegateId = loginDelegateId;
    }

    public String getLoginDelegateName() {
        return loginDelegateName;
    }

    public void setLoginDelegateName(String loginDelegateName) {
        this.loginDelegateName = loginDelegateName;
    }

    public String getLoginDelegateImage() {
        return loginDelegateImage;
    }

    public void setLoginDelegateImage(String loginDelegateImage) {
        this.loginDelegateImage = loginDelegateImage;
    }

    public String getLoginData() {
        return loginData;
    }

    public void setLoginData(String loginData) {
        this.loginData = loginData;
    }
}
