/*
 * Shows the podcast settings screen from the podcast_prefs XML and keeps the summary of each list
 * preference showing its chosen entry. The change listener is registered in onResume and removed
 * in onPause, so summaries only update while the screen is visible. getDefaultPlayMode lets other
 * code read the chosen play mode from the default shared preferences without opening this screen.
 */
package net.mivorio.dev285528.app313612;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;

public class PodcastPreferences extends SherlockPreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener{
	
	private ListPreference playModePreference;
	
	/**
	 * Falls back to STREAM when no value is stored. A stored value must be the name of a PlayMode
	 * constant for valueOf to succeed.
	 */
	public static PlayMode getDefaultPlayMode(Context context) {
		
		PlayMode playMode = PlayMode.STREAM;
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences != null) {
			String defaultPlayMode = preferences.getString("DEFAULT_PLAY_MODE", PlayMode.STREAM.name());
			playMode = PlayMode.valueOf(defaultPlayMode);
		}
		
		return playMode;
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.podcast_prefs);
		
		// Set up the action bar.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, false);
			ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		}
		
		// Kept in a field so onResume can refresh its summary.
		playModePreference = (ListPreference) getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// Set on every resume because the listener only fires on later changes.
		playModePreference.setSummary(playModePreference.getEntry().toString());
		
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (sharedPreferences != null) {
			sharedPreferences.registerOnSharedPreferenceChangeListener(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys that are not on this screen give no ListPreference and are ignored.
		Preference preference = findPreference(key);
		if (preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;
			preference.setSummary(listPreference.getEntry());
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.afterStop();
	}
}
