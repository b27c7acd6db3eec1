/*
 * Shows the wallpaper's settings screen, reading and writing the same "WallpaperPrefs" store the
 * service subscribes to. It loads the layout from R.xml.settings. The "pref_team" and
 * "pref_ringtone" entries act as buttons that open TeamPickerActivity and RingtonePickerActivity.
 */
package airborne.nbawp;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import valrarix._engine20.BaseWallpaperSettingsActivity;

/**
 * Displays the settings screen for the wallpaper.
 */

public class WallpaperSettings extends BaseWallpaperSettingsActivity
{
    /**
     * Both listeners are held in fields for the activity's lifetime.
     */
    private PrefButtonTeamListener _teamListener;
    private PrefButtonRingtoneListener _ringtoneListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PreferenceManager prefMan = getPreferenceManager();
        // The name must be set before addPreferencesFromResource; otherwise the inflated
        // preferences would bind to the default shared preferences file.
        prefMan.setSharedPreferencesName("WallpaperPrefs");

        addPreferencesFromResource(R.xml.settings);

        _teamListener = new PrefButtonTeamListener();
        // The key must exist in R.xml.settings: findPreference returns null otherwise, and the
        // next line would throw.
        Preference prefButtonTeam = getPreferenceScreen().findPreference("pref_team");
        prefButtonTeam.setOnPreferenceClickListener(_teamListener);
        _ringtoneListener = new PrefButtonRingtoneListener();
        Preference prefButtonRingtone = getPreferenceScreen().findPreference("pref_ringtone");
        prefButtonRingtone.setOnPreferenceClickListener(_ringtoneListener);
    }

    public class PrefButtonTeamListener
            implements Preference.OnPreferenceClickListener
    {
        public boolean onPreferenceClick(Preference preference) {
            Intent myIntent = new Intent(WallpaperSettings.this,TeamPickerActivity.class);
            startActivity(myIntent);
            // Returning true marks the click as handled, so no default preference behaviour
            // follows.
            return true;
        }
    }

    public class PrefButtonRingtoneListener
            implements Preference.OnPreferenceClickListener
    {
        public boolean onPreferenceClick(Preference preference) {
            Intent myIntent = new Intent(WallpaperSettings.this,RingtonePickerActivity.class);
            startActivity(myIntent);
            // The same applies here: the picker activity replaces any default click handling.
            return true;
        }
    }


}
