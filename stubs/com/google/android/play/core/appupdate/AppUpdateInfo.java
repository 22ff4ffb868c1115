// Stand-in for Play's in-app update library: what the store says of an update.
package com.google.android.play.core.appupdate;

import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

public final class AppUpdateInfo {

    private final int disponibilidad;
    private final int version;

    AppUpdateInfo(int disponibilidad, int version) {
        this.disponibilidad = disponibilidad;
        this.version = version;
    }

    public int updateAvailability() {
        return disponibilidad;
    }

    public int availableVersionCode() {
        return version;
    }

    /** The store allows an immediate update of an offered version, or of one under way. */
    public boolean isUpdateTypeAllowed(int tipo) {
        // A flexible update is never allowed here, while Play can allow either type.
        return tipo == AppUpdateType.IMMEDIATE && disponibilidad != UpdateAvailability.UPDATE_NOT_AVAILABLE;
    }
}
