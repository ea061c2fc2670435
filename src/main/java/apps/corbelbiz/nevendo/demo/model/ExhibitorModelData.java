/*
 * Describes one item on an exhibitor's page with read-only strings; with no setters or
 * constructor, its fields can be set only by reflection, such as a JSON mapper, and read null
 * otherwise.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One item of an exhibitor's page: type is "file", "delegate", "product" or "link"; a delegate's
 * id opens their details, a file or link opens its URL.
 */
public class ExhibitorModelData {
    private String id;
    private String type;
    private String img;
    private String title;
    private String subtitle;
    private String file;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getFile() {
        return file;
    }
}
