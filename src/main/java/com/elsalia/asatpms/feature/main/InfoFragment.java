/*
 * Builds the info tab: it inflates the layout, wires four buttons to one click handler and shows a
 * version label. onClick either opens the support page in a browser directly or picks the EULA,
 * policy or pairing-video screen and starts it through the host activity.
 */
package com.elsalia.asatpms.feature.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.feature.info.EULAActivity;
import com.elsalia.asatpms.feature.info.PairVideo;
import com.elsalia.asatpms.feature.info.PolicyActivity;

public class InfoFragment extends Fragment implements View.OnClickListener {

  private Button eulaButton;
  private Button policyButton;
  private Button pairButton;

  private Button supportButton;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_info, container, false);

    eulaButton = root.findViewById(R.id.tv_info_eula);
    policyButton = root.findViewById(R.id.tv_info_policy);
    pairButton = root.findViewById(R.id.btn_pair);
    supportButton = root.findViewById(R.id.btn_support);
    // The fragment itself listens to all four buttons, so onClick tells them apart by view id.
    supportButton.setOnClickListener(this);

    pairButton.setOnClickListener(this);
    eulaButton.setOnClickListener(this);
    policyButton.setOnClickListener(this);

    TextView tv = root.findViewById(R.id.techSupportTextView);
    // LinkMovementMethod makes links inside the support text tappable.
    tv.setMovementMethod(LinkMovementMethod.getInstance());

    TextView versionView = root.findViewById(R.id.tv_version_name);
    // The version label is a fixed string given a "v" prefix, not a value read from package info.
    versionView.setText(
        String.format("v%s", "1.2.8"));

    return root;
  }

  @Override
  public void onClick(View v) {
    Activity activity;
    Intent intent;

    switch (v.getId()) {

      case R.id.btn_support: {
        // Implicit VIEW intent, handled by whichever browser the device picks. It returns early
        // because it does not need the shared start call below.
        Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.example/tpms/"));
        startActivity(in);
        return;
      }

      case R.id.tv_info_eula:
        activity = getActivity();
        intent = new Intent(getActivity(), EULAActivity.class);
        break;

      case R.id.tv_info_policy:
        activity = getActivity();
        intent = new Intent(getActivity(), PolicyActivity.class);
        break;

      case R.id.btn_pair:
        activity = getActivity();
        intent = new Intent(getActivity(), PairVideo.class);
        break;

      // Unknown ids return here, so activity and intent are only used when a case has assigned
      // them.
      default:
        return;

    }

    activity.startActivity(intent);
  }

}
