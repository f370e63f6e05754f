/*
 * Shows the settings screen from R.xml.settings after passing the current theme number, reduced as
 * needed, to Utils.onActivityCreateSetTheme.
 */
package com.galrorix.citates.presentation.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galrorix.citates.R;
import com.galrorix.citates.domain.util.Utils;
import com.galrorix.citates.presentation.Themes;

/**
 * Окно с настройками приложения
 */
public class Prefs extends PreferenceActivity{

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate (savedInstanceState);
		
		int i = Integer.valueOf(Themes.getNumTheme());
		
		// Theme numbers above 20 are lowered by 20, so theme 23 is applied here as 3.
		if (i > 20) {
			//если тема новая
			i -= 20;
		}
		Utils.onActivityCreateSetTheme(this, i);
		addPreferencesFromResource(R.xml.settings);

	}
}
