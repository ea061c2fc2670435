/*
 * Holds one live link as read-only strings; with no setters or constructor, they can be filled
 * only by reflection, such as a JSON mapper.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A live link of a session. type is "zoom" (joined by zoom_id), "youtube" or another player
 * (opened by url).
 */
public class ZoomSession {
    private String type;
    private String zoom_id;
    private String url;

    public String getType() {
        return type;
    }

    public String getZoom_id() {
        return zoom_id;
    }

    public String getUrl() {
        return url;
    }
}
