// Stand-in for Google Play services' GooglePlayServicesRepairableException (declared by
// AdvertisingIdClient.getAdvertisingIdInfo; the stand-in never throws it).
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
