/*
 * Holds one settings row: its caption text and a drawable resource id.
 */
package com.mk.iptv;

public class SettingItem {

    public String caption;
    public int resourceId;

    public SettingItem(String caption, int resourceId){

        this.caption = caption;
        this.resourceId = resourceId;
    }


}
