/*
 * Mirrors one app_functionality entry so a mapper can fill it by field name; renaming a field
 * breaks that match, because the names must equal the keys. Only name, the two orders and code can
 * be read back; the other fields have setters alone.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One entry of the event's app_functionality list, with the same field names as its JSON keys.
 * home and side are 1 when the entry shows on the home grid or in the drawer.
 */
public class MenuModel {
    private int event_functionality_id;
    private String event_functionality_name;
    /**
     * home and side are ints, so an entry whose value is never set reads 0, not the 1 that marks
     * it as shown.
     */
    private int event_functionality_home;
    private int event_functionality_side;
    /**
     * The two order fields are separate, so an entry can sit at one position on the home grid and
     * at another in the drawer; ties are not broken here.
     */
    private int event_functionality_home_order;
    private int event_functionality_side_order;
    private String event_functionality_category;
    /**
     * icon, url and category are free strings kept as given.
     */
    private String event_functionality_icon;
    /**
     * master and type are plain ints with no named values in this class, and they read 0 when
     * never set.
     */
    private int event_functionality_master;
    private int event_functionality_type;
    private String event_functionality_url;
    /**
     * code is a string key; code and name are the only two values that can be read back to tell
     * entries apart.
     */
    private String event_functionality_code;

    public void setEvent_functionality_id(int event_functionality_id) {
        this.event_functionality_id = event_functionality_id;
    }

    public String getEvent_functionality_name() {
        return event_functionality_name;
    }

    public void setEvent_functionality_name(String event_functionality_name) {
        this.event_functionality_name = event_functionality_name;
    }

    public void setEvent_functionality_home(int event_functionality_home) {
        this.event_functionality_home = event_functionality_home;
    }

    public void setEvent_functionality_side(int event_functionality_side) {
        this.event_functionality_side = event_functionality_side;
    }

    public int getEvent_functionality_home_order() {
        return event_functionality_home_order;
    }

    public void setEvent_functionality_home_order(int event_functionality_home_order) {
        this.event_functionality_home_order = event_functionality_home_order;
    }

    public int getEvent_functionality_side_order() {
        return event_functionality_side_order;
    }

    public void setEvent_functionality_side_order(int event_functionality_side_order) {
        this.event_functionality_side_order = event_functionality_side_order;
    }

    public void setEvent_functionality_category(String event_functionality_category) {
        this.event_functionality_category = event_functionality_category;
    }

    public void setEvent_functionality_icon(String event_functionality_icon) {
        this.event_functionality_icon = event_functionality_icon;
    }

    public void setEvent_functionality_master(int event_functionality_master) {
        this.event_functionality_master = event_functionality_master;
    }

    public void setEvent_functionality_type(int event_functionality_type) {
        this.event_functionality_type = event_functionality_type;
    }

    public void setEvent_functionality_url(String event_functionality_url) {
        this.event_functionality_url = event_functionality_url;
    }

    public String getEvent_functionality_code() {
        return event_functionality_code;
    }

    public void setEvent_functionality_code(String event_functionality_code) {
        this.event_functionality_code = event_functionality_code;
    }
}
