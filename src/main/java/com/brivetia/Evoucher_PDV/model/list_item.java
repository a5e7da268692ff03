/*
 * Holds one list row: an item id, a description, a long value, a list id, date-time text, status
 * text and two int image values. With the no-argument constructor the numbers start at 0 and the
 * three strings start null.
 */
package com.brivetia.Evoucher_PDV.model;

public class list_item {
    int id_item;
    public String getDescription() {
        return description;
    }
    String description;

    public void setDescription(String description) {
        this.description = description;
    }

    public int getImg_stat() {
        return img_stat;
    }

    public void setImg_stat(int img_stat) {
        this.img_stat = img_stat;
    }

    public int getImg_monster() {
        return img_monster;
    }

    public void setImg_monster(int img_monster) {
        this.img_monster = img_monster;
    }

    /**
     * The value is a long, so amounts beyond the int range, such as 3000000000, are stored and
     * returned unchanged.
     */
    long value;
    int id_list;
    String Date_time;
    String Statut;
    int img_stat;
    int img_monster;

    public list_item() {
    }

    /**
     * The argument order is id, description, value, list id, date-time, status, img_stat,
     * img_monster. img_stat and img_monster are adjacent ints, so swapping them still compiles.
     */
    public list_item(int id_item, String description, long value, int id_list, String date_time, String statut, int img_stat, int img_monster) {
        this.id_item = id_item;
        this.description = description;
        this.value = value;
        this.id_list = id_list;
        Date_time = date_time;
        Statut = statut;
        this.img_stat = img_stat;
        this.img_monster = img_monster;
    }

    public int getId_item() {
        return id_item;
    }

    public void setId_item(int id_item) {
        this.id_item = id_item;
    }

    public long getValue() {
        return value;
    }

    public void setValue(long value) {
        this.value = value;
    }

    public int getId_list() {
        return id_list;
    }

    public void setId_list(int id_list) {
        this.id_list = id_list;
    }

    public String getDate_time() {
        return Date_time;
    }

    public void setDate_time(String date_time) {
        Date_time = date_time;
    }

    public String getStatut() {
        return Statut;
    }

    public void setStatut(String statut) {
        Statut = statut;
    }
}
