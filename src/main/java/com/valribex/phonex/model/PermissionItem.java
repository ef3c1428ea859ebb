/*
 * The id is fixed at construction; title and content stay null until their setters are called.
 */
package com.valribex.phonex.model;

/**
 * One missing permission in the settings screen's permission panel. The id (101-105) tells which
 * permission it is.
 */
public class PermissionItem {
    /**
     * One of 101-105, chosen by the caller; nothing here checks the range.
     */
    private final int id;
    private String title;
    private String content;

    public PermissionItem(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
