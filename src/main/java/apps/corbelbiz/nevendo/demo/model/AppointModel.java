/*
 * Holds one appointment or to-do entry as read-only strings.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One entry of a day in My Appointments, as the server lists it: a B2B appointment with another
 * delegate, or a to-do of the user's own (type "todo", its time in from). For an appointment,
 * b2b_status "20" means the other delegate asks for the user's answer, "30" that it is confirmed;
 * the delegate fields are the other delegate's.
 */
public class AppointModel {
    /**
     * There are no setters or constructor, so these fields can be filled only by reflection, such
     * as a JSON mapper matching these names; an entry made with new returns null from every
     * getter.
     */
    private String id, type, date, from, to, note, delegate_id, badge, company, img_link, remarks, location, b2b_status;

    public String getId() { return id; }
    public String getType() { return type; }
    public String getDate() { return date; }
    public String getFrom() { return from; }
    public String getTo() { return to; }
    public String getNote() { return note; }
    public String getDelegate_id() { return delegate_id; }
    public String getBadge() { return badge; }
    public String getCompany() { return company; }
    public String getImg_link() { return img_link; }
    public String getRemarks() { return remarks; }
    public String getLocation() { return location; }
    public String getB2b_status() { return b2b_status; }
}
