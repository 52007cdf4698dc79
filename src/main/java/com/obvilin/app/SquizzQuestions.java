/*
 * Holds one sponsored-quiz question as plain fields behind getters and setters; nothing is parsed,
 * validated or derived, so each getter returns exactly what its setter last stored.
 */
package com.obvilin.app;

/**
 * Data holder for a question of a sponsored quiz: one SQUIZZQUESTIONS row. answers and
 * answersMask are "|"-joined lists.
 */
public class SquizzQuestions {

    private int id = 0;
    private String question = "";
    /**
     * String.split takes a regular expression, so a reader must split these lists on "\\|"; a
     * plain "|" would split between every character.
     */
    private String answers = "";
    /**
     * The mask is kept as a separate string with no check that it has as many entries as answers,
     * so a reader must handle the two lists differing in length.
     */
    private String answersMask = "";
    private int sorting = 0;
    /**
     * successCount and answerCount are independent ints; nothing here keeps one no greater than
     * the other.
     */
    private int successCount = 0;
    private int answerCount = 0;
    /**
     * squizzId is not checked against any stored quiz; it is whatever setSquizzId last received.
     */
    private int squizzId = 0;
    /**
     * correction and docs default to "" rather than null, so a fresh instance yields empty text,
     * not null.
     */
    private String correction = "";
    private String docs = "";
    private int hidden = 0;
    private int deleted = 0;
    private int created = 0;
    private int modified = 0;

    public SquizzQuestions() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getAnswers() {
        return answers;
    }

    public void setAnswers(String answers) {
        this.answers = answers;
    }

    public String getAnswersMask() {
        return answersMask;
    }

    public void setAnswersMask(String answersMask) {
        this.answersMask = answersMask;
    }

    public int getSorting() {
        return sorting;
    }

    public void setSorting(int sorting) {
        this.sorting = sorting;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getSquizzId() {
        return squizzId;
    }

    public void setSquizzId(int squizzId) {
        this.squizzId = squizzId;
    }

    public String getCorrection() {
        return correction;
    }

    public void setCorrection(String correction) {
        this.correction = correction;
    }

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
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
