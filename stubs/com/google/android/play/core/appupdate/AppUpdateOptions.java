// Stand-in for Play's in-app update library: the kind of update that a flow asks for (its own builder).
package com.google.android.play.core.appupdate;

public final class AppUpdateOptions {

    private final int tipo;

    private AppUpdateOptions(int tipo) {
        this.tipo = tipo;
    }

    public static AppUpdateOptions newBuilder(int tipo) {
        return new AppUpdateOptions(tipo);
    }

    public AppUpdateOptions build() {
        return this;
    }

    public int appUpdateType() {
        return tipo;
    }
}
