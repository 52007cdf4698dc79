/*
 * Plain data holder for one category or chapter row as CategoryAdapter shows it: ids, a parent id
 * and sorting value, a title, text, an image name and bookkeeping ints. The constructor sets every
 * int to 0 and every String to empty, except the image, which starts as "form1". Getters and
 * setters store and return values unchanged.
 */
package com.obvilin.app;

public class Category  {
	    
    private int id;
    private int created;
    private int modified;
    private int hidden;
    private int deleted;
    /**
     * Exposed as getParent and setParent; 0 is the value until set.
     */
    private int parent_id;
    private int sorting;
    private int user_id;
    private String image;
    private String name;
    private String texte;
    /**
     * An int, not a boolean; CategoryAdapter does not read it and instead counts child categories
     * through the database.
     */
    private int hasChild;
    private int ue_id;
    
	public Category(){
        this.id = 0;
        this.created = 0;
        this.modified = 0;
        this.hidden = 0;
        this.deleted = 0;
        this.parent_id = 0;
        this.sorting = 0;
        // The default contains "form", which CategoryAdapter needs to derive the matching color
        // and arrow resource names; the adapter also resets any image without "form" to this
        // value.
        this.image = "form1";
        this.name = "";
        this.user_id = 0;
        this.texte="";
        this.hasChild = 0;
        this.ue_id = 0;
    }

	    
    public void setTexte(String texte) {
        this.texte = texte;
    }
    public String getTexte() {
        return this.texte;
    }
    
    public int getUserId() {
        return this.user_id;
    }
    
    public void setUserId(int user_id) {
        this.user_id = user_id;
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
    
    public int getParent() {
        return this.parent_id;
    }
    
    public void setParent(int parent_id) {
        this.parent_id = parent_id;
    }
    
    public int getSorting() {
        return this.sorting;
    }
    
    public void setSorting(int sorting) {
        this.sorting = sorting;
    }
    
    public void setImg(String image) {
        this.image = image;
    }
    
    public String getImg() {
        return this.image;
    }
    
    /**
     * The title lives in the field name, read and written through getTitle and setTitle.
     */
    public void setTitle(String name) {
        this.name = name;
    }
    
    public String getTitle() {
        return this.name;
    }
    
    public int getHasChild() {
        return this.hasChild;
    }
    
    public void setHasChild(int hasChild) {
        this.hasChild = hasChild;
    }
    
    public int getUeId() {
        return this.ue_id;
    }
    
    public void setUeId(int ue_id) {
        this.ue_id = ue_id;
    }
}
