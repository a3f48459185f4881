/*
 * Shows the engine settings as a two-line list of labels and current values, and lets the user
 * change each one through a single-choice dialog. onCreateView inflates the layout and calls
 * setList, which reads every value through SettingsUtils into a six-row cursor and binds it to the
 * list. A tap on a row opens the dialog that matches the row's position. Each dialog preselects
 * the stored value, writes the tapped choice back through SettingsUtils and then calls setList
 * again on the saved view, so the list shows the new values, including any that a preset rewrote.
 * The view field must therefore be set by onCreateView before any dialog runs.
 */
package com.qualeren.rpm;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

public class SettingsFragment extends Fragment {
	
	/**
	 * Root of the inflated layout, kept so the dialog callbacks can rebuild the list after a
	 * change; it is reassigned on every onCreateView.
	 */
	View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.v("RPMGauge", "ThreadFragment.onCreate");
    	super.onCreate(savedInstanceState);
    	// Keeps this fragment instance across configuration changes such as rotation, so the same
    	// object receives the later onCreateView calls.
    	setRetainInstance(true);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	Log.v("RPMGauge", "SettingsFragment.onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		view = inflater.inflate(R.layout.settings_fragment, container, 
				false);

		setList(view);
		
		return view;
	}

	/*
	 * Set ListView on the layout with the value of each parameter
	 */
	private void setList(View view){
		ListView listView;
		// The cursor adapter requires the _id column; name holds the row label and info holds the
		// current value as text.
		String[] colNames = {"_id", "name", "info"};
		SimpleCursorAdapter listAdapter;
		MatrixCursor posCursor;
		// One buffer is reused for every row: the id, the localized label and the current value
		// text.
		String[] values = new String[3];
		
		listView = (ListView)view.findViewById(R.id.settingslist);
				
		posCursor = new MatrixCursor(colNames);
		
		// Row order here fixes the list position that the click switch below dispatches on: preset
		// 0, engine cycle 1, cylinders 2, multiplier 3, minimum RPM 4, maximum RPM 5.
		values[0] = "1";
		values[1] = (String) getResources().getText(R.string.Preset);
		values[2] = getPresetStr();
		posCursor.addRow(values);

		values[0] = "2";
		values[1] = (String) getResources().getText(R.string.Engine_cycle);
		values[2] = getEngineCycleStr();
		posCursor.addRow(values);

		values[0] = "3";
		values[1] = (String) getResources().getText(R.string.Cylinders);
		values[2] = getCylinders();
		posCursor.addRow(values);

		values[0] = "4";
		values[1] = (String) getResources().getText(R.string.Multiplier);
		values[2] = getMultiplier();
		posCursor.addRow(values);

		values[0] = "5";
		values[1] = (String) getResources().getText(R.string.Minimum_RPM);
		values[2] = getMinRPM();
		posCursor.addRow(values);

		values[0] = "6";
		values[1] = (String) getResources().getText(R.string.Maximum_RPM);
		values[2] = getMaxRPM();
		posCursor.addRow(values);
				
		String[] fieldnames = {"name", "info"};
		
		// name goes to the first text line and info to the second text line of the built-in
		// two-line item layout.
		int[] fieldmap = {android.R.id.text1, android.R.id.text2};

		listAdapter = new SimpleCursorAdapter(getActivity(), 
				android.R.layout.simple_list_item_2, 
				posCursor,
				fieldnames,
				fieldmap);
		
		listView.setAdapter(listAdapter);
		
		// Dispatches on the row position, not on the _id column, so reordering the rows above
		// means changing these cases to match; positions outside 0 to 5 do nothing.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, View view, 
		    		int position, long id) {

		      switch(position){
		      case 0:
		    	  setPreset();
		    	  break;		    	  
		      case 1:
		    	  setEngineCycle();
		    	  break;
		      case 2:
		    	  setCylinders();
		    	  break;
		      case 3:
		    	  setMultiplier();
		    	  break;
		      case 4:
		    	  setMinRPM();
		    	  break;
		      case 5:
		    	  setMaxRPM();
		    	  break;
		      default:
		      }
		    }
		  });

	}

	/*
	 * Dialog box to set the preset that is used
	 */
	protected void setPreset() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		// Stays -1 when the stored preset matches no entry, for example USER_DEFINED, so the
		// dialog opens with nothing checked.
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		// Label order must match both switches below: index 0 is the typical car, 1 the RC engine,
		// 2 the Formula 1 entry and 3 the single-cylinder four-stroke.
		items = new CharSequence[4];
		
		items[0] = getResources().getText(R.string.Typical_4_cylinders_car);
		items[1] = getResources().getText(R.string.RC_Engine);
		items[2] = getResources().getText(R.string.Formula1_2014_2018);
		items[3] = getResources().getText(R.string.FourStrokeSingleCylinder);

		switch(SettingsUtils.getPreset(getActivity())){
		case SettingsUtils.TYPICAL_4_CYLINDERS_CAR: selected = 0;
		break;
		case SettingsUtils.RADIO_CONTROL_ENGINE :	selected = 1;
		break;
		case SettingsUtils.FORMULA1_2014_2018 : selected = 2;
		break;
		case SettingsUtils.MONOCYLINDER_4T: selected = 3;
		break;
		}

		// A tap commits the choice at once; there is no OK button, only Cancel.
		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			
				switch(whichButton){
				// SettingsUtils.setPreset also rewrites the cycle, cylinders, multiplier and both
				// RPM limits from the preset's table.
				case 0: SettingsUtils.setPreset(getActivity(), 
						SettingsUtils.TYPICAL_4_CYLINDERS_CAR);
				break;
				case 1: SettingsUtils.setPreset(getActivity(), 
						SettingsUtils.RADIO_CONTROL_ENGINE);
					break;
				case 2: SettingsUtils.setPreset(getActivity(), 
						SettingsUtils.FORMULA1_2014_2018);
					break;
				case 3: SettingsUtils.setPreset(getActivity(), 
						SettingsUtils.MONOCYLINDER_4T);
					break;
				}
			
			// Rebuilds the whole list so all six rows show the values just stored, not only the
			// preset row.
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickPreset));
		
		dialog.show();
	}
	
	/*
	 * Dialog box to set the maximum RPM
	 */
	protected void setMaxRPM() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		// Each label is padded so that its number fills exactly the first five characters, which
		// the click handler relies on to parse it back.
		items = new CharSequence[10];
		
		items[0] = " 2500 RPM";
		items[1] = " 5000 RPM";
		items[2] = " 8000 RPM";
		items[3] = "10000 RPM";
		items[4] = "15000 RPM";
		items[5] = "19000 RPM";
		items[6] = "25000 RPM";
		items[7] = "30000 RPM";
		items[8] = "40000 RPM";
		items[9] = "50000 RPM";

		// A stored maximum that is not one of these ten values leaves selected at -1, so nothing
		// is checked.
		switch(SettingsUtils.getMaxRPM(getActivity())){
		case 2500: selected = 0;
		break;
		case 5000: selected = 1;
		break;
		case 8000: selected = 2;
		break;
		case 10000: selected = 3;
		break;
		case 15000: selected = 4;
		break;
		case 19000: selected = 5;
		break;
		case 25000: selected = 6;
		break;
		case 30000: selected = 7;
		break;
		case 40000: selected = 8;
		break;
		case 50000: selected = 9;
		break;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			// Worked example: " 2500 RPM" gives " 2500" after substring(0, 5), then "2500" after
			// trim; "50000 RPM" gives "50000". A label whose number does not sit in the first five
			// characters would make parseInt throw.
			String maxRPM = ((String) items[whichButton]).substring(0, 5).trim();
			
			// Storing a single value also switches the stored preset to USER_DEFINED inside
			// SettingsUtils.
			SettingsUtils.setMaxRPM(getActivity(), Integer.parseInt(maxRPM));
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickMaximumRPM));
		
		dialog.show();
	}


	/*
	 * Dialog box to set the minimum RPM
	 */
	protected void setMinRPM() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		items = new CharSequence[8];
		
		// Same five-character rule as the maximum list: "  500 RPM" has two leading spaces, so
		// substring(0, 5) yields "  500" and trim leaves "500".
		items[0] = "  500 RPM";
		items[1] = " 1000 RPM";
		items[2] = " 2000 RPM";
		items[3] = " 3000 RPM";
		items[4] = " 4000 RPM";
		items[5] = " 5000 RPM";
		items[6] = " 7000 RPM";
		items[7] = "10000 RPM";

		// Only these eight values map to an index; any other stored minimum opens the dialog with
		// nothing checked.
		switch(SettingsUtils.getMinRPM(getActivity())){
		case 500: selected = 0;
		break;
		case 1000: selected = 1;
		break;
		case 2000: selected = 2;
		break;
		case 3000: selected = 3;
		break;
		case 4000: selected = 4;
		break;
		case 5000: selected = 5;
		break;
		case 7000: selected = 6;
		break;
		case 10000: selected = 7;
		break;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			String minRPM = ((String) items[whichButton]).substring(0, 5).trim();
			
			SettingsUtils.setMinRPM(getActivity(), Integer.parseInt(minRPM));
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickMinimumRPM));
		
		dialog.show();
	}
	
	/**
	 * Extract from SettingsUtils the value of the minimum RPM
	 * 
	 * @return minimum RPM
	 */
	private String getMinRPM() {		
		// Converts the cached integer to decimal text for the info column of the list.
		return Integer.toString(SettingsUtils.getMinRPM(getActivity()));
	}
	
	/**
	 * Extract from SettingsUtils the value of the maximum RPM
	 * 
	 * @return maximum RPM
	 */
	private String getMaxRPM() {		
		return Integer.toString(SettingsUtils.getMaxRPM(getActivity()));
	}
	
	/**
	 * Extract from SettingsUtils the value of the multiplier
	 * 
	 * @return multiplier
	 */
	private String getMultiplier() {		
		return Integer.toString(SettingsUtils.getMultiplier(getActivity()));
	}
	
	/**
	 * Extract from SettingsUtils the number of cylinders
	 * 
	 * @return number of cylinders
	 */
	private String getCylinders() {		
		return Integer.toString(SettingsUtils.getCylinders(getActivity()));
	}
	
	/**
	 * Extract from SettingsUtils number of candidates
	 * 
	 * @return number of candidates
	 */
	private String getCandidatesNumber() {		
		// Returns the stored candidate count as decimal text.
		return Integer.toString(SettingsUtils.getCandidatesNumber(getActivity()));
	}
	
	/**
	 * Extract from SettingsUtils the four or two cycle
	 * 
	 * @return four or two cycle
	 */
	private String getEngineCycleStr() {		
		// Falls back to "?" when the stored cycle is neither FOUR_STROKE nor TWO_STROKE.
		String result = "?";
		
		switch(SettingsUtils.getEngineCycle(getActivity())){
		case SettingsUtils.FOUR_STROKE : result = (String) getResources().getText(R.string.Four_stroke);
		break;
		case SettingsUtils.TWO_STROKE : result = (String) getResources().getText(R.string.Two_stroke);
		break;
		}
		
		return result;
	}
	
	/**
	 * Extract from SettingsUtils the preset value
	 * 
	 * @return preset value
	 */
	private String getPresetStr() {		
		// Only USER_DEFINED and the four named presets have labels; any other stored value shows
		// "?".
		String result = "?";
		
		switch(SettingsUtils.getPreset(getActivity())){
		case SettingsUtils.USER_DEFINED: result = (String) getResources().getText(R.string.User_defined);
		break;
		case SettingsUtils.TYPICAL_4_CYLINDERS_CAR: result = (String) getResources().getText(R.string.Typical_4_cylinders_car);
		break;
		case SettingsUtils.RADIO_CONTROL_ENGINE : result = (String) getResources().getText(R.string.RC_Engine);
		break;
		case SettingsUtils.FORMULA1_2014_2018 : result = (String) getResources().getText(R.string.Formula1_2014_2018);
		break;
		case SettingsUtils.MONOCYLINDER_4T: result = (String) getResources().getText(R.string.FourStrokeSingleCylinder);
		break;
		}
		
		return result;
	}

	/*
	 * Dialog box to set the multiplier
	 */
	protected void setMultiplier() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		// The labels are bare digits, so parseInt on the tapped label gives the stored value
		// directly.
		items = new CharSequence[4];
		
		items[0] = "1";
		items[1] = "2";
		items[2] = "3";
		items[3] = "4";

		// Maps the stored multipliers 1 to 4 onto indexes 0 to 3; any other value leaves nothing
		// checked.
		switch(SettingsUtils.getMultiplier(getActivity())){
		case 1: selected = 0;
		break;
		case 2: selected = 1;
		break;
		case 3: selected = 2;
		break;
		case 4: selected = 3;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			
			SettingsUtils.setMultiplier(getActivity(), 
					Integer.parseInt((String) items[whichButton]));
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickMultiplier));
		
		dialog.show();
	}

	/*
	 * Dialog box to set the number of cylinders
	 */
	protected void setCylinders() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		// The counts skip 9, 11 and 13 to 15, so from index 8 on, index and count no longer line
		// up: index 8 is 10, 9 is 12 and 10 is 16.
		items = new CharSequence[11];
		
		items[0] = "1";
		items[1] = "2";
		items[2] = "3";
		items[3] = "4";
		items[4] = "5";
		items[5] = "6";
		items[6] = "7";
		items[7] = "8";
		items[8] = "10";
		items[9] = "12";
		items[10] = "16";

		// This switch mirrors that mapping; a stored count such as 9 matches no case and leaves
		// nothing checked.
		switch(SettingsUtils.getCylinders(getActivity())){
		case 1: selected = 0;
		break;
		case 2: selected = 1;
		break;
		case 3: selected = 2;
		break;
		case 4: selected = 3;
		break;
		case 5: selected = 4;
		break;
		case 6: selected = 5;
		break;
		case 7: selected = 6;
		break;
		case 8: selected = 7;
		break;
		case 10: selected = 8;
		break;
		case 12: selected = 9;
		break;
		case 16: selected = 10;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			
			// Parses the tapped label rather than using the index, so index 10 stores 16
			// cylinders.
			SettingsUtils.setCylinders(getActivity(), Integer.parseInt((String) items[whichButton]));
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickNumberCylinders));
		
		dialog.show();
	}
	
	/**
	 * Dialog for the number of candidates from 1 to 12, where the index plus one equals the stored
	 * value; unlike the other choices, storing it does not change the preset.
	 */
	protected void setCandidatesNumber() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		items = new CharSequence[12];
		
		items[0] = "1";
		items[1] = "2";
		items[2] = "3";
		items[3] = "4";
		items[4] = "5";
		items[5] = "6";
		items[6] = "7";
		items[7] = "8";
		items[8] = "9";
		items[9] = "10";
		items[10] = "11";
		items[11] = "12";

		switch(SettingsUtils.getCandidatesNumber(getActivity())){
		case 1: selected = 0;
		break;
		case 2: selected = 1;
		break;
		case 3: selected = 2;
		break;
		case 4: selected = 3;
		break;
		case 5: selected = 4;
		break;
		case 6: selected = 5;
		break;
		case 7: selected = 6;
		break;
		case 8: selected = 7;
		break;
		case 9: selected = 8;
		break;
		case 10: selected = 9;
		break;
		case 11: selected = 10;
		break;
		case 12: selected = 11;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			
			SettingsUtils.setCandidatesNumber(getActivity(), 
					Integer.parseInt((String) items[whichButton]));
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickNumberCylinders));
		
		dialog.show();
	}

	/*
	 * Dialog box to set four or two stroke engine
	 */
	protected void setEngineCycle() {
		AlertDialog.Builder alert;
		AlertDialog dialog;
		int selected = -1;
		final CharSequence[] items;
		
		alert = new AlertDialog.Builder(getActivity());
		
		// Index 0 maps to FOUR_STROKE and index 1 to TWO_STROKE, both when preselecting and when
		// storing.
		items = new CharSequence[2];
		
		items[0] = getResources().getText(R.string.Four_stroke);
		items[1] = getResources().getText(R.string.Two_stroke);

		switch(SettingsUtils.getEngineCycle(getActivity())){
		case SettingsUtils.FOUR_STROKE: selected = 0;
		break;
		case SettingsUtils.TWO_STROKE: selected = 1;
		break;
		}

		alert.setSingleChoiceItems(items, selected, new DialogInterface.OnClickListener() {			public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			
				switch(whichButton){
				// Changing the cycle marks the preset as USER_DEFINED inside SettingsUtils.
				case 0: SettingsUtils.setEngineCycle(getActivity(), SettingsUtils.FOUR_STROKE);
				break;
				case 1: SettingsUtils.setEngineCycle(getActivity(), SettingsUtils.TWO_STROKE);
					break;
				}
			
			setList(view);
			}
		});

		alert.setNegativeButton(getResources().getText(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Canceled.
			}
		});

		dialog = alert.create();
		
		dialog.setTitle(getResources().getText(R.string.PickEngineCycle));
		
		dialog.show();
	}	
}
