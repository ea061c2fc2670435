/*
 * Carries one delegate or speaker row as strings, each with a plain getter and setter and no
 * validation, so a row holds exactly what its builder put in.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A delegate or speaker row. The block fields hold "10" when chat or appointments are allowed, and
 * sessionId links a speaker to a sub-session.
 */
public class Delegate {
    private String id;
    private String name;
    private String designation;
    private String company;
    private String image;
    /**
     * The id is stored as given; a null or empty value is not rejected here.
     */
    private String fcmid;
    /**
     * A status string rather than a boolean; block_appointment below follows the same "10" rule,
     * so test each by its string value, not by null or truth.
     */
    private String block_chat;
    private String block_appointment;
    /**
     * Stays null until setSessionId is called, so a row that is never given one carries no link.
     */
    private String sessionId;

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

    public String getDesignation() {
        return designation;
    }

    public void setDesignation(String designation) {
        this.designation = designation;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFcmid() {
        return fcmid;
    }

    public void setFcmid(String fcmid) {
        this.fcmid = fcmid;
    }

    public String getBlock_chat() {
        return block_chat;
    }

    public void setBlock_chat(String block_chat) {
        this.block_chat = block_chat;
    }

    public String getBlock_appointment() {
        return block_appointment;
    }

    public void setBlock_appointment(String block_appointment) {
        this.block_appointment = block_appointment;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
