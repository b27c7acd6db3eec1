package valrarix._engine20;

import android.preference.PreferenceActivity;

/**
 * The settings screen a wallpaper names in its meta-data; subclasses add their preferences.
 */
public class BaseWallpaperSettingsActivity extends PreferenceActivity
{
}
