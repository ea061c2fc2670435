/*
 * Holds one exhibitor list row as strings, each with a getter and setter and no checks, so any
 * field may be null.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One row of the exhibitor list. The address holds the exhibitor's "about" text.
 */
public class Exhibitor {
    private String id;
    private String name;
    /**
     * logo and pic are separate image strings; setting one does not fill the other.
     */
    private String logo;
    private String address;
    private String pic;
    /**
     * booth is a string, so a booth label need not be a number.
     */
    private String booth;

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

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getBooth() {
        return booth;
    }

    public void setBooth(String booth) {
        this.booth = booth;
    }
}
