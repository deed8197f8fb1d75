// Stand-in for the Facebook SDK (com.facebook): no Facebook app or server here.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every logged event, with its parameters, in memory for a run or test to read back.
 */
public class AppEventsLogger {
    private static final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {
    }

    /** Test hook: the events logged so far, in order. */
    public static List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** Test hook: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        loggedEvents.clear();
    }

    public static AppEventsLogger newLogger(Context context) {
        // Ignores the context: every logger adds to the one static event list.
        return new AppEventsLogger();
    }

    public static void activateApp(Application application) {
        // Records at once with no check that FacebookSdk is initialized, which Facebook's
        // activateApp requires.
        record("fb_mobile_activate_app", null, null);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency, Bundle parameters) {
        Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
        params.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency.getCurrencyCode());
        record("fb_mobile_purchase", purchaseAmount.doubleValue(), params);
    }

    public void logEvent(String eventName) {
        record(eventName, null, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        record(eventName, null, parameters);
    }

    private static void record(String name, Double valueToSum, Bundle parameters) {
        loggedEvents.add(new LoggedEvent(name, valueToSum, parameters == null ? null : new Bundle(parameters)));
    }

    public static class LoggedEvent {
        public final String name;
        /** The purchase amount for logPurchase, else null. */
        public final Double valueToSum;
        public final Bundle parameters;

        LoggedEvent(String name, Double valueToSum, Bundle parameters) {
            this.name = name;
            this.valueToSum = valueToSum;
            this.parameters = parameters;
        }
    }
}
