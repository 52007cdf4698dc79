/*
 * A plain holder for one quiz answer row; every field is an int that starts at 0, with one getter
 * and setter each and no checks.
 */
package com.obvilin.app;

public class QuizzAnswers {
	private int id = 0;
	private int fqcm_id = 0;
	private int answer = 0;
	private int quizz_id = 0;
	/**
	 * is_true, hidden and deleted are plain ints; nothing here limits them to 0 or 1.
	 */
	private int is_true = 0;
	/**
	 * created and modified are stored as given, with no unit or conversion applied in this class.
	 */
	private int created = 0;
	private int modified = 0;
	private int hidden = 0;
	private int deleted = 0;
	
	
	public void setId(int id)
	{
		this.id = id;
	}
	public int getId()
	{
		return this.id;
	}
	public void setAnswer(int answer)
	{
		this.answer = answer;
	}
	public int getAnswer()
	{
		return this.answer;
	}
	public void setQuizzId(int quizz_id)
	{
		this.quizz_id = quizz_id;
	}
	public int getQuizzId()
	{
		return this.quizz_id;
	}
	public void setFqcmId(int fqcm_id)
	{
		this.fqcm_id = fqcm_id;
	}
	public int getFqcmId()
	{
		return this.fqcm_id;
	}
	public void setIsTrue(int is_true)
	{
		this.is_true = is_true;
	}
	public int getIsTrue()
	{
		return this.is_true;
	}
	public void setCreated(int created)
	{
		this.created = created;
	}
	public int getCreated()
	{
		return this.created;
	}
	public void setModified(int modified)
	{
		this.modified = modified;
	}
	public int getModified()
	{
		return this.modified;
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
