/*
 * Shows a single message passed to newInstance, with one button that closes the dialog; nothing is
 * reported back to the caller.
 */
package com.elsalia.asatpms.feature.create.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ExtraKeys;

/**
 * To show up a general-purpose dialog
 */

public class GeneralDialog extends DialogFragment {
    private Button confirmButton;

    private TextView messageView;

    /**
     * The message rides in the arguments bundle, so it is shown again if the fragment is
     * recreated.
     */
    public static GeneralDialog newInstance(String str) {
        Bundle args = new Bundle();
        args.putString(ExtraKeys.EXTRA_MSG_DIALOG, str);

        GeneralDialog fragment = new GeneralDialog();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike the other dialogs here, the title bar is not removed.
        View view = inflater.inflate(R.layout.dialog_general, container, false);

        messageView = view.findViewById(R.id.tv_dialog_general);

        confirmButton = view.findViewById(R.id.btn_confirm_general);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        // Without arguments, the TextView keeps whatever text the dialog_general layout gives it.
        if (getArguments() != null) {
            String msg = getArguments().getString(ExtraKeys.EXTRA_MSG_DIALOG);
            messageView.setText(msg);
        }

        return view;
    }
}
