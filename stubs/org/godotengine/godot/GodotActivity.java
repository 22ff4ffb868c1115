// Stand-in for the Godot engine's game activity: it starts the engine and hands it the permission answers.
package org.godotengine.godot;

import android.app.Activity;
import android.os.Bundle;

public class GodotActivity extends Activity {

    private Godot godot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        godot = new Godot(this);
    }

    public Godot getGodot() {
        return godot;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        godot.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
