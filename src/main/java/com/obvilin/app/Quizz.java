package com.obvilin.app;

/**
 * Data holder for a finished quiz waiting to be sent: one QUIZZ row. The note is kept as text.
 */
public class Quizz {

    /**
     * Stays 0 in saveQuizz; the row id comes back from insertQuizz instead.
     */
    private int id = 0;
    private int categoryId = 0;
    /**
     * Seconds, as set by saveQuizz.
     */
    private int created = 0;
    /**
     * For example "5.8" or "10", as built by note().
     */
    private String note = "";

    public Quizz() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getCreated() {
        return created;
    }

    public void setCreated(int created) {
        this.created = created;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
