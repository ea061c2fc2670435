/*
 * Carries one program session or sub-session as strings with plain getters and setters, plus a
 * list of live links. Codes such as type, question and favorite are strings, so they are compared
 * as text. A field that is never set reads null, not a default code.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A program session or sub-session. type is "10" for a session, "20" for a tea break and "30" for
 * an event; question is "10" when questions are allowed and favorite is "10" or "20". zoomList,
 * when not null, holds the live links of the session.
 */
public class ProgramSession {
    private String id;
    private String name;
    /**
     * start_time and end_time are kept as given strings; nothing here parses them or checks that
     * the end comes after the start.
     */
    private String start_time;
    private String end_time;
    private String description;
    private String venue;
    private String type;
    private String date;
    private String note;
    private String question;
    private String feedback;
    private String pdf;
    private String category;
    /**
     * favorite holds "10" or "20"; an unset field reads null, which is neither, so compare with
     * the literal first, as in "10".equals(favorite).
     */
    private String favorite;
    /**
     * mainSession and mainSessioniD are two separate strings set on their own; nothing keeps the
     * name and the id in step.
     */
    private String mainSession;
    private String mainSessioniD;
    /**
     * Starts null and is not created here, so test for null before looping over it; an empty list
     * can also occur.
     */
    private ArrayList<ZoomSession> zoomList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getMainSession() {
        return mainSession;
    }

    public void setMainSession(String mainSession) {
        this.mainSession = mainSession;
    }

    public String getMainSessioniD() {
        return mainSessioniD;
    }

    public void setMainSessioniD(String mainSessioniD) {
        this.mainSessioniD = mainSessioniD;
    }

    public ArrayList<ZoomSession> getZoomList() {
        return zoomList;
    }

    /**
     * Keeps the list passed in, not a copy, so later changes to that list show through
     * getZoomList.
     */
    public void setZoomList(ArrayList<ZoomSession> zoomList) {
        this.zoomList = zoomList;
    }
}
