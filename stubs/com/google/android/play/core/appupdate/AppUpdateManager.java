// Stand-in for Play's in-app update library, in place of the Play Store: the store offers the version code of the
// setting -Dtienda.version (none by default). Only a test's own call makes the store unreachable or has the user
// accept the update screen; otherwise the user answers "not now".
package com.google.android.play.core.appupdate;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    public static boolean sinConexion = false;
    public static boolean aceptaElUsuario = false;

    private final Context context;
    private boolean enCurso = false;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        if (sinConexion) return Tasks.forException(new IllegalStateException("The store cannot be reached"));
        int ofrecida = Integer.getInteger("tienda.version", 0);
        long instalada;
        try {
            instalada = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        int estado = enCurso ? UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                : ofrecida > instalada ? UpdateAvailability.UPDATE_AVAILABLE : UpdateAvailability.UPDATE_NOT_AVAILABLE;
        return Tasks.forResult(new AppUpdateInfo(estado, ofrecida));
    }

    /** Opens the update screen; the task answers Activity.RESULT_OK or RESULT_CANCELED, as the user chose. */
    public Task<Integer> startUpdateFlow(AppUpdateInfo info, Activity activity, AppUpdateOptions options) {
        // Play lets each AppUpdateInfo start an update only once, but here it can start any
        // number.
        if (!info.isUpdateTypeAllowed(options.appUpdateType())) {
            return Tasks.forException(new IllegalStateException("No update of type " + options.appUpdateType()));
        }
        // Nothing is installed: after an accept, queries report the update in progress, where Play
        // would install it and restart the app.
        enCurso = aceptaElUsuario;
        return Tasks.forResult(aceptaElUsuario ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
    }
}
