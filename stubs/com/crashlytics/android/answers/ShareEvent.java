// Stand-in for Answers' share event.
package com.crashlytics.android.answers;

public class ShareEvent {
}
