// Stand-in for the Scandit data-capture SDK's per-symbology settings (the SDK is not served).
// It only keeps which extensions are enabled.
package com.scandit.datacapture.barcode.data;

import java.util.HashSet;
import java.util.Set;

public class SymbologySettings {

    private final Set<String> mEnabledExtensions = new HashSet<>();

    public void setExtensionEnabled(String extension, boolean enabled) {
        if (enabled) {
            mEnabledExtensions.add(extension);
        } else {
            mEnabledExtensions.remove(extension);
        }
    }
}
