/*
 * Compile-time constants shared across the package: the preferences file name, the log tag,
 * edition switches, package names, the license keyword and default wallpaper settings.
 */
package airborne.nbawp;

public class VersionDefinition {
		static final String SHARED_PREFS_NAME = "WallpaperPrefs";
		static final String TAG = "nbawp";

		static final boolean IS_FREE_VERSION = false;
		static final boolean IS_VERIZON_VERSION = false;

		//Variable to set if you're making a version for a single NBA team.
		static final boolean IS_NBA_SINGLETEAM = false;
		
		static final String PACKAGE_NAME = "airborne.nbawp";
		static final String FULL_VERSION_PACKAGE = "airborne.nbawp";
		
		static final String VERIZON_KEYWORD = "nbawp";
		
		static final String DEFAULT_NUMBALLS = "1";
		
		/**
		 * TeamPickerActivity also falls back to "allstar" when a cancelled purchase leaves the
		 * current team unowned.
		 */
		static final String DEFAULT_TEAM = "allstar";
		static final String DEFAULT_COURT = "wood";
		static final String DEFAULT_BALL = "allstar";
}
