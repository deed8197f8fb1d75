// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook;

public enum LoggingBehavior {
    APP_EVENTS
}
