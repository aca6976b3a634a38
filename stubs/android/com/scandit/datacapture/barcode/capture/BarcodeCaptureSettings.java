// Stand-in for the Scandit data-capture SDK's BarcodeCaptureSettings (the SDK is not served).
// It only keeps the settings; nothing here decodes.
package com.scandit.datacapture.barcode.capture;

import com.scandit.datacapture.barcode.data.Symbology;
import com.scandit.datacapture.barcode.data.SymbologySettings;
import com.scandit.datacapture.core.time.TimeInterval;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * Records enabled symbologies in a set and keeps one SymbologySettings per symbology, made on
 * first request and returned again afterwards.
 */
public class BarcodeCaptureSettings {

    private final Set<Symbology> mEnabledSymbologies = EnumSet.noneOf(Symbology.class);
    private final Map<Symbology, SymbologySettings> mSymbologySettings = new EnumMap<>(Symbology.class);
    private TimeInterval mCodeDuplicateFilter;

    public void enableSymbology(Symbology symbology, boolean enabled) {
        if (enabled) {
            mEnabledSymbologies.add(symbology);
        } else {
            mEnabledSymbologies.remove(symbology);
        }
    }

    public SymbologySettings getSymbologySettings(Symbology symbology) {
        SymbologySettings settings = mSymbologySettings.get(symbology);
        if (settings == null) {
            settings = new SymbologySettings();
            mSymbologySettings.put(symbology, settings);
        }
        return settings;
    }

    public TimeInterval getCodeDuplicateFilter() {
        return mCodeDuplicateFilter;
    }

    public void setCodeDuplicateFilter(TimeInterval codeDuplicateFilter) {
        mCodeDuplicateFilter = codeDuplicateFilter;
    }
}
