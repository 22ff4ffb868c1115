// Stand-in for the Godot engine's plug-in base class.
package org.godotengine.godot.plugin;

import android.app.Activity;

import java.util.Arrays;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {

    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    public abstract String getPluginName();

    public Set<SignalInfo> getPluginSignals() {
        return Set.of();
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    protected void runOnUiThread(Runnable action) {
        getActivity().runOnUiThread(action);
    }

    public void onMainRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** Refuses, as the engine does, a signal that getPluginSignals() does not declare with these argument types. */
    protected void emitSignal(String signalName, Object... signalArgs) {
        for (SignalInfo info : getPluginSignals()) {
            Class<?>[] types = info.getParamTypes();
            boolean declared = info.getName().equals(signalName) && types.length == signalArgs.length;
            for (int i = 0; declared && i < types.length; i++) declared = types[i].isInstance(signalArgs[i]);
            if (declared) {
                // Here the signal is handed over at once on the calling thread, whereas the engine
                // queues the emission onto its render thread.
                godot.onSignal(getPluginName(), signalName, signalArgs);
                return;
            }
        }
        throw new IllegalArgumentException(getPluginName() + " declares no signal " + signalName + Arrays.toString(signalArgs));
    }
}
