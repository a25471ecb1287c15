/*
 * Pairs a title with an int newCount. Only the two-argument constructor is declared, so every
 * instance starts with both values set.
 */
package com.tx.tongxun.entity;

public class SortEntity {
    private String title;
    private int newCount;
    public SortEntity(String title, int newCount) {
        super();
        this.title = title;
        this.newCount = newCount;
    }
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public int getNewCount() {
        return newCount;
    }
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    @Override
    public String toString() {
        // Prints both fields, for example SortEntity [title=A, newCount=3].
        return "SortEntity [title=" + title + ", newCount=" + newCount + "]";
    }
}
