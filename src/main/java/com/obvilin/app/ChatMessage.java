package com.obvilin.app;

/**
 * A chat line in a room; times are whole seconds since the epoch, and defi set to 1 marks a
 * challenge result.
 */
public class ChatMessage {
	private int _id = 0;
	private int _start = 0;
	private int _modif = 0;
	private int _room = 0;
	private int _author = 0;
	private int _type = 1 ;
	private String _message = "";
	private int _defi = 0;
	private int _idWinner = 0;
	
	// Init the class 
	public ChatMessage(int id, int start, int modif, int room, int author, int type, String message, int defi, int idWinner)
	{
		// Stores every field as given; no value is checked.
		_id = id;
		_start = start;
		_modif = modif;
		_room = room;
		_author = author;
		_type   = type;
		_message = message;
		_defi = defi;
		_idWinner = idWinner;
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
	// Set the room
	public void setRoom(int room)
	{
		_room = room;
	}
	// Set the Author 
	public void setAuthor(int author)
	{
		_author = author;
	}
	// Set the type (1 => Chat | 2 => Defeat)
	public void setType(int type)
	{
		_type = type;
	}
	// Set the message 
	public void setMessage(String message)
	{
		_message = message;
	}
	// Set the defi 
	public void setDefi(int defi)
	{
		_defi = defi;
	}
	// Set the winner ID
	public void setIdWinner(int idWinner)
	{
		_idWinner = idWinner;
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
	// Get the room
	public int getRoom()
	{
		return _room;
	}
	// Get the Author 
	public int getAuthor()
	{
		return _author;
	}
	// Get the type (1 => Chat | 2 => Defeat)
	public int getType()
	{
		return _type;
	}
	// Get the message 
	public String getMessage()
	{
		return _message;
	}
	// Get the defi 
	public int getDefi()
	{
		return _defi;
	}
	// Get the winner ID
	public int getIdWinner()
	{
		return _idWinner;
	}
}
