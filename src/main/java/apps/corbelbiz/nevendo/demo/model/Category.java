/*
 * Pairs an id with a display name as two strings, each with a getter and setter; nothing links or
 * checks the two.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * One spinner choice: the id sent to the server and the name shown.
 */
public class Category {
    private String id;
    private String name;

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
}
