/*
 * Offers rename, delete or cancel for one vehicle, naming it in the message as the dialog_edit
 * string followed by a space and the vehicle name. Rename and delete do not act directly: they
 * open RenameVehicleDialog or DeleteVehicleDialog with the same name and index, and those dialogs
 * call the vehicle list. This dialog stays open meanwhile and closes only through its cancel
 * button.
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
 * To show up a dialog about editing a vehicle
 */

public class EditVehicleDialog extends DialogFragment implements View.OnClickListener {
    private Button cancelButton;
    private Button deleteButton;
    private Button renameButton;
    private TextView messageView;

    private VehicleListCallback listener;

    /**
     * Stays -1 until onCreateView reads the position from the arguments.
     */
    private int vehicleIndex = -1;
    private String vehicleName = null;

    public static EditVehicleDialog newInstance(String name, int position) {
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_NAME_PROFILE, name);
        args.putInt(ExtraKeys.EXTRA_POSITION_PROFILE, position);

        EditVehicleDialog fragment = new EditVehicleDialog();
        fragment.setArguments(args);

        return fragment;
    }

    /** The vehicle list that shows this dialog, found again when the system restores the dialog. */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (VehicleListCallback) getParentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_vehicle, container, false);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches do not close this dialog, so among its buttons only
        // cancel closes it.
        setCancelable(false);

        messageView = view.findViewById(R.id.tv_dialog_edit_vehicle);

        renameButton = view.findViewById(R.id.btn_rename_edit);
        deleteButton = view.findViewById(R.id.btn_delete_edit);
        cancelButton = view.findViewById(R.id.btn_cancel_edit);

        renameButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        if (getArguments() != null) {
            vehicleName = getArguments().getString(ExtraKeys.EXTRA_NAME_PROFILE);
            vehicleIndex = getArguments().getInt(ExtraKeys.EXTRA_POSITION_PROFILE);
        }

        // With the name "Car 1" the message reads the dialog_edit text, a space, then "Car 1".
        StringBuilder sb = new StringBuilder(getResources().getString(R.string.dialog_edit)).append(" ").append(vehicleName);
        messageView.setText(sb.toString());

        return view;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_rename_edit:
                RenameVehicleDialog renameDialog = RenameVehicleDialog.newInstance(vehicleName, vehicleIndex);
                // The rename dialog is shown on the manager that holds this dialog, so it gets the
                // same parent fragment, which its onAttach casts to VehicleListCallback; this
                // dialog stays visible behind it.
                renameDialog.show(getParentFragmentManager(), renameDialog.getTag());
                break;

            case R.id.btn_delete_edit:
                DeleteVehicleDialog deleteDialog = DeleteVehicleDialog.newInstance(vehicleName, vehicleIndex);
                // Delete uses the same arrangement; after a deletion this edit dialog is still
                // open until cancel is pressed.
                deleteDialog.show(getParentFragmentManager(), deleteDialog.getTag());
                break;

            case R.id.btn_cancel_edit:
                dismiss();
                break;
        }

    }
}
