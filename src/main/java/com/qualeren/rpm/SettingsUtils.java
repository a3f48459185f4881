/*
 * Stores the engine settings in the private SharedPreferences file named settings and keeps a
 * static in-memory copy of each value. Each getter loads its value on first use, while its cache
 * field still holds the not-loaded marker, and returns the cache from then on. Each setter writes
 * and commits the preference and updates the cache in the same call. Changing an engine value
 * through its setter records the preset as USER_DEFINED, while setPreset with a named preset first
 * rewrites all five engine values from its table and then stores the preset itself. Whichever
 * method runs first opens the shared preferences handle.
 */
package com.qualeren.rpm;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsUtils {
	/**
	 * Engine cycle codes form a separate range from the preset codes, even though TWO_STROKE and
	 * TYPICAL_4_CYLINDERS_CAR are both 2.
	 */
	public static final int FOUR_STROKE = 1;
	public static final int TWO_STROKE = 2;
	
	public static final int TYPICAL_4_CYLINDERS_CAR = 2;
	public static final int RADIO_CONTROL_ENGINE = 3;
	public static final int FORMULA1_2014_2018 = 4;
	public static final int MONOCYLINDER_4T = 5;
	
	/**
	 * Indexes 0 to 4 of each table feed preset() in its fixed order; for example, the RC table
	 * sets two-stroke, 1 cylinder, multiplier 1 and a range of 3000 to 50000 RPM.
	 */
	public static final int[] TYPICAL_4_CYLINDERS_CAR_PRESET = {FOUR_STROKE, 4, 1, 500, 8000};
	public static final int[] RADIO_CONTROL_ENGINE_PRESET = {TWO_STROKE, 1, 1, 3000, 50000};
	public static final int[] FORMULA1_2014_2018_PRESET = {FOUR_STROKE, 6, 2, 4000, 19000};
	/**
	 * No preset code carries this table's name; setPreset applies it for MONOCYLINDER_4T.
	 */
	public static final int[] TYPICAL_GENERATOR_PRESET = {FOUR_STROKE, 1, 1, 500, 5000};
	
	public static final int DEFAULT_ENGINE_CYCLE = FOUR_STROKE;
	
	public static final int DEFAULT_CYLINDERS = 4;
	public static final int DEFAULT_CANDIDATES_NUMBER = 2;
	public static final int DEFAULT_MULTIPLIER = 1;
	public static final int DEFAULT_MIN_RPM = 500;
	public static final int DEFAULT_MAX_RPM = 8000;
	public static final int DEFAULT_PRESET = TYPICAL_4_CYLINDERS_CAR;
	/**
	 * Marks settings edited one by one; setPreset has no table for this code, so storing it
	 * changes nothing else.
	 */
	public static final int USER_DEFINED = 1;
	
	private static final String ENGINE_CYCLE_KEY = "engine_cycle";
	private static final String CYLINDERS_KEY = "cylinders";
	private static final String CANDIDATES_NUMBER_KEY = "candidates_number";
	private static final String MULTIPLIER_KEY = "multiplier";
	private static final String MIN_RPM_KEY = "min_RPM";
	private static final String MAX_RPM_KEY = "max_RPM";
	private static final String PRESET_KEY = "preset";
	
	/**
	 * Opened on first use by any read or write and then shared; each method needs its Context only
	 * for that first open.
	 */
	private static SharedPreferences settings = null;	

	/**
	 * Zero means not yet loaded for every cache except the minimum RPM, which uses -1 so that a
	 * stored minimum of 0 is still cached; a stored 0 under any other key is re-read from
	 * preferences on every call.
	 */
	private static int currentPreset = 0;
	private static int currentEngineCycle = 0;
	private static int currentCylinders = 0;
	private static int currentMultiplier = 0;
	private static int currentMinRPM = -1;
	private static int currentMaxRPM = 0;
	private static int currentCandidatesNumber = 0;

	public static int getMultiplier(Context context) {
		if(currentMultiplier == 0){
			currentMultiplier = readMultiplier(context);
		}
		return currentMultiplier;
	}

	private static int readMultiplier(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(MULTIPLIER_KEY, DEFAULT_MULTIPLIER);
	}

	public static void setMultiplier(Context context, int multiplier) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(MULTIPLIER_KEY, multiplier);
		currentMultiplier = multiplier;

		// commit writes synchronously, so the value is saved before the preset is changed.
		editor.commit();
		
		// Any single change leaves the preset as USER_DEFINED, unless a running setPreset
		// overwrites it afterwards.
		setPreset(context, USER_DEFINED);
	}

	public static int getCylinders(Context context) {
		if(currentCylinders == 0){
			currentCylinders = readCylinders(context);
		}
		return currentCylinders;
	}

	private static int readCylinders(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(CYLINDERS_KEY, DEFAULT_CYLINDERS);
	}

	public static void setCylinders(Context context, int number) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(CYLINDERS_KEY, number);
		currentCylinders = number;

		editor.commit();

		setPreset(context, USER_DEFINED);
	}

	public static int getEngineCycle(Context context) {
		if(currentEngineCycle == 0){
			currentEngineCycle = readEngineCycle(context);
		}
		return currentEngineCycle;
	}

	private static int readEngineCycle(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(ENGINE_CYCLE_KEY, DEFAULT_ENGINE_CYCLE);
	}

	public static void setEngineCycle(Context context, int engineCycle) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(ENGINE_CYCLE_KEY, engineCycle);
		currentEngineCycle = engineCycle;

		editor.commit();

		setPreset(context, USER_DEFINED);
	}

	public static int getMinRPM(Context context) {
		if(currentMinRPM == -1){
			currentMinRPM = readMinRPM(context);
		}
		return currentMinRPM;
	}

	private static int readMinRPM(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(MIN_RPM_KEY, DEFAULT_MIN_RPM);
	}

	public static void setMinRPM(Context context, int minRPM) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(MIN_RPM_KEY, minRPM);
		currentMinRPM = minRPM;

		editor.commit();

		setPreset(context, USER_DEFINED);
	}

	public static int getMaxRPM(Context context) {
		if(currentMaxRPM == 0){
			currentMaxRPM = readMaxRPM(context);
		}
		return currentMaxRPM;
	}

	private static int readMaxRPM(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(MAX_RPM_KEY, DEFAULT_MAX_RPM);
	}

	public static void setMaxRPM(Context context, int maxRPM) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(MAX_RPM_KEY, maxRPM);
		currentMaxRPM = maxRPM;

		editor.commit();
		
		setPreset(context, USER_DEFINED);
	}

	public static int getCandidatesNumber(Context context) {
		if(currentCandidatesNumber == 0){
			currentCandidatesNumber = readCandidatesNumber(context);
		}
		return currentCandidatesNumber;
	}

	private static int readCandidatesNumber(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(CANDIDATES_NUMBER_KEY, DEFAULT_CANDIDATES_NUMBER);
	}

	public static void setCandidatesNumber(Context context, int number) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(CANDIDATES_NUMBER_KEY, number);
		currentCandidatesNumber = number;

		// Unlike the other setters, this one leaves the preset alone, and no preset table contains
		// a candidate count.
		editor.commit();		
	}

	public static int getPreset(Context context) {
		if(currentPreset == 0){
			currentPreset = readPreset(context);
		}
		return currentPreset;
	}

	private static int readPreset(Context context) {
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		return settings.getInt(PRESET_KEY, DEFAULT_PRESET);
	}

	public static void setPreset(Context context, int preset) {
		// Applies the table first; each setter inside preset() calls back here with USER_DEFINED,
		// which matches no case, so the recursion stops after one level.
		switch(preset){
		case TYPICAL_4_CYLINDERS_CAR: 
			preset(context, TYPICAL_4_CYLINDERS_CAR_PRESET);
		break;
		case RADIO_CONTROL_ENGINE :	
			preset(context, RADIO_CONTROL_ENGINE_PRESET);
		break;
		case FORMULA1_2014_2018 :
			preset(context, FORMULA1_2014_2018_PRESET);
		break;
		case MONOCYLINDER_4T: 
			preset(context, TYPICAL_GENERATOR_PRESET);
		}
		
		if (settings == null){
			settings = 
					context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		}
		
		// This write must come after the table is applied. Trace for RADIO_CONTROL_ENGINE: the
		// five setter calls each store preset 1, then this write stores 3, which is what getPreset
		// returns afterwards.
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt(PRESET_KEY, preset);
		currentPreset = preset;

		editor.commit();		
	}
	
	/*
	 * Applies a preset array: engine cycle, cylinders, multiplier,
	 * minimum RPM and maximum RPM
	 */
	private static void preset(Context context, int[] preset){
		// Each setter commits on its own, so applying a table makes five value commits plus five
		// USER_DEFINED preset commits.
		setEngineCycle(context, preset[0]);
		setCylinders(context, preset[1]);
		setMultiplier(context, preset[2]);
		setMinRPM(context, preset[3]);
		setMaxRPM(context, preset[4]);		
	}
}
