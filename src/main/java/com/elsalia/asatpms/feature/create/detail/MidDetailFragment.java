/*
 * Shows the full vehicle diagram with one check box per tire position and reports the checked
 * positions to its SelectionListener host. onCreateView inflates Vehicle.PART_ALL check boxes
 * whose ids equal their indices. A one-time global layout listener sizes the diagram and places
 * the boxes in rows over it. onClick keeps selectedPositions as 1-based positions in click order.
 * A local ACTION_RESET_CREATE broadcast, registered in onCreateView and unregistered in
 * onDestroyView, unchecks every box and empties the list. The host is set only by newInstance;
 * while it is null, clicks are still recorded but not reported.
 */
package com.elsalia.asatpms.feature.create.detail;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

import common.android.util.Logger;

public class MidDetailFragment extends Fragment implements View.OnClickListener {

    List<CheckBox> checkBoxes;
    RelativeLayout checkBoxContainer, gridLayout;
    ImageView diagramView;
    public SelectionListener host;
    List<Integer> selectedPositions;
    IntentFilter filter;
    BroadcastReceiver receiver;

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ActionNames.ACTION_RESET_CREATE.equals(action)) {
                    resetSelection();
                }
            }
        };
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after gridLayout has been measured, when its width and height are known.
                int width = gridLayout.getWidth();
                int height = gridLayout.getHeight();
                Logger.log(MidDetailFragment.class.getSimpleName(), "width, height=" + gridLayout.getWidth() + "," + gridLayout.getHeight());

                // mod turns the container width into the diagram height: 1.4 in portrait, 0.4
                // otherwise. A 1000-pixel-wide container in portrait gives a 1400-pixel-high
                // diagram.
                float mod = 1.4f;
                int orientation = getResources().getConfiguration().orientation;

                if (orientation != Configuration.ORIENTATION_PORTRAIT) {
                    mod = 0.4f;
                }
                width = (int) (mod * width);

                ViewGroup.LayoutParams diagramLayout = diagramView.getLayoutParams();
                // The new width stretches the current aspect ratio by 1.2: current width times new
                // height over current height times 1.2. For example, a 200x400 image made 1400
                // high becomes 200*(1400/400*1.2) = 840 wide.
                diagramLayout.width = (int) ((float) diagramView.getWidth() * ((float) width / (float) diagramView.getHeight() * 1.2f));
                diagramLayout.height = width;
                diagramView.setLayoutParams(diagramLayout);

                // Four columns span the diagram width, and each row is a tenth of its height. With
                // the numbers above that gives boxes 210 wide and 140 high, and a margin of 28.
                int itemSize = (int) ((float) diagramLayout.width / 4f);
                int bigItemHeight = (int) ((float) width / 10f);

                int margin = (int) (width * 0.02f);

                // The first three rows are stacked from the top, and the last three are measured
                // up from the bottom. With the numbers above, row two is at 28+140+28 = 196 and
                // row three at 336. Rows four to six are at 1400-560-48 = 792, 932 and 1072.
                int secondRowY = margin + bigItemHeight + margin;
                int thirdRowY = secondRowY + bigItemHeight;

                int fourthRowY = width - bigItemHeight * 4 - (margin + 20);
                int fifthRowY = width - bigItemHeight * 3 - (margin + 20);
                int sixthRowY = width - bigItemHeight * 2 - (margin + 20);

                for (int i = 0; i < checkBoxes.size(); i++) {
                    CheckBox checkbox = checkBoxes.get(i);
                    checkbox.setText("?");
                    checkbox.setWidth(itemSize);
                    checkbox.setHeight(bigItemHeight);

                    // Indices 0 and 1 form the top row at x 0 and 3*itemSize, the two outer
                    // columns. Each following group of four fills columns 0 to 3 of one row, up to
                    // index 21. Boxes from index 22 on keep their default position.
                    if (i >= 0 && i < 2) {
                        checkbox.setX(i * itemSize * 3);
                        checkbox.setY(margin);
                    } else if (i >= 2 && i < 6) {
                        checkbox.setX((i - 2) * itemSize);
                        checkbox.setY(secondRowY);
                    } else if (i >= 6 && i < 10) {
                        checkbox.setX((i - 6) * itemSize);
                        checkbox.setY(thirdRowY);
                    } else if (i >= 10 && i < 14) {
                        checkbox.setX((i - 10) * itemSize);
                        checkbox.setY(fourthRowY);
                    } else if (i >= 14 && i < 18) {
                        checkbox.setX((i - 14) * itemSize);
                        checkbox.setY(fifthRowY);
                    } else if (i >= 18 && i < 22) {
                        checkbox.setX((i - 18) * itemSize);
                        checkbox.setY(sixthRowY);
                    }
                    checkbox.setScaleX(0.8f);
                    checkbox.setScaleY(0.8f);
                    // Boxes were inflated without a parent, and this is where they are added to
                    // the container.
                    checkBoxContainer.addView(checkbox);
                }
                // The listener removes itself, so sizing and placement run once per listener.
                gridLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    }

    public static MidDetailFragment newInstance(SelectionListener listener) {
        MidDetailFragment fragment = new MidDetailFragment();
        fragment.host = listener;
        return fragment;
    }

    private void resetSelection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (CheckBox checkbox : checkBoxes) {
                    checkbox.setChecked(false);
                    checkbox.setText("?");
                }
                // onSelectionChanged received this same list object, so clearing it also empties
                // the host's reference.
                selectedPositions.clear();
            }
        });
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        if (checkBox.isChecked()) {
            for (CheckBox cb : checkBoxes) {
                // Ids equal list indices, so exactly one box matches. Its index plus one is the
                // position: the box at index 4 reports 5.
                if (checkBox.getId() == cb.getId()) {
                    int position = checkBoxes.indexOf(cb);
                    checkBox.setText(String.valueOf(position + 1));
                    selectedPositions.add(Integer.valueOf(position + 1));
                }
            }
        } else {
            for (CheckBox cb : checkBoxes) {
                if (checkBox.getId() == cb.getId()) {
                    int position = checkBoxes.indexOf(cb);
                    // indexOf finds the entry by Integer value, and remove is then called with
                    // that int index. This drops the entry for this position wherever it sits in
                    // click order.
                    int index = selectedPositions.indexOf(position + 1);
                    checkBox.setText("?");
                    selectedPositions.remove(index);
                }
            }
        }

        if (host != null) {
            // The live list is passed, not a copy, so the host sees later changes too.
            host.onSelectionChanged(Vehicle.PART_ALL, selectedPositions);
        }

        Logger.log(MidDetailFragment.class.getSimpleName(), "result = " + new Gson().toJson(selectedPositions));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_part_all, container, false);
        gridLayout = view.findViewById(R.id.rl_container_part_all);
        gridLayout.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());

        checkBoxContainer = view.findViewById(R.id.rl_container_part_all_create);
        diagramView = view.findViewById(R.id.img_create_detail_part_all);

        checkBoxes = new ArrayList<>();
        // Vehicle.PART_ALL serves as the number of boxes. Each box gets its index as its view id,
        // which onClick depends on.
        for (int i = 0; i < Vehicle.PART_ALL; i++) {
            // Inflated with a null parent so that the layout listener can add the box to
            // checkBoxContainer after measuring.
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox_create, null);
            checkBox.setId(i);
            checkBox.setOnClickListener(this);
            checkBoxes.add(checkBox);
        }
        selectedPositions = new ArrayList<>();

        filter = new IntentFilter(ActionNames.ACTION_RESET_CREATE);
        receiver = createReceiver();
        // The receiver is registered here and unregistered in onDestroyView, so it only receives
        // while the view exists.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }
}
