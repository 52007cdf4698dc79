/*
 * A plain holder for one ranking entry, filled through setters and read by RankAdapter to draw a
 * row. String fields start as "" and int fields as 0, so an entry never set still renders without
 * null text. No setter checks or converts its input, so a null passed in is kept and returned as
 * is. The average stays text, and RankAdapter parses it.
 */
package com.obvilin.app;

public class Rank {
	private int id = 0;
	private String name = ""; 
	/**
	 * Kept as text; RankAdapter treats values containing "null" or, in any case, "nan" as 0 and
	 * parses the rest as a float.
	 */
	private String moyenne =  ""; 
	/**
	 * RankAdapter loads it remotely only when it contains "http" or "uploads/bank/".
	 */
	private String image =  "";
	private String image_path = "";
	private String firstName = ""; 
	private String lastName = ""; 
	/**
	 * Separate from id; RankAdapter builds the fallback drawable name from this value.
	 */
	private int userid = 0;
	/**
	 * The position shown in the row's countUser_number field.
	 */
	private int rank = 0;
	private int nbquizz = 0;
	private int score = 0;
	private int type = 0;
	private int victoire = 0;
	private int hidden = 0;
	private int deleted = 0;
	private String school_name = "";
	
	public void setId(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return this.id;
	}
	
	public void setUserId(int userid)
	{
		this.userid = userid;
	}
	public int getUserId()
	{
		return this.userid;
	}	
	
	public void setRank(int rank)
	{
		this.rank = rank;
	}
	public int getRank()
	{
		return this.rank;
	}

	public void setScore(int score)
	{
		this.score = score;
	}
	public int getScore()
	{
		return this.score;
	}
	
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return this.name;
	}
	
	public void setMoyenne(String moyenne)
	{
		this.moyenne = moyenne;
	}
	public String getMoyenne()
	{
		return this.moyenne;
	}
	
	public void setSchoolName(String school_name)
	{
		this.school_name = school_name;
	}
	public String getSchoolName()
	{
		return this.school_name;
	}
	
	public void setImage(String image)
	{
		this.image = image;
	}
	public String getImage()
	{
		return this.image;
	}
	
	public void setImagePath(String image_path)
	{
		this.image_path = image_path;
	}
	public String getImagePath()
	{
		return this.image_path;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	public String getFirstName()
	{
		return this.firstName;
	}
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	public String getLastName()
	{
		return this.lastName;
	}
	
	public void setType(int type)
	{
		this.type = type;
	}
	public int getType()
	{
		return this.type;
	}
	
	public void setNbquizz(int nbquizz)
	{
		this.nbquizz = nbquizz;
	}
	public int getNbquizz()
	{
		return this.nbquizz;
	}
	
	public void setVictoire(int victoire)
	{
		this.victoire = victoire;
	}
	public int getVictoire()
	{
		return this.victoire;
	}
	
	public void setHidden(int hidden)
	{
		this.hidden = hidden;
	}
	public int getHidden()
	{
		return this.hidden;
	}
	
	public void setDeleted(int deleted)
	{
		this.deleted = deleted;
	}
	public int getDeleted()
	{
		return this.deleted;
	}
}
