package com.obvilin.app;

/**
 * An entry of the "our apps" grid: its label, the name of its drawable (looked up by name in
 * NosApplisAdapter) and the store link opened on click.
 */
public class NosApplis {

    private String title = "";
    private String img = "";
    private String link = "";

    /**
     * There are no setters, so an entry's label, image and link stay fixed once built.
     */
    public NosApplis(String title, String img, String link) {
        this.title = title;
        this.img = img;
        this.link = link;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public String getLink() {
        return link;
    }
}
