/*
 * Holds one answer's libelle and two int values. The two-argument constructor sets libelle and
 * isTrue and leaves mTrue at 0, and the empty constructor keeps all defaults.
 */
package com.obvilin.app;

public class FqcmAnswer {
    private String libelle = "";
    private int isTrue = 0;
    private int mTrue = 0;

    public FqcmAnswer(String libelle,int isTrue) {
        this.libelle = libelle;
        this.isTrue = isTrue;
    }
    
    public FqcmAnswer() {
    	
    }

    //libelle
    public void setLibelle(String str){
    	libelle = str;
    }
    public String getLibelle(){
        return libelle;
    }
    
    //isTrue
    public void setIsTrue(int value){
    	isTrue = value;
    }
    public int getIsTrue(){
        return isTrue;
    }
    
    //mTrue
    public void setMTrue(int m){
    	mTrue = m;
    }
    public int getMTrue(){
        return mTrue;
    }
}
