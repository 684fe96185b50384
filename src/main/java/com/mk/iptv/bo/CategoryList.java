/*
 * Named list of Category; adds nothing to ArrayList.
 */
package com.mk.iptv.bo;

import java.util.ArrayList;

public class CategoryList extends ArrayList<Category> {
}
