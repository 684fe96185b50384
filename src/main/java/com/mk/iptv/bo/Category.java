/*
 * Plain mutable record describing a channel category, including whether it is locked.
 */
package com.mk.iptv.bo;

public class Category {

    public int id;
    public String name;
    public boolean isLocked;

    public String stream_type;


}
