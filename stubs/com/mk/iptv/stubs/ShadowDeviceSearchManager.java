package com.mk.iptv.stubs;

import android.app.SearchManager;
import android.app.SearchableInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the device's search service: a device with no global search sources answers an
 * empty list, where Robolectric's SearchManager answers null.
 */
@Implements(SearchManager.class)
public class ShadowDeviceSearchManager extends ShadowSearchManager {

    @Implementation
    protected List<SearchableInfo> getSearchablesInGlobalSearch() {
        return new ArrayList<>();
    }
}
