/*
 * Builds a cancelable alert dialog whose body is inflated from the given layout resource, titled
 * by the caller, with the launcher icon and one OK button.
 */
package com.qualeren.rpm;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;

public class TextDialogBuilder {
	public static AlertDialog create(Context appContext, String title, int id) throws PackageManager.NameNotFoundException {

		LayoutInflater inflater = (LayoutInflater) appContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With no parent given, the inflated view is its own root and is attached to the dialog
		// only through setView below.
		View dialogView = inflater.inflate(id, null);

		return new AlertDialog.Builder(appContext).setTitle(title)
				.setCancelable(true)
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton(appContext.getString(R.string.Ok), null)
				.setView(dialogView).create();
	}
}
