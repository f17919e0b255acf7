/*
 * Collects a sensor id typed by the user for one tire position and hands the pair to a
 * SensorLearningListener. The position id arrives through the arguments. The listener is a static
 * field set by newInstance and replaced in onAttach when the host activity is a
 * SensorLearningActivity. The cancel button and cancel gestures both call onClearRequested, while
 * confirm passes the upper-cased id only after it validates.
 */
package com.elsalia.asatpms.feature.create.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.settings.sensors.SensorLearningActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorLearningListener;

/**
 * To show up a dialog to get user's manual input for sensor id
 */

public class ManualLearningDialog extends DialogFragment implements View.OnClickListener {
    private EditText sensorIdInput;
    private Button cancelButton;
    private Button confirmButton;

    private String positionId;
    private String enteredId;

    /**
     * Static, so one listener is shared by every instance and outlives any single dialog.
     */
    private static SensorLearningListener listener;

    public static ManualLearningDialog newInstance(String id, SensorLearningListener callback) {
        listener = callback;
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_ID_TIRE, id);

        ManualLearningDialog fragment = new ManualLearningDialog();
        fragment.setArguments(args);

        return fragment;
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
        View view = inflater.inflate(R.layout.dialog_learning_manual, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        sensorIdInput = view.findViewById(R.id.et_learning_manual_sensor_id);
        cancelButton = view.findViewById(R.id.btn_cancel_learning_manual);
        confirmButton = view.findViewById(R.id.btn_confirm_learning_manual);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        if (getArguments() != null) {
            positionId = getArguments().getString(ExtraKeys.EXTRA_ID_TIRE);
        }

        return view;
    }

    /**
     * Runs when the dialog is cancelled by a back press or an outside touch, not when dismiss is
     * called, so the cancel button reports through onClick instead.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (listener != null) {
            listener.onClearRequested();
        }
    }

    @Override
    public void onClick(View v) {
        // Invalid confirm input returns before the dismiss at the end, leaving the dialog open for
        // correction.
        switch (v.getId()) {
            case R.id.btn_cancel_learning_manual:
                if (listener != null) {
                    listener.onClearRequested();
                }
                break;
            case R.id.btn_confirm_learning_manual:
                if (TextUtils.isEmpty(positionId))
                    return;

                enteredId = sensorIdInput.getText().toString().toUpperCase();

                if (TextUtils.isEmpty(enteredId))
                    return;

                // Exactly five characters are required: "ab12c" becomes "AB12C" and is sent, while
                // "AB12" or "AB12CD" leaves the dialog open.
                if (enteredId.length() != 5)
                    return;

                if (listener != null) {
                    listener.onSensorIdReceived(positionId, enteredId);
                }
                break;
        }

        // Reached after cancel or after a valid confirm.
        dismiss();
    }

}
