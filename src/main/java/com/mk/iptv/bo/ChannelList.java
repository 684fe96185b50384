/*
 * Named list of Channel; adds nothing to ArrayList.
 */
package com.mk.iptv.bo;

import java.util.ArrayList;

public class ChannelList extends ArrayList<Channel> {
}
