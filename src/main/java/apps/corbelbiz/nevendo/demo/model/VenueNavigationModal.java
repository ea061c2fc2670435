/*
 * Holds one venue point as strings; id has only a setter, and the other fields can be read back.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A point of the venue to navigate to: its id, name and position, all as the server's strings.
 */
public class VenueNavigationModal {
    private String id;
    private String name;
    /**
     * Latitude and longitude stay text, so a caller must parse them before any numeric use, and a
     * blank or malformed value fails only there.
     */
    private String latitude;
    private String longitude;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
