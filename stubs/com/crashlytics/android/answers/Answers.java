// Stand-in for Answers: writes one log line naming each event and sends nothing.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "ContentViewEvent");
    }

    public void logShare(ShareEvent event) {
        Log.i("Answers", "ShareEvent");
    }
}
