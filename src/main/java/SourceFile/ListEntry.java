/*
 * Mutable pair of a text and its count. The count is an Integer, so the constructor can store
 * null, but setCount takes an int and never stores null.
 */
package SourceFile;

/**
 * One row of a string list table: the text and the count (or answer state code) stored with it.
 */
public class ListEntry {
    private String value;
    private Integer count;

    public ListEntry(String value, Integer count) {
        this.value = value;
        this.count = count;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
