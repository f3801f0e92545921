/*
 * Holds one doaa entry from the database. Id, title and text can be read back, while textHeader,
 * titleId and the favourite flag can only be written here. In the tests, getText is what a list
 * row shows and getTitle becomes the share subject.
 */
package com.lanvenor.muslimapp.database.model;

public class DoaaDesc {
    private int id;
    private String title;
    private String text;
    private String textHeader;
    private int titleId;
    private boolean isFavourite;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextHeader(String textHeader) {
        this.textHeader = textHeader;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setIsFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }
}
