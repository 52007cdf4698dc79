/*
 * A plain record of fifteen fields with getters and setters. Every field defaults to 0 or an empty
 * string, and there is no validation. getArrayForUpdate turns the whole record into
 * "column##value" strings.
 */
package com.obvilin.app;

public class Defie{

    //on déclare les attributs de l'objet
    private int application_id = 0;
    private int user_id = 0;
    private int dest_id = 0;
    /**
     * Set through setWhoWin(int id); the class does not check the value against user_id or
     * dest_id.
     */
    private int who_win = 0;
    private String answers_dest = "";
    private String answers_user = "";
    private int id = 0;
    private int score_loose = 0;
    private int score_win = 0;
    /**
     * Reached through getIdCat and setIdCat but written as category_id in getArrayForUpdate.
     */
    private int category_id = 0;
    private String questions = "";
    private int created = 0;
    /**
     * Unlike the other int fields, modified is a long: milliseconds since the epoch, as the sync
     * parses the server date.
     */
    private long modified = 0;
    private int hidden = 0;
    private int deleted = 0;

	public void setApplicationId(int id){
	    application_id = id;
	}

	public int getApplicationId(){
	    return application_id;
	}

	public int getUserId(){
	    return user_id;
	}

	public void setUserId(int id){
	    user_id = id;
	}

	public int getDestId(){
	    return dest_id;
	}

	public void setDestId(int id){
	    dest_id = id;
	}
	
	public int getWhoWin(){
	    return who_win;
	}

	//Setter pour le gagnant
	public void setWhoWin(int id){
	    who_win = id;
	}
	
	public String getAnswersDest(){
	    return answers_dest;
	}

	//Setter pour les réponses du defie
	public void setAnswersDest(String a){
	    answers_dest = a;
	}	
	
	public String getAnswersUser(){
	    return answers_user;
	}

	//Setter pour les réponses du defie
	public void setAnswersUser(String a){
	    answers_user = a;
	}


	public int getId(){
	    return id;
	}

	//Setter pour id
	public void setId(int id){
	    this.id = id;
	}

	public int getScoreLoose(){
	    return score_loose;
	}

	public void setScoreLoose(int score){
	    score_loose = score;
	}

	public int getScoreWin(){
	    return score_win;
	}

	public void setScoreWin(int score){
	    score_win = score;
	}

    public int getIdCat(){
        return category_id;
    }

    //Setter pour idCat
    public void setIdCat(int id){
    	category_id = id;
    }
	//Setter pour question
	public void setQuestions(String question){
	    questions = question;
	}

    public String getQuestions(){
        return questions;
    }

	public void setCreated(int created){
	    this.created = created;
	}

    public int getCreated(){
        return created;
    }

	public void setModified(long modified_mill){
	    modified = modified_mill;
	}

    public long getModified(){
        return modified;
    }

	//Setter pour masqué
	public void setHidden(int h){
	    hidden = h;
	}

    public int getHidden(){
        return hidden;
    }

    public void setDeleted(int del){
    	deleted = del;
    }

    public int getDeleted(){
        return deleted;
    }

	/**
	 * Builds one "name##value" entry per field, fifteen in all, by string concatenation. For
	 * example, id 12 gives "id##12", an empty questions gives "questions##", and modified is
	 * written as the full long of milliseconds. The order runs from id to application_id, not the
	 * order the fields are declared in, so code that reads the array by position depends on it.
	 */
	public String[] getArrayForUpdate(){
		String[] array = {
				"id##"+getId(),
				"category_id##"+getIdCat(),
				"user_id##"+getUserId(),
				"dest_id##"+getDestId(),
				"questions##"+getQuestions(),
				"answers_dest##"+getAnswersDest(),
				"answers_user##"+getAnswersUser(),
				"created##"+getCreated(),
				"modified##"+getModified(),
				"hidden##"+getHidden(),
				"deleted##"+getDeleted(),
				"score_loose##"+getScoreLoose(),
				"score_win##"+getScoreWin(),
				"who_win##"+getWhoWin(),
				"application_id##"+getApplicationId()
		};
		return array;
	}
}
