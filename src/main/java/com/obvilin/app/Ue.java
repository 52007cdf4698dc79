/*
 * Holds one record with an int id, a name and int created, modified, hidden and deleted values,
 * all starting at 0 or "". The setters store values without checks. getTitle and setTitle read and
 * write the name field.
 */
package com.obvilin.app;


public class Ue {

    private int created = 0;
    private int deleted = 0;
    private int hidden = 0;
    private int id = 0;
    private int modified = 0;
    private String name = "";


    public Ue() {
        super();
    }

    public void setId(int id){ this.id = id;};
    public int getId(){return id;}

    public void setTitle(String name){ this.name = name;};
    public String getTitle(){return name;}

    public void setCreated(int created){ this.created = created;};
    public int getCreated(){return created;}

    public void setModified(int modified){ this.modified = modified;};
    public int getModified(){return modified;}

    public void setHidden(int hidden){ this.hidden = hidden;};
    public int getHidden(){return hidden;}

    public void setDeleted(int deleted){ this.deleted = deleted;};
    public int getDeleted(){return deleted;}

}
