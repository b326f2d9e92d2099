// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (declared by
// AdvertisingIdClient.getAdvertisingIdInfo; the stand-in never throws it).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}
