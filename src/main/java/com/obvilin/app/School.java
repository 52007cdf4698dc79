/*
 * Carries one school record through plain getters and setters; values are stored and returned as
 * given, with no checks or conversion.
 */
package com.obvilin.app;

/**
 * Data holder for a school: one SCHOOL row. The region is kept as text.
 */
public class School {

    /**
     * Every field starts at 0 or "", so a School from the no-argument constructor never returns
     * null until a setter is handed null.
     */
    private int id = 0;
    private String title = "";
    private String region = "";
    /**
     * hidden and deleted are stored as any int the setter receives; no range is enforced here.
     */
    private int hidden = 0;
    private int deleted = 0;
    private int created = 0;
    private int modified = 0;

    public School() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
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
}
