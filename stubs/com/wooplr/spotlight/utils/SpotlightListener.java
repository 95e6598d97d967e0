// Replacement for the Spotlight library's listener: called with the usage id when the user taps.
package com.wooplr.spotlight.utils;

public interface SpotlightListener {
    void onUserClicked(String usageId);
}
