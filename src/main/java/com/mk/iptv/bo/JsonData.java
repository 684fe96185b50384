/*
 * Holds process-wide static state shared between screens: raw JSON text, a channel list, a current
 * position, and a lookup from id strings to image file names. Every field is static, so all
 * callers see and change the same values for the life of the process. FillMap fills the lookup;
 * the map stays empty until it is called, and calling it again rewrites the same keys.
 */
package com.mk.iptv.bo;

import java.util.HashMap;

public class JsonData {
    public static String json;
    public static ChannelList channels= new ChannelList();
    /**
     * Keys are decimal id strings, not ints, so a lookup must use the same text form, for example
     * "4" rather than 4; an unknown key returns null.
     */
    public static HashMap<String,String> map = new HashMap<>();
    public static int position;

    public static void FillMap(){
        map.put("30", "belgium_640.png");
        map.put("32", "romania_640.png");
        map.put("31", "malta_640.png");
        map.put("26", "switzerland_640.png");
        map.put("27", "africa.png");
        map.put("24", "nova.png");
        map.put("25", "greece_640.png");
        map.put("23", "united_states_of_america_640.png");

        map.put("4", "pakistan_640.png");
        map.put("5", "india_640.png");
        map.put("6", "italy_640.png");
        map.put("7", "poland_640.png");
        map.put("10", "arabic.png");
        map.put("13", "netherlands_640.png");
        map.put("14", "albania_640.png");
        map.put("15", "turkey_640.png");
        map.put("16", "france_640.png");

        map.put("18", "spain_640.png");
        map.put("19", "russia_640.png");
        map.put("20", "portugal_640.png");

        map.put("34", "iran_square.png");
        map.put("11", "osn.png");
        map.put("12", "beinsupport.png");
        map.put("9", "germeny.png");
        map.put("8", "United_Kingdom.png");
        map.put("33", "Kurdistan.png");
        map.put("22", "ex-yu.png");
    }
}
