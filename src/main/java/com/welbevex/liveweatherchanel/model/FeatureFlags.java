/*
 * Six public boolean switches, all false on construction, read and written directly with no
 * accessors.
 */
package com.welbevex.liveweatherchanel.model;

import java.io.Serializable;

public class FeatureFlags implements Serializable{
    public boolean useMetric;
    public boolean showHumidity;
    public boolean showWind;
    public boolean showPressure;
    public boolean showVisibility;
    public boolean showSunTimes;
}
