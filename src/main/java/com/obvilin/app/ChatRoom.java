package com.obvilin.app;

/**
 * A conversation between an author and a recipient, identified by user id.
 */
public class ChatRoom {
	private int _id = 0;
	private int _start = 0;
	private int _modif = 0;
	private int _author = 0;
	private int _recipient = 0;
	private String _message = "";
	
	// Init the class 
	public ChatRoom(int id, int start, int modif, int author, int recipient, String message)
	{
		// Stores every field as given; no value is checked.
		_id = id;
		_start = start;
		_modif = modif;
		_author = author;
		_recipient = recipient;
		_message = message;
	}
	
	// Set the id 
	public void setId(int id)
	{
		_id = id;
	}
	// Set the date start 
	public void setStart(int start)
	{
		_start = start;
	}
	// Set the date modified
	public void setModif(int modif)
	{
		_modif = modif;
	}
	// Set the Author 
	public void setAuthor(int author)
	{
		_author = author;
	}
	// Set the Recipient
	public void setRecipient(int recipient)
	{
		_recipient = recipient;
	}
	// Set the message 
	public void setMessage(String message)
	{
		_message = message;
	}
	
	
	// Get the id 
	public int getId()
	{
		return _id;
	}
	// Get the date start 
	public int getStart()
	{
		return _start;
	}
	// Get the date modified
	public int getModif()
	{
		return _modif;
	}
	// Get the Author 
	public int getAuthor()
	{
		return _author;
	}
	// Get the Recipient
	public int getRecipient()
	{
		return _recipient;
	}
	// Get the message 
	public String getMessage()
	{
		return _message;
	}
}
