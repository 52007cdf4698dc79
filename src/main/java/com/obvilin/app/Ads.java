/*
 * Plain data holder for one advertisement. Every field defaults to 0 or an empty string, so an
 * instance made with the no-argument constructor gives no null from its getters until a setter or
 * the full constructor stores one.
 */
package com.obvilin.app;

/**
 * Data holder for an advertisement: one ADS row. start and end bound its time window (seconds).
 */
public class Ads {

    private int id = 0;
    private String name = "";
    private String typeAds = "";
    private String url = "";
    private String media = "";
    private int start = 0;
    private int end = 0;

    public Ads() {
    }

    /**
     * Takes every field in one call, in the order id, name, typeAds, url, media, start, end;
     * nothing is checked, so start may exceed end.
     */
    public Ads(int id, String name, String typeAds, String url, String media, int start, int end) {
        this.id = id;
        this.name = name;
        this.typeAds = typeAds;
        this.url = url;
        this.media = media;
        this.start = start;
        this.end = end;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeAds() {
        return typeAds;
    }

    public void setTypeAds(String typeAds) {
        this.typeAds = typeAds;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }
}
