/*
 * Shows a centered toast telling the user to pick this app's wallpaper from the list, then opens
 * the system live wallpaper chooser and closes itself at once, so the activity has no layout and
 * only acts as a launcher.
 */
package airborne.nbawp;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

public class HowToActivity extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Resources rs = getResources();     
        
        String message = rs.getString(R.string.select) + " " + rs.getString(R.string.app_name_paid) + " " + rs.getString(R.string.fromlist);
        
	    Toast msg = Toast.makeText(this, message, Toast.LENGTH_LONG);
	    msg.setGravity(Gravity.CENTER, msg.getXOffset() / 2, 200);
	    msg.show();

        Intent intent = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
        startActivity(intent);
        // Finishing right after starting the chooser removes this windowless activity from the
        // back stack, so backing out of the chooser does not land on a blank screen.
        finish();
    }

}
