/*
 * Plain data holder for app-wide settings: three message texts, help and tutorial texts, display
 * settings, a name, an image, a phone number and bookkeeping ints, each with a getter and setter.
 * The constructor sets every String to an empty string and every int to 0, so getters return
 * non-null text until a setter stores null. No setter checks or converts its value; each stores
 * what it is given.
 */
package com.obvilin.app;

public class Application  {    
    private int id;
    /**
     * messages, messages_en and messages_es are separate slots; nothing here falls back from one
     * to another when one is empty.
     */
    private String messages;
    private String messages_en;
    private String messages_es;
    private String help;
    private String tuto_full;
    private String tuto_free;
    private String background_color;
    private String school_type;
    private String options;
    private String logo;
    private String params;
    /**
     * hidden and deleted are ints rather than booleans, and nothing here limits them to 0 or 1.
     */
    private int hidden;
    private int deleted;
    /**
     * created and modified are plain ints with no conversion; 0 stays the value until a setter
     * runs.
     */
    private int created;
    private int modified;
    private String name;
    /**
     * Held in the field image but read and written through getImg and setImg.
     */
    private String image;    
    /**
     * Held as an int, so only values inside the int range fit and a leading zero is not kept.
     */
    private int phone;

	public Application(){
        this.id = 0;
        this.messages = "";
        this.messages_en = "";
        this.messages_es = "";
        this.help = "";
        this.background_color = "";
        this.hidden = 0;
        this.deleted = 0;
        this.created = 0;
        this.modified = 0;
        this.tuto_full = "";
        this.tuto_free = "";
        this.school_type = "";
        this.options = "";
        this.logo = "";
        this.params = "";
        this.image = "";
        this.name = "";
        this.phone = 0;
    }
    
    public void setCreated(int created) {
        this.created = created;
    } 
    
    public int getCreated() {
        return this.created;
    }   
    
    public void setModified(int modified) {
        this.modified = modified;
    } 
    
    public int getModified() {
        return this.modified;
    } 
    
    public void setHidden(int hidden) {
        this.hidden = hidden;
    } 
    
    public int getHidden() {
        return this.hidden;
    } 
    
    public void setDeleted(int deleted) {
        this.deleted = deleted;
    } 
    
    public int getDeleted() {
        return this.deleted;
    }    
    
    public int getId() {
        return this.id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public void setMessages(String messages) {
        this.messages = messages;
    }
    
    public String getMessages() {
        return this.messages;
    }
  
    /**
     * The getters and setters use camel case (MessagesEn) while the fields use underscores
     * (messages_en); the pairs match by position, not by name.
     */
    public void setMessagesEn(String messages_en) {
        this.messages_en = messages_en;
    }
    
    public String getMessagesEn() {
        return this.messages_en;
    }
    
    public void setMessagesEs(String messages_es) {
        this.messages_es = messages_es;
    }
    
    public String getMessagesEs() {
        return this.messages_es;
    }
    
    public String getTutoFull() {
        return this.tuto_full;
    }
    
    public void setTutoFull(String tuto_full) {
        this.tuto_full = tuto_full;
    }
    
    public String getTutoFree() {
        return this.tuto_free;
    }
    
    public void setTutoFree(String tuto_free) {
        this.tuto_free = tuto_free;
    }
    
    public String getHelp() {
        return this.help;
    }
    
    public void setHelp(String help) {
        this.help = help;
    }
    
    public String getBackgroundColor() {
        return this.background_color;
    }
    
    public void setBackgroundColor(String background_color) {
        this.background_color = background_color;
    }
    
    public String getSchoolType() {
        return this.school_type;
    }
    
    public void setSchoolType(String school_type) {
        this.school_type = school_type;
    }
    
    public String getOptions() {
        return this.options;
    }
    
    public void setOptions(String options) {
        this.options = options;
    }
    
    public String getLogo() {
        return this.logo;
    }
    
    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getParams() {
        return this.params;
    }
    
    public void setParams(String params) {
        this.params = params;
    }
    
    /**
     * setImg stores into image as given, an empty string included.
     */
    public void setImg(String image) {
        this.image = image;
    }
    
    public String getImg() {
        return this.image;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
    
    public void setPhone(int phone) {
		this.phone = phone;
	}
    
    public int getPhone() {
		return this.phone;
	}
}
