/*
 * Stores the app's settings, purchase lists and user ID as single keys in the private
 * "WallpaperPrefs" file, and each write is committed before the method returns. The purchase and
 * ringtone lists are plain strings of names run together with no separator, and every string read
 * falls back to a default when the key is absent. moveFromInstallingToInstalled changes two lists
 * in one edit. getUserID stores a random ID the first time it runs and returns that stored value
 * afterwards.
 */
package airborne.nbawp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The app's settings and purchase records, kept in the "WallpaperPrefs" shared preferences that the
 * renderer and the settings screen use too. The team, ringtone and install lists are names
 * concatenated in one string each, as BillingResponseHandler stores them.
 */
public class PreferenceManager
{
	private static final String PREF_TEAM = "pref_team";
	private static final String PURCHASED_TEAMS = "purchased_teams";
	private static final String PURCHASED_RINGTONES = "purchased_ringtones";
	private static final String INSTALLING_RINGTONES = "installing_ringtones";
	private static final String INSTALLED_RINGTONES = "installed_ringtones";
	private static final String PURCHASES_INITIALIZED = "purchases_initialized";
	private static final String USER_ID = "user_id";

	private final SharedPreferences _prefs;

	public PreferenceManager(Context context)
	{
		// MODE_PRIVATE keeps the file to this app.
		_prefs = context.getSharedPreferences(VersionDefinition.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
	}

	public void registerSharedPreferencesListener(SharedPreferences.OnSharedPreferenceChangeListener listener)
	{
		_prefs.registerOnSharedPreferenceChangeListener(listener);
	}

	/**
	 * Falls back to the default team until one has been chosen.
	 */
	public String getTeam() { return _prefs.getString(PREF_TEAM, VersionDefinition.DEFAULT_TEAM); }
	public void setTeam(String team) { putString(PREF_TEAM, team); }

	// The default team is owned from the start.
	public String getPurchasedTeams() { return _prefs.getString(PURCHASED_TEAMS, VersionDefinition.DEFAULT_TEAM); }
	public void setPurchasedTeams(String teams) { putString(PURCHASED_TEAMS, teams); }

	public String getPurchasedRingtones() { return _prefs.getString(PURCHASED_RINGTONES, ""); }
	public void setPurchasedRingtones(String ringtones) { putString(PURCHASED_RINGTONES, ringtones); }

	public String getInstallingRingtones() { return _prefs.getString(INSTALLING_RINGTONES, ""); }
	public void setInstallingRingtones(String ringtones) { putString(INSTALLING_RINGTONES, ringtones); }

	public String getInstalledRingtones() { return _prefs.getString(INSTALLED_RINGTONES, ""); }

	/**
	 * Both lists change in one commit. For example, with installing "BOSLAL", installed "" and
	 * team "LAL", installing becomes "BOS" and installed becomes "LAL". A second call leaves
	 * installed as it is, because it already contains the name.
	 */
	public void moveFromInstallingToInstalled(String team)
	{
		String installed = getInstalledRingtones();
		// replace removes every occurrence of the team's text, not just the first.
		_prefs.edit()
				.putString(INSTALLING_RINGTONES, getInstallingRingtones().replace(team, ""))
				.putString(INSTALLED_RINGTONES, installed.contains(team) ? installed : installed.concat(team))
				.commit();
	}

	public boolean getPurchasesInitialized() { return _prefs.getBoolean(PURCHASES_INITIALIZED, false); }
	public void setPurchasesInitialized(boolean initialized) { _prefs.edit().putBoolean(PURCHASES_INITIALIZED, initialized).commit(); }

	// Made on first use and kept from then on.
	public String getUserID()
	{
		// The null default tells an ID that was never stored apart from a stored one.
		String id = _prefs.getString(USER_ID, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString();
			// The new ID is committed here, so later calls return the same value.
			putString(USER_ID, id);
		}
		return id;
	}

	private void putString(String key, String value)
	{
		_prefs.edit().putString(key, value).commit();
	}
}
