// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_PARAM_CURRENCY = "fb_currency";
    public static final String EVENT_PARAM_CONTENT = "fb_content";
    public static final String EVENT_PARAM_CONTENT_ID = "fb_content_id";
    public static final String EVENT_PARAM_NUM_ITEMS = "fb_num_items";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";

    private AppEventsConstants() {
    }
}
