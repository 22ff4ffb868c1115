// Stand-in for Play's in-app update library: the kinds of update.
package com.google.android.play.core.install.model;

public final class AppUpdateType {
    public static final int IMMEDIATE = 1;
}
