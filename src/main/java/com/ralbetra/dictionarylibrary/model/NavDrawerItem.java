package com.ralbetra.dictionarylibrary.model;

/**
 * One row of a navigation drawer: a short label (such as "1.") beside the title.
 */
public class NavDrawerItem {

    private String label;
    private String title;

    public NavDrawerItem(String label, String title) {
        this.label = label;
        this.title = title;
    }

    public String getLabel() {
        return label;
    }

    public String getTitle() {
        return title;
    }
}
