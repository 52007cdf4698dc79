package com.obvilin.app;

/**
 * An entry of the side menu: its label and the name of its drawable (looked up by name in
 * MenuItemAdapter).
 */
public class MenuItem {

    private String title = "";
    private String img = "";

    /**
     * Creation order in MainActivity sets the menu position, which the click handler maps to a
     * screen.
     */
    public MenuItem(String title, String img) {
        this.title = title;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }
}
