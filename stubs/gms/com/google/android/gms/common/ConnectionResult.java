/*
 * Stand-in for Google Play services (not served here): why a connection failed. The device
 * stand-in never fails to connect.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
