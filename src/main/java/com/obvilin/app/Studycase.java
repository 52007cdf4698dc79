/*
 * Holds one study case as plain fields behind getters and setters; no value is checked, parsed or
 * derived, and the time window is only stored, not tested against the clock.
 */
package com.obvilin.app;

/**
 * Data holder for a study case: one STUDYCASE row. start and end bound the time window (seconds)
 * in which it is shown.
 */
public class Studycase {

    private int id = 0;
    private int hidden = 0;
    private int deleted = 0;
    private int created = 0;
    private int modified = 0;
    private String name = "";
    /**
     * data is free text kept exactly as set; any structure inside it is left for the reader to
     * parse.
     */
    private String data = "";
    /**
     * typee and applications are plain strings with "" defaults and no format check.
     */
    private String typee = "";
    private String applications = "";
    /**
     * gender is any int the setter receives.
     */
    private int gender = 0;
    /**
     * start and end are not compared here, so a window with end before start is stored as is; as
     * int seconds they reach at most 2147483647.
     */
    private int start = 0;
    private int end = 0;

    public Studycase() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getHidden() {
        return hidden;
    }

    public void setHidden(int hidden) {
        this.hidden = hidden;
    }

    public int getDeleted() {
        return deleted;
    }

    public void setDeleted(int deleted) {
        this.deleted = deleted;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public int getModified() {
        return modified;
    }

    public void setModified(int modified) {
        this.modified = modified;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTypee() {
        return typee;
    }

    public void setTypee(String typee) {
        this.typee = typee;
    }

    public String getApplications() {
        return applications;
    }

    public void setApplications(String applications) {
        this.applications = applications;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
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
