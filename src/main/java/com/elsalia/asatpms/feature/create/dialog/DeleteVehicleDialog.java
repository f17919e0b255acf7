/*
 * Asks the user to confirm deleting one vehicle, showing its name, and on confirmation tells the
 * hosting vehicle list which index to remove. newInstance packs the name and index into the
 * fragment arguments. onAttach finds the list through the parent fragment. onCreateView reads the
 * arguments back, and onClick reports the choice.
 */
package com.elsalia.asatpms.feature.create.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.create.VehicleListCallback;

/**
 * To show up a dialog about deleting a vehicle
 */

public class DeleteVehicleDialog extends DialogFragment implements View.OnClickListener {
    private Button cancelButton;
    private Button confirmButton;
    private TextView messageView;

    private VehicleListCallback listener;

    /**
     * Stays -1 if the dialog was created without arguments; otherwise it holds the list position
     * passed to newInstance.
     */
    private int vehicleIndex = -1;
    private String vehicleName;

    /**
     * The values go into the arguments bundle rather than fields, so they survive the fragment
     * being recreated.
     */
    public static DeleteVehicleDialog newInstance(String name, int position) {
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_NAME_PROFILE, name);
        args.putInt(ExtraKeys.EXTRA_POSITION_PROFILE, position);

        DeleteVehicleDialog fragment = new DeleteVehicleDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /** The vehicle list that shows this dialog, found again when the system restores the dialog. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the parent fragment does not implement
        // VehicleListCallback, and listener is null when there is no parent fragment at all.
        listener = (VehicleListCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_vehicle, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        messageView = view.findViewById(R.id.tv_dialog_delete_vehicle);

        confirmButton = view.findViewById(R.id.btn_confirm_delete);
        cancelButton = view.findViewById(R.id.btn_cancel_delete);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            vehicleName = getArguments().getString(ExtraKeys.EXTRA_NAME_PROFILE);
            vehicleIndex = getArguments().getInt(ExtraKeys.EXTRA_POSITION_PROFILE);
            messageView.setText("Deleting " + vehicleName);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // Confirm has no break, so after deleteVehicle it falls through to dismiss just like
        // cancel; either button closes the dialog.
        switch (v.getId()) {
            case R.id.btn_confirm_delete:
                listener.deleteVehicle(vehicleIndex);
            case R.id.btn_cancel_delete:
                dismiss();
                break;
        }
    }
}
