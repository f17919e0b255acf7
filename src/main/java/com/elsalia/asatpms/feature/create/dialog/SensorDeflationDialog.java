/*
 * Guides deflation learning for one tire position. While its view exists, it switches deflation
 * mode on through a local broadcast and listens for ACTION_DEFLATION_INFO broadcasts carrying a
 * sensor id. Each received id is stored and shown upper-cased; confirm sends the position and the
 * last received id to a SensorLearningListener, while cancel asks it to clear. The listener is a
 * static field set by newInstance and replaced in onAttach when a SensorLearningActivity hosts the
 * dialog. onDestroyView switches deflation mode off and unregisters the receiver, pairing with the
 * setup in onCreateView.
 */
package com.elsalia.asatpms.feature.create.dialog;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.settings.sensors.SensorLearningActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorLearningListener;

/**
 * To show up a dialog to guide user for deflation learning
 */

public class SensorDeflationDialog extends DialogFragment implements View.OnClickListener {
    private TextView sensorIdView;
    private Button cancelButton;
    private Button confirmButton;

    private String positionId;
    /**
     * Holds the last id from a deflation broadcast; it is null until one arrives, and each
     * broadcast overwrites it.
     */
    private String receivedId;

    /**
     * Static, so it is shared by all instances of this dialog.
     */
    private static SensorLearningListener listener;

    private IntentFilter filter;
    private BroadcastReceiver receiver;

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // LocalBroadcastManager delivers these broadcasts on the main thread, so updating
                // the TextView here is allowed.
                if (intent.getAction().equals(ActionNames.ACTION_DEFLATION_INFO)) {
                    receivedId = intent.getStringExtra(ExtraKeys.EXTRA_ID_SENSOR);
                    updateSensorId();
                }
            }
        };
    }

    public static SensorDeflationDialog newInstance(String id, SensorLearningListener callback) {
        listener = callback;
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_ID_TIRE, id);

        SensorDeflationDialog fragment = new SensorDeflationDialog();
        fragment.setArguments(args);

        return fragment;
    }

    private void updateSensorId() {
        // An empty id is stored by onReceive but not displayed, so the screen keeps the previous
        // id while confirm now refuses to proceed.
        if (TextUtils.isEmpty(receivedId))
            return;

        sensorIdView.setText(receivedId.toUpperCase());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof SensorLearningActivity) {
            listener = (SensorLearningListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_learning_deflation, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        sensorIdView = view.findViewById(R.id.tv_id_sensor_learning_deflation);
        cancelButton = view.findViewById(R.id.btn_cancel_deflation);
        confirmButton = view.findViewById(R.id.btn_confirm_deflation);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (getArguments() != null) {
            positionId = getArguments().getString(ExtraKeys.EXTRA_ID_TIRE);
        }

        //Enable Deflation Mode
        Intent deflationIntent = new Intent(ActionNames.ACTION_ENABLE_DEFLATION);
        deflationIntent.putExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, true);
        // Must stay matched with the false broadcast in onDestroyView, so that deflation mode is
        // not left on after the dialog goes.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(deflationIntent);

        filter = new IntentFilter(ActionNames.ACTION_DEFLATION_INFO);

        receiver = createReceiver();
        // Registered each time the view is created and unregistered in onDestroyView, so a
        // recreated view registers a fresh receiver.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClearRequested();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel_deflation:
                if (listener != null) {
                    listener.onClearRequested();
                }
                break;
            case R.id.btn_confirm_deflation:
                // Confirm does nothing until both the position and a sensor id are known, leaving
                // the dialog open to wait for a broadcast.
                if (TextUtils.isEmpty(positionId))
                    return;

                if (TextUtils.isEmpty(receivedId))
                    return;

                if (listener != null) {
                    // The id is upper-cased here as well as in the display, so "a1b2c" is stored
                    // as received but reported as "A1B2C".
                    listener.onSensorIdReceived(positionId, receivedId.toUpperCase());
                }
                break;
        }

        dismiss();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        Intent deflationIntent = new Intent(ActionNames.ACTION_ENABLE_DEFLATION);
        deflationIntent.putExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(deflationIntent);

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(receiver);
    }
}
