/*
 * Groups sponsors under one category name.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A sponsor or award category with its sponsors (or awards).
 */
public class CategorySponsorModel {
    private String name;
    /**
     * Starts as an empty list, so getSponsor returns null only if setSponsor was given null; the
     * getter hands out this list itself, so adding to it changes the model.
     */
    private ArrayList<SponsorModel> sponsor = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<SponsorModel> getSponsor() {
        return sponsor;
    }

    public void setSponsor(ArrayList<SponsorModel> sponsor) {
        this.sponsor = sponsor;
    }
}
