/*
 * Carries one sponsor, award or ad as strings with setters; every field except id can be read
 * back.
 */
package apps.corbelbiz.nevendo.demo.model;

/**
 * A sponsor, award or full-screen ad. Awards are kept under the sponsor-named fields.
 */
public class SponsorModel {
    private String id;
    private String sponsor_name;
    private String sponsor_image;
    /**
     * The website is stored as given; nothing here checks that it is a link.
     */
    private String sponsor_website;
    /**
     * sponsor_date is a free string; nothing here parses it or sorts entries by it.
     */
    private String sponsor_date;
    /**
     * award_description is the one award-specific field; a sponsor or ad entry leaves it null
     * unless its setter is called.
     */
    private String award_description;

    public void setId(String id) {
        this.id = id;
    }

    public String getSponsor_name() {
        return sponsor_name;
    }

    public void setSponsor_name(String sponsor_name) {
        this.sponsor_name = sponsor_name;
    }

    public String getSponsor_image() {
        return sponsor_image;
    }

    public void setSponsor_image(String sponsor_image) {
        this.sponsor_image = sponsor_image;
    }

    public String getSponsor_website() {
        return sponsor_website;
    }

    public void setSponsor_website(String sponsor_website) {
        this.sponsor_website = sponsor_website;
    }

    public String getSponsor_date() {
        return sponsor_date;
    }

    public void setSponsor_date(String sponsor_date) {
        this.sponsor_date = sponsor_date;
    }

    public String getAward_description() {
        return award_description;
    }

    public void setAward_description(String award_description) {
        this.award_description = award_description;
    }
}
