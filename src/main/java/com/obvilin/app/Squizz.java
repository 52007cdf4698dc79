/*
 * Plain data holder for one item's display strings, colours, images, button label and target, a
 * mask value and a run flag, each reached only through its getter and setter. Every field starts
 * as an empty string, 0 or false, so a String getter returns null only after its setter was given
 * null. SquizzAdapter reads the banner to build the image it loads.
 */
package com.obvilin.app;

public class Squizz {

    /**
     * Stays 0 until setId is called.
     */
    private int id = 0;
    /**
     * SquizzAdapter appends this value to main.EXTERNALURL, so the empty default yields only that
     * base address.
     */
    private String banner = "";
    private String image = "";
    private String texte1 = "";
    private String texte2 = "";

    private String bgcolor = "";
    private String textcolor = "";

    private String presentation = "";
    private String message = "";
    private String imageScore = "";
    private String imageQuizz = "";

    private String marque = "";
    /**
     * Kept as an int rather than a boolean, so any value set is returned unchanged.
     */
    private int withmask = 0;

    private String btlabel = "";
    private String bttarget = "";

    /**
     * A boxed Boolean, but the setter takes a primitive and the field starts false, so unboxing in
     * getIsrun never meets null.
     */
    private Boolean isrun = false;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getBanner() {
        return this.banner;
    }


    public void setMarque(String marque) {
        this.marque = marque;
    }

    public String getMarque() {
        return this.marque;
    }

    public String getTexte2() {
        return texte2;
    }

    public String getTexte1() {
        return texte1;
    }

    public void setTexte1(String texte1) {
        this.texte1 = texte1;
    }

    public void setTexte2(String texte2) {
        this.texte2 = texte2;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(String textcolor) {
        this.textcolor = textcolor;
    }

    public String getPresentation() {
        return presentation;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageScore() {
        return imageScore;
    }

    public void setImageScore(String imageScore) {
        this.imageScore = imageScore;
    }

    public String getImageQuizz() {
        return imageQuizz;
    }

    public void setImageQuizz(String imageQuizz) {
        this.imageQuizz = imageQuizz;
    }

    public int getWithmask() {
        return withmask;
    }

    public void setWithmask(int withmask) {
        this.withmask = withmask;
    }

    public String getBtlabel() {
        return btlabel;
    }

    public void setBtlabel(String btlabel) {
        this.btlabel = btlabel;
    }

    public String getBttarget() {
        return bttarget;
    }

    public void setBttarget(String bttarget) {
        this.bttarget = bttarget;
    }

    public boolean getIsrun() {
        return this.isrun;
    }

    public void setIsrun(boolean isrun) {
        this.isrun = isrun;
    }

}
