/*
 * Holds the user's profile, preferences and stats as plain fields, filled either field by field
 * through setters or all at once through the long constructor. Nothing is validated or derived:
 * each getter returns what was last stored. QuizzFragment reads id to tell which side of a
 * challenge the user plays, and score to show the points gained after a quiz sync.
 */
package com.obvilin.app;

/**
 * The signed-in user's settings and stats: one USERCONFIG row. Strings default to "" (the
 * table's text columns are NOT NULL) and fbid to "0", meaning no Facebook account.
 */
public class UserConfig {

    /**
     * Compared by sendDefie with the challenge's user id: equal means the answers go to
     * answers_user, otherwise to answers_dest; sendSquizz also sends it as user_id.
     */
    private int id = 0;
    private String nom = "";
    private String prenom = "";
    private String pseudo = "";
    private String email = "";
    /**
     * school is an int, the same type as School's id.
     */
    private int school = 0;
    /**
     * ue, musique, sonore, defis, chat and friends are plain ints with no range check; each setter
     * stores any value.
     */
    private int ue = 0;
    private int gender = 0;
    private int musique = 0;
    private int sonore = 0;
    private int defis = 0;
    private int chat = 0;
    private int friends = 0;
    private String fbid = "0";
    private int rank = 0;
    /**
     * saveQuizz reads this before and after the quiz sync and shows the gain: 120 then 135 gives
     * "+15 points, tu as maintenant 135 points !".
     */
    private int score = 0;
    /**
     * moyenne is text, unlike the other stats, and is not parsed here.
     */
    private String moyenne = "";
    /**
     * nbquizz and victoire are stored counts; nothing here increments them or ties them to score.
     */
    private int nbquizz = 0;
    private int victoire = 0;
    private String image = "";
    private String password = "";
    /**
     * levels, premium, phone, rgpd1, rgpd2 and data are text kept verbatim; none is split or
     * parsed here.
     */
    private String levels = "";
    private String premium = "";
    private String phone = "";
    private String rgpd1 = "";
    private String rgpd2 = "";
    private String data = "";
    /**
     * region is an int here, while School keeps its region as text.
     */
    private int region = 0;

    /**
     * Leaves every default in place: ints 0, strings "", fbid "0".
     */
    public UserConfig() {
    }

    /**
     * Argument order follows the login reply (Middleware's loguser handling). The password is not
     * part of it and stays "" until setPassword.
     */
    public UserConfig(int id,
                      String nom,
                      String prenom,
                      String pseudo,
                      String email,
                      int school,
                      int ue,
                      int gender,
                      int musique,
                      int sonore,
                      int defis,
                      int chat,
                      int friends,
                      String fbid,
                      int rank,
                      int score,
                      String moyenne,
                      int nbquizz,
                      int victoire,
                      String image,
                      String levels,
                      String premium,
                      String phone,
                      String rgpd1,
                      String rgpd2,
                      String data,
                      int region) {
        // Each argument is copied straight into its field with no null check, so a null string
        // argument replaces the "" default with null.
        this.id = id;
        this.nom = nom;
        this.prenom = prenom;
        this.pseudo = pseudo;
        this.email = email;
        this.school = school;
        this.ue = ue;
        this.gender = gender;
        this.musique = musique;
        this.sonore = sonore;
        this.defis = defis;
        this.chat = chat;
        this.friends = friends;
        // fbid takes the argument as given, so a missing Facebook account must arrive as "0" to
        // keep the default meaning.
        this.fbid = fbid;
        this.rank = rank;
        // score is taken as given from the constructor's caller, becoming the baseline saveQuizz
        // compares against.
        this.score = score;
        this.moyenne = moyenne;
        this.nbquizz = nbquizz;
        this.victoire = victoire;
        this.image = image;
        this.levels = levels;
        this.premium = premium;
        this.phone = phone;
        this.rgpd1 = rgpd1;
        this.rgpd2 = rgpd2;
        this.data = data;
        this.region = region;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getPseudo() {
        return pseudo;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getSchool() {
        return school;
    }

    public void setSchool(int school) {
        this.school = school;
    }

    public int getUe() {
        return ue;
    }

    public void setUe(int ue) {
        this.ue = ue;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMusique() {
        return musique;
    }

    public void setMusique(int musique) {
        this.musique = musique;
    }

    public int getSonore() {
        return sonore;
    }

    public void setSonore(int sonore) {
        this.sonore = sonore;
    }

    public int getDefis() {
        return defis;
    }

    public void setDefis(int defis) {
        this.defis = defis;
    }

    public int getChat() {
        return chat;
    }

    public void setChat(int chat) {
        this.chat = chat;
    }

    public int getFriends() {
        return friends;
    }

    public void setFriends(int friends) {
        this.friends = friends;
    }

    public String getFbid() {
        return fbid;
    }

    /**
     * Any string is kept; nothing here maps an empty or null value back to "0".
     */
    public void setFbid(String fbid) {
        this.fbid = fbid;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getScore() {
        return score;
    }

    /**
     * Any int is accepted; a drop between the two reads in saveQuizz, say 120 then 115, fails its
     * after > before test and shows an empty message.
     */
    public void setScore(int score) {
        this.score = score;
    }

    public String getMoyenne() {
        return moyenne;
    }

    public void setMoyenne(String moyenne) {
        this.moyenne = moyenne;
    }

    public int getNbquizz() {
        return nbquizz;
    }

    public void setNbquizz(int nbquizz) {
        this.nbquizz = nbquizz;
    }

    public int getVictoire() {
        return victoire;
    }

    public void setVictoire(int victoire) {
        this.victoire = victoire;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getLevels() {
        return levels;
    }

    public void setLevels(String levels) {
        this.levels = levels;
    }

    public String getPremium() {
        return premium;
    }

    public void setPremium(String premium) {
        this.premium = premium;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRgpd1() {
        return rgpd1;
    }

    public void setRgpd1(String rgpd1) {
        this.rgpd1 = rgpd1;
    }

    public String getRgpd2() {
        return rgpd2;
    }

    public void setRgpd2(String rgpd2) {
        this.rgpd2 = rgpd2;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getRegion() {
        return region;
    }

    public void setRegion(int region) {
        this.region = region;
    }
}
