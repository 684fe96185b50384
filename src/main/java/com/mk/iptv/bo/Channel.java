/*
 * Plain mutable record for one channel, its stream and its favourite flag.
 */
package com.mk.iptv.bo;

public class Channel
{
    public String channelName;
    public String iconUrl;
    public int category_id;
    public String channelStramUrl;
    public int stream_id;

    public boolean isFavourite;
}
