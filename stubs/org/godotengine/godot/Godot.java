// Stand-in for the Godot engine: it loads the plug-ins that the manifest names, gives them by name as a game
// script's Engine.get_singleton does, and keeps every signal they emit, in order, for its caller to read.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.godotengine.godot.plugin.GodotPlugin;

public class Godot {

    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";

    private final Activity activity;
    private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
    private final List<String> signals = new ArrayList<>();

    public Godot(Activity activity) {
        this.activity = activity;
        try {
            Bundle meta = activity.getPackageManager().getApplicationInfo(
                    activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
            for (String key : meta.keySet()) {
                if (key.startsWith(PLUGIN_PREFIX)) {
                    GodotPlugin plugin = (GodotPlugin) Class.forName(meta.getString(key))
                            .getConstructor(Godot.class).newInstance(this);
                    plugins.put(plugin.getPluginName(), plugin);
                }
            }
        } catch (Exception e) {
            // Any plug-in that fails to load stops the whole start here, while Godot's registry
            // logs the failure and skips that plug-in.
            throw new IllegalStateException("Cannot load the plug-ins", e);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Map<String, GodotPlugin> getPlugins() {
        return plugins;
    }

    public GodotPlugin getPlugin(String name) {
        return plugins.get(name);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GodotPlugin plugin : plugins.values()) {
            plugin.onMainRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Called by GodotPlugin.emitSignal, from any thread. */
    public void onSignal(String plugin, String signal, Object[] args) {
        String list = Arrays.toString(args);
        synchronized (signals) {
            // Signals are only recorded as text here, while Godot passes them, with their
            // arguments, to the connected scripts.
            signals.add(plugin + "." + signal + "(" + list.substring(1, list.length() - 1) + ")");
        }
    }

    /** The signals emitted so far, each as plugin.signal(arguments). */
    public List<String> getSignals() {
        synchronized (signals) {
            return new ArrayList<>(signals);
        }
    }
}
