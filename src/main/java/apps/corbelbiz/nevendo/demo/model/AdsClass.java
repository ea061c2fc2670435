/*
 * Carries one banner ad as three strings that all start null; name can be set but has no getter.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A banner ad: its name, the image link to show and the web link to open on a tap.
 */
public class AdsClass {
    private String name;
    private String imagelink;
    private String weblink;

    public void setName(String name) {
        this.name = name;
    }

    public String getImagelink() {
        return imagelink;
    }

    public void setImagelink(String imagelink) {
        this.imagelink = imagelink;
    }

    public String getWeblink() {
        return weblink;
    }

    public void setWeblink(String weblink) {
        this.weblink = weblink;
    }
}
