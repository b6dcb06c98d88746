// Stand-in for Answers' content view event.
package com.crashlytics.android.answers;

public class ContentViewEvent {
}
