/*
 * A plain record of nineteen fields with getters and setters and no other behavior. Numeric fields
 * default to 0 and text fields to an empty string. No setter checks its value, so flags such as
 * premium, is_image, hidden and deleted accept any int.
 */
package com.obvilin.app;

public class Fqcm {

    //on déclare les attributs de l'objet
    private int id = 0;
    private int premium = 0;
    private int success_count = 0;
    private int sorting = 0;
    /**
     * Reached through getIdCat and setIdCat, like the matching field in Defie.
     */
    private int category_id = 0;
    private int user_id = 0;
    /**
     * Exposed as setType and getType rather than under its own name.
     */
    private int fqcm = 0;
    private int is_image = 0;
    private int answer_count = 0;
    private String question = "";
    private String docs = "";
    private String correction = "";
    private int created = 0;
    /**
     * answers and answers_mask are separate strings; the class does not parse either or keep their
     * lengths in line with answer_count.
     */
    private String answers = "";
    private String answers_mask = "";
    private String image = "";
    /**
     * An int here, unlike the long modified in Defie, so a millisecond timestamp would not fit.
     */
    private int modified = 0;
    private int hidden = 0;
    private int deleted = 0;

    public void setDocs(String str){
        docs = str;
    }

    public String getDocs(){
        return docs;
    }


    public void setImage(String str){
        image = str;
    }

    public String getImage(){
        return image;
    }


	public int getUserId(){
	    return user_id;
	}

	//Setter pour user_id
	public void setUserId(int id){
	    user_id = id;
	}

	public int getPremium(){
	    return premium;
	}

	//Setter pour premium
	public void setPremium(int prem){
	    premium = prem;
	}

	public int getSuccessCount(){
	    return success_count;
	}

	//Setter pour success_count
	public void setSuccessCount(int sc){
	    success_count = sc;
	}

	public int getAnswerCount(){
	    return answer_count;
	}

	//Setter pour answer_count
	public void setAnswerCount(int ac){
	    answer_count = ac;
	}
	
	public int getIsImage(){
	    return is_image;
	}

	//Setter pour is_image
	public void setIsImage(int img){
	    is_image = img;
	}

    public int getSorting(){
        return sorting;
    }

    //Setter pour sorting
    public void setSorting(int sort){
    	sorting = sort;
    }

	public int getId(){
	    return id;
	}

	//Setter pour id
	public void setId(int id){
	    this.id = id;
	}

    public int getIdCat(){
        return category_id;
    }

    //Setter pour idCat
    public void setIdCat(int id){
    	category_id = id;
    }

	public void setType(int quiz){
	    fqcm = quiz;
	}

    public int getType(){
        return fqcm;
    }
	//Setter pour question
	public void setQuestion(String question){
	    this.question = question;
	}

    public String getQuestion(){
        return question;
    }

	public void setCorrection(String correction){
	    this.correction = correction;
	}

    public String getCorrection(){
        return correction;
    }

	//Setter pour réponse
	public void setAnswers(String answers){
	    this.answers = answers;
	}

    public String getAnswers(){
        return answers;
    }

	public void setAnswersMask(String answers_mask){
	    this.answers_mask = answers_mask;
	}

    public String getAnswersMask(){
        return answers_mask;
    }

	public void setCreated(int created){
	    this.created = created;
	}

    public int getCreated(){
        return created;
    }

	public void setModified(int modified){
	    this.modified = modified;
	}

    public int getModified(){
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

}
