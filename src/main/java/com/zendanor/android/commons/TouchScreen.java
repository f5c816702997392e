package com.zendanor.android.commons;

/**
 * Touch data of a screen. The shelf screen only declares a field of this type; gestures are
 * recorded through AWSEvents (touch x/y and gesture type), so it holds nothing.
 */
public class TouchScreen {
}
