// Stand-in for Firebase Analytics (com.google.firebase.analytics): no Firebase here.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records every logged event, with its parameters, in memory for a run or test to read back.
 */
public class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private static final List<LoggedEvent> loggedEvents = new CopyOnWriteArrayList<>();

    private FirebaseAnalytics() {
    }

    /** Test hook: the events logged so far, in order. */
    public static List<LoggedEvent> getLoggedEvents() {
        return new ArrayList<>(loggedEvents);
    }

    /** Test hook: forgets the events logged so far. */
    public static void clearLoggedEvents() {
        loggedEvents.clear();
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    /**
     * Keeps every event as given, under any name, with a copy of its parameters; Firebase instead
     * drops events with invalid names and sends the rest to its servers.
     */
    public void logEvent(String name, Bundle params) {
        loggedEvents.add(new LoggedEvent(name, params == null ? null : new Bundle(params)));
    }

    public static class LoggedEvent {
        public final String name;
        public final Bundle params;

        LoggedEvent(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    public static class Param {
        public static final String CONTENT = "content";
        public static final String CURRENCY = "currency";
        public static final String ITEM_ID = "item_id";
        public static final String PRICE = "price";
        public static final String QUANTITY = "quantity";

        private Param() {
        }
    }

    public static class Event {
        public static final String LOGIN = "login";
        public static final String PURCHASE = "purchase";
        public static final String SIGN_UP = "sign_up";

        private Event() {
        }
    }
}
