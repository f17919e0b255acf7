/*
 * Lets the user type a new name for one vehicle, then passes the vehicle index and that name to
 * the vehicle list found through the parent fragment. The current name is shown only as the input
 * hint, so the field starts empty and the user must type the full new name.
 */
package com.elsalia.asatpms.feature.create.dialog;

import android.content.Context;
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
import com.elsalia.asatpms.feature.create.VehicleListCallback;

/**
 * To show up a dialog about renaming a vehicle
 */

public class RenameVehicleDialog extends DialogFragment implements View.OnClickListener {
    private EditText nameInput;
    private Button confirmButton;
    private Button cancelButton;

    private VehicleListCallback listener;

    private int vehicleIndex = -1;
    private String vehicleName = null;

    public static RenameVehicleDialog newInstance(String name, int position) {
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_NAME_PROFILE, name);
        args.putInt(ExtraKeys.EXTRA_POSITION_PROFILE, position);

        RenameVehicleDialog fragment = new RenameVehicleDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /** The vehicle list that shows this dialog, found again when the system restores the dialog. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment must implement VehicleListCallback or this cast throws;
        // renameVehicle is later called on it from onClick.
        listener = (VehicleListCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rename_vehicle, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);

        nameInput = view.findViewById(R.id.et_rename_vehicle);
        confirmButton = view.findViewById(R.id.btn_confirm_rename);
        cancelButton = view.findViewById(R.id.btn_cancel_rename);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            vehicleName = getArguments().getString(ExtraKeys.EXTRA_NAME_PROFILE);
            vehicleIndex = getArguments().getInt(ExtraKeys.EXTRA_POSITION_PROFILE);
            // The old name is a hint, not text, so confirming without typing yields an empty
            // string.
            nameInput.setHint(vehicleName);
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        // An empty entry breaks out without dismissing, which keeps the dialog open; a non-empty
        // name is reported and then falls through to the cancel case's dismiss.
        switch (v.getId()) {
            case R.id.btn_confirm_rename:
                // Text made only of whitespace is not empty to TextUtils.isEmpty, so it is passed
                // on unchanged.
                String newName = nameInput.getText().toString();
                if (TextUtils.isEmpty(newName))
                    break;
                listener.renameVehicle(vehicleIndex, newName);
            case R.id.btn_cancel_rename:
                dismiss();
                break;
        }
    }
}
