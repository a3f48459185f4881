/*
 * Shows the current engine settings beside the gauge. It inflates the rpm layout and, each time it
 * starts, reads the engine cycle, cylinder count, multiplier and rpm bounds from SettingsUtils
 * into text labels. Because the values are reread in onStart, coming back from the Settings
 * activity refreshes the labels.
 */
package com.qualeren.rpm;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MainUIFragment extends Fragment {

    //region LifeCycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance is kept across configuration changes instead of being created
        // again.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.rpm_fragment, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // The views are looked up through the activity's view tree, so this relies on the
        // fragment's layout already being attached when onStart runs.
        TextView textView = (TextView) getActivity().findViewById(R.id.EngineCycleText);
        // DIESEL has the same value as TWO_CYCLE (2), so it also shows the two-stroke label; any
        // other value leaves the text as it was.
        switch (SettingsUtils.getEngineCycle(getActivity())) {
            case RPMAnalytic.FOUR_CYCLE:
                textView.setText(R.string.Four4_stroke);
                break;
            case RPMAnalytic.TWO_CYCLE:
                textView.setText(R.string.Two2_stroke);
                break;
        }

        textView = (TextView) getActivity().findViewById(R.id.CylindersText);
        textView.setText(Integer.toString(SettingsUtils.getCylinders(getActivity())));

        textView = (TextView) getActivity().findViewById(R.id.MultiplierText);
        textView.setText(Integer.toString(SettingsUtils.getMultiplier(getActivity())));

        textView = (TextView) getActivity().findViewById(R.id.Minimum_RPMText);
        textView.setText(Integer.toString(SettingsUtils.getMinRPM(getActivity())));

        textView = (TextView) getActivity().findViewById(R.id.Maximum_RPMText);
        textView.setText(Integer.toString(SettingsUtils.getMaxRPM(getActivity())));
    }

    //endregion LifeCycle
}
