/*
 * Holds one friend entry: an app user id, a Facebook id, display name, image path, school name,
 * rank and an is_auto flag, each with a plain getter and setter. The constructor fills every field
 * except is_auto, which stays 0 until setIsAuto is called. Its argument order puts rank before
 * school name. FriendAdapter chooses the row picture from getImage and getFbId.
 */
package com.obvilin.app;

public class Friend {
	private int _id = 0;
	private long _fbId = 0;
	private String _name = "Default";
	private String _img = "";
	private String _schoolname = "";
    private int _rank = 0;
    private int is_auto = 0;

    public Friend(int _id, long _fbId, String _name, String _img, int _rank, String _schname){

        this._id = _id;
        this._fbId = _fbId;
        this._img = _img;
        this._name = _name;
        this._schoolname = _schname;
        this._rank = _rank;
    }


	/**************** SETTER *************************/

	public void setUserId(int id) {
        this._id = id;
    }

    public void setIsAuto(int isauto){
        this.is_auto = isauto;
    }

	public void setFbId(long id) {
		this._fbId = id;
	}

	public void setName(String value) {
		this._name = value;
	}

    public void setImage(String image) {
        this._img = image;
    }

    public void set_schoolname(String name){
        this._schoolname = name;
    }

    public void set_rank(int rank){
        this._rank = rank;
    }


	/**************** GETTER *************************/

	public int getUserId() {
        return _id;
    }

    public int getIsAuto(){
        return is_auto;
    }

	public long getFbId() {
		return _fbId;
	}

	public String getName() {
		return _name;
	}

    public String getImage() {
        return _img;
    }

	public String get_schoolname() {
		return _schoolname;
	}

	public int get_rank() {
		return _rank;
	}


}
