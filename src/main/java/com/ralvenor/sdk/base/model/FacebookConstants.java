/*
 * Fixed analytics strings: five event names and one event-parameter key. They could serve as the
 * eventName or a Bundle key for BasePlatform.logEvent.
 */
package com.ralvenor.sdk.base.model;

public class FacebookConstants {

    /**
     * This is a parameter key rather than an event name.
     */
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";

    public static final String EVENT_NAME_UNLOCKED_ACHIEVEMENT = "fb_mobile_achievement_unlocked";

    public static final String EVENT_NAME_ADDED_TO_WISHLIST = "fb_mobile_add_to_wishlist";

    /**
     * Unlike the three names above, these two carry no prefix.
     */
    public static final String EVENT_NAME_START_TRIAL = "StartTrial";

    public static final String EVENT_NAME_SUBSCRIBE = "Subscribe";

}
