/*
 * Holds one RPMAnalytic that listens to the microphone, built from the user's engine settings and
 * started once in onCreate. Because the instance is retained, onCreate runs only on first
 * creation. So onStart rebinds the analyser to the current activity and to the view of the
 * fragment with id MainUITag, and reapplies the engine settings every time. onDestroy stops the
 * analysis.
 */
package com.qualeren.rpm;

import android.media.MediaRecorder.AudioSource;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;

public class ThreadFragment extends Fragment {

   private FragmentManager fragmentManager;
   private RPMAnalytic rpmAnalytic = null;

   /**
    * Audio is captured from the microphone at 44100 Hz.
    */
   private static final int sampleRate = 44100;
   private static final int audioSource = AudioSource.MIC;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      Log.v("RPMGauge", "ThreadFragment.onCreate");

      super.onCreate(savedInstanceState);

      // Retaining the instance keeps rpmAnalytic running across configuration changes such as
      // rotation, instead of rebuilding it.
      setRetainInstance(true);
      fragmentManager = getFragmentManager();
      // This is null when the MainUITag fragment is not found yet; onStart passes the view again
      // later.
      View view = getUIView();
      rpmAnalytic = new RPMAnalytic(audioSource, sampleRate, getActivity(), view,
                  SettingsUtils.getEngineCycle(getActivity()),
                  SettingsUtils.getCylinders(getActivity()),
                  SettingsUtils.getMultiplier(getActivity()),
                  SettingsUtils.getMinRPM(getActivity()),
                  SettingsUtils.getMaxRPM(getActivity()),
                  SettingsUtils.getCandidatesNumber(getActivity()));
      rpmAnalytic.start();
   }

   private View getUIView() {
      View view = null;
      Fragment fragm = fragmentManager.findFragmentById(R.id.MainUITag);
      if (null != fragm) {
         view = fragm.getView();
      }
      return view;
   }

   @Override
   public void onDestroy() {
      Log.v("RPMGauge", "ThreadFragment.onDestroy");
      super.onDestroy();
      rpmAnalytic.stopAnalisis();
   }

   @Override
   public void onResume() {
      Log.v("RPMGauge", "ThreadFragment.onResume");
      super.onResume();
   }

   @Override
   public void onStart() {
      Log.v("RPMGauge", "ThreadFragment.onStart");

      rpmAnalytic.setActivity(getActivity());
      rpmAnalytic.setView(getUIView());
      rpmAnalytic.setEngine(SettingsUtils.getEngineCycle(getActivity()),
                           SettingsUtils.getCylinders(getActivity()),
                           SettingsUtils.getMultiplier(getActivity()),
                           SettingsUtils.getMinRPM(getActivity()),
                           SettingsUtils.getMaxRPM(getActivity()),
                           SettingsUtils.getCandidatesNumber(getActivity()));

      super.onStart();
   }

}
