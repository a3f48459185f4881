package com.qualeren.rpm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class AboutDialogBuilder {
	/**
	 * Builds the About dialog: the app's name and the version the package manager reports for it.
	 */
	public static AlertDialog create(Context appContext) throws PackageManager.NameNotFoundException {
		String version = appContext.getPackageManager()
				.getPackageInfo(appContext.getPackageName(), 0).versionName;

		return TextDialogBuilder.create(appContext,
				appContext.getString(R.string.app_name) + " " + version, R.layout.about);
	}
}
