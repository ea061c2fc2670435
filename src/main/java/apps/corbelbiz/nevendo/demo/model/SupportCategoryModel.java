/*
 * Groups named support entries under a category. Both types are built whole by their constructors
 * and are read through getters; neither has setters.
 */
package apps.corbelbiz.nevendo.demo.model;

import java.util.ArrayList;

/**
 * A support category and its entries, each a help point with the details to reach it.
 */
public class SupportCategoryModel {
    private String name;
    private ArrayList<Support> support;

    public SupportCategoryModel(String name, ArrayList<Support> support) {
        this.name = name;
        // Keeps the list passed in rather than a copy, so the caller's later changes show here; a
        // null list stays null.
        this.support = support;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Support> getSupport() {
        return support;
    }

    public static class Support {
        private String name;
        private String details;

        public Support(String name, String details) {
            this.name = name;
            this.details = details;
        }

        public String getName() {
            return name;
        }

        public String getDetails() {
            return details;
        }
    }
}
