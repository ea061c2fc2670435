/*
 * Carries one multimedia item with plain getters and setters and a list of its speakers as
 * Delegate rows.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * One multimedia item: a video or a PDF (video holds its URL), its thumbnail and its speakers.
 */
public class VideoBytesModel {
    private String title;
    private String description;
    /**
     * video holds the URL for both videos and PDFs, so this field does not tell which kind the
     * item is.
     */
    private String video;
    private String image;
    /**
     * Starts empty, so getArrayList returns null only if setArrayList was given null; the list is
     * shared, not copied.
     */
    private ArrayList<Delegate> arrayList = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ArrayList<Delegate> getArrayList() {
        return arrayList;
    }

    public void setArrayList(ArrayList<Delegate> arrayList) {
        this.arrayList = arrayList;
    }
}
