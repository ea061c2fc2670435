/*
 * Holds one abstract's fields as plain strings, each with a getter and setter and no checks or
 * conversion, so any field stays null until its setter is called.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One abstract in the list: its id, heading and organisation (HTML), author and figure.
 */
public class AbstractModal {
    private String id;
    private String heading;
    /**
     * The text is kept exactly as given; nothing here escapes or parses the markup.
     */
    private String organisation;
    private String author;
    private String file;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getOrganisation() {
        return organisation;
    }

    public void setOrganisation(String organisation) {
        this.organisation = organisation;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
