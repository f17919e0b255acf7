/*
 * Lets the user pick two trailer tire positions and swap them on screen. newInstance packs the
 * vehicle profile into the arguments as Gson JSON, and onCreateView unpacks it, builds one
 * CheckBox per trailer slot and registers for the reset and save local broadcasts. A one-shot
 * layout listener then sizes the trailer image and places the boxes in rows of four over it.
 * onClick keeps up to two selected boxes and drives the host's buttons through ExchangeCallback.
 * The save broadcast runs swapSelectedTires, which animates the two boxes, swaps their entries in
 * both the box list and the tire array, and reports the new tire order.
 */
package com.elsalia.asatpms.feature.settings.exchange;

import android.animation.Animator;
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
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

import common.android.util.Logger;

public class TrailerExchangeFragment extends Fragment implements View.OnClickListener {
    /**
     * Tires by position, read from the unpacked vehicle; index i always belongs to positionBoxes
     * index i, and a null entry marks an empty slot whose box stays invisible.
     */
    Tire[] tires;
    ProfileVehicle vehicle;
    List<CheckBox> positionBoxes;
    /**
     * Selected boxes in click order; onClick never lets this hold more than two.
     */
    List<CheckBox> selectedBoxes;
    RelativeLayout containerLayout;
    RelativeLayout partsLayout;
    ImageView trailerImage;
    IntentFilter actionFilter;
    BroadcastReceiver actionReceiver;
    /**
     * Set only by newInstance, never from the arguments bundle, so it is present only on instances
     * built through newInstance.
     */
    private ExchangeCallback callbacks;

    /**
     * Maps the reset action to resetSelection and the save action to swapSelectedTires; any other
     * action is ignored.
     */
    private BroadcastReceiver createActionReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ActionNames.ACTION_RESET_EXCHANGE.equals(action)) {
                    resetSelection();
                } else if (ActionNames.ACTION_SAVE_EXCHANGE.equals(action)) {
                    swapSelectedTires();
                }
            }
        };
    }

    public static TrailerExchangeFragment newInstance(ProfileVehicle vehicle, ExchangeCallback callback) {
        Bundle args = new Bundle();
        Gson gson = new Gson();
        // The profile travels as a JSON string under EXTRA_PROFILE and is turned back into a
        // ProfileVehicle in onCreateView.
        args.putString(ExtraKeys.EXTRA_PROFILE, gson.toJson(vehicle));
        TrailerExchangeFragment fragment = new TrailerExchangeFragment();
        fragment.callbacks = callback;
        fragment.setArguments(args);
        return fragment;
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs after the container is laid out, so real widths and heights are known.
                // Example in portrait: container width 1000 gives maxHeight 600; a 200x100 image
                // becomes 1800x600, each cell 450x120, bottom margin 12, and rows at y 228, 348
                // and 468.
                int maxWidth = containerLayout.getWidth();
                int maxHeight = containerLayout.getHeight();
                Logger.log(TrailerExchangeFragment.class.getSimpleName(), "width, height=" + containerLayout.getWidth() + "," + containerLayout.getHeight());
                float widthFactor = 0.6f;
                boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
                if (!isPortrait) {
                    widthFactor = 0.35f;
                }
                // The height used comes from the container width (0.6 in portrait, 0.35
                // otherwise), so the measured container height is replaced.
                maxHeight = (int) (maxWidth * widthFactor);

                ViewGroup.LayoutParams layoutParams = trailerImage.getLayoutParams();
                int widthImage = trailerImage.getWidth();
                int heightImage = trailerImage.getHeight();
                Logger.log(TrailerExchangeFragment.class.getSimpleName(), "widthImage, heightImage=" + widthImage + "," + heightImage);
                int heightDesire = maxHeight;
                // Scales the image width by the same factor as its height to keep its proportions,
                // then widens it by 1.5.
                int widthDesire = (int) (widthImage * ((float) heightDesire / heightImage * 1.5f));
                Logger.log(TrailerExchangeFragment.class.getSimpleName(), "widthDesire, heightDesire=" + widthDesire + "," + heightDesire);
                layoutParams.width = widthDesire;
                layoutParams.height = heightDesire;

                trailerImage.setLayoutParams(layoutParams);

                // Each box cell is a quarter of the image width and a fifth of its height, so four
                // boxes fill one row.
                int offsetX = (int) (widthDesire / 4.0f);
                int offsetY = (int) (heightDesire / 5.0f);

                Logger.log(TrailerExchangeFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);

                int bottom = (int) (maxHeight * 0.02f);
                // Rows stack upward from a bottom margin of 2% of maxHeight, the first row being
                // the highest.
                int firstRow = maxHeight - (offsetY * 3) - bottom;
                int secondRow = maxHeight - (offsetY * 2) - bottom;
                int thirdRow = maxHeight - (offsetY * 1) - bottom;

                // Place the boxes in three rows of four
                for (int i = 0; i < positionBoxes.size(); i++) {
                    CheckBox checkBox = positionBoxes.get(i);
                    if (tires[i] != null) {
                        // Replaces the temporary index id with the tire's position id, so that
                        // text must parse as an int or a NumberFormatException is thrown here.
                        checkBox.setId(Integer.parseInt(tires[i].getPositionId()));
                        checkBox.setText(tires[i].getPositionId());
                    }
                    checkBox.setWidth(offsetX);
                    checkBox.setHeight(offsetY);

                    // Boxes at index 12 and above get no position set here and keep their default
                    // place.
                    if (i >= 0 && i < 4) {
                        checkBox.setX(offsetX * i);
                        checkBox.setY(firstRow);
                    } else if (i >= 4 && i < 8) {
                        checkBox.setX(offsetX * (i - 4));
                        checkBox.setY(secondRow);
                    } else if (i >= 8 && i < 12) {
                        checkBox.setX(offsetX * (i - 8));
                        checkBox.setY(thirdRow);
                    }

                    checkBox.setScaleX(0.8f);
                    checkBox.setScaleY(0.8f);
                    partsLayout.addView(checkBox);
                }

                // Removed after the first pass: a second run would call addView again on boxes
                // that already have a parent, which Android rejects.
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            }
        };
    }

    public void swapSelectedTires() {
        // With exactly two boxes, each moves by the gap between them onto the other's place.
        // Example: box1 at (0,228) and box2 at (450,348) give x=-450, y=-120, so box1 moves by
        // (+450,+120) and box2 by (-450,-120).
        if (selectedBoxes.size() == 2) {
            CheckBox checkBox1 = selectedBoxes.get(0);
            CheckBox checkBox2 = selectedBoxes.get(1);

            float x = checkBox1.getX() - checkBox2.getX();
            float y = checkBox1.getY() - checkBox2.getY();
            checkBox1.animate().xBy(-x).yBy(-y);
            checkBox2.animate().xBy(x).yBy(y);
            checkBox1.animate().setListener(createAnimationListener(checkBox1));
            checkBox2.animate().setListener(createAnimationListener(checkBox2));

            // update position boxes
            int index1 = positionBoxes.indexOf(checkBox1);
            // Indexes are looked up before the list is changed; swapping both lists afterwards
            // keeps box index i and tire index i pointing at the same layout slot.
            int index2 = positionBoxes.indexOf(checkBox2);
            positionBoxes.set(index2, checkBox1);
            positionBoxes.set(index1, checkBox2);

            Logger.log(TrailerExchangeFragment.class.getSimpleName(), "tires=" + new Gson().toJson(tires));
            // Swaps the tires by index, matching the box swap, so the reported array follows the
            // new on-screen order.
            Tire tire1 = tires[index1];
            Tire tire2 = tires[index2];
            tires[index1] = tire2;
            tires[index2] = tire1;
            Logger.log(TrailerExchangeFragment.class.getSimpleName(), "tires=" + new Gson().toJson(tires));
            Logger.log(TrailerExchangeFragment.class.getSimpleName(), "position=" + index1 + "," + index2);
        }
        // Runs even without two selections, so a save always clears the selection and reports the
        // current order.
        sendTireOrder();
    }

    private Animator.AnimatorListener createAnimationListener(CheckBox checkBox) {
        return new ResetCheckAnimatorListener(checkBox);
    }

    /**
     * Only clears and unchecks; no callback is made, so the host's buttons keep their state.
     */
    private void resetSelection() {
        selectedBoxes.clear();
        for (CheckBox positionBox : positionBoxes) {
            positionBox.setChecked(false);
        }
    }

    public void sendTireOrder() {
        selectedBoxes.clear();
        // Hands over the shared tires array itself, with swaps already applied.
        callbacks.onTiresChanged(tires);
    }

    @Override
    public void onClick(View view) {
        // Example: the first click enables reset; a second box shows and enables swap; a third box
        // is unchecked at once and not added. Clicking a selected box deselects it and hides swap
        // when one box remains, returning before the enable calls.
        CheckBox checkBox = (CheckBox) view;
        if (selectedBoxes.contains(checkBox)) {
            selectedBoxes.remove(checkBox);
            if (selectedBoxes.size() == 1) {
                callbacks.hideSwapButton();
            }
            return;
        } else {
            if (selectedBoxes.size() < 2) {
                if (selectedBoxes.size() == 1) {
                    callbacks.showSwapButton();
                }
                selectedBoxes.add(checkBox);
            } else {
                checkBox.setChecked(false);
            }
        }
        if (selectedBoxes.size() != 0) {
            callbacks.enableResetButton();
            if (selectedBoxes.size() == 2) {
                callbacks.enableSwapButton();
            }
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_part_trailer, container, false);
        containerLayout = view.findViewById(R.id.rl_container_exchange_part_trailer);

        // Added before the boxes exist, but it only runs on the next layout pass, by which time
        // this method has built them.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());

        partsLayout = view.findViewById(R.id.rl_exchange_part_trailer);
        trailerImage = view.findViewById(R.id.img_exchange_part_trailer);

        if (getArguments() != null) {
            String extraProfile = getArguments().getString(ExtraKeys.EXTRA_PROFILE);
            Gson gson = new Gson();
            vehicle = gson.fromJson(extraProfile, ProfileVehicle.class);
        }
        // Without a profile the view is returned bare: no boxes, no tires and no receiver.
        if (vehicle == null) return view;

        tires = vehicle.getVehicle().getTires();

        positionBoxes = new ArrayList<>();
        // Reads tires[i] for every slot up to PART_TRAILER, so the vehicle's tire array must be at
        // least that long.
        for (int i = 0; i < Vehicle.PART_TRAILER; i++) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox_create, null);
            // A temporary index id; the layout listener later replaces it with the tire's position
            // id.
            checkBox.setId(i);
            checkBox.setOnClickListener(this);
            if (tires[i] == null) {
                checkBox.setVisibility(View.INVISIBLE);
            }
            positionBoxes.add(checkBox);
        }

        selectedBoxes = new ArrayList<>();

        actionFilter = new IntentFilter(ActionNames.ACTION_RESET_EXCHANGE);
        actionFilter.addAction(ActionNames.ACTION_SAVE_EXCHANGE);
        actionReceiver = createActionReceiver();
        // Registered only when a profile was unpacked; onDestroyView checks the receiver field for
        // that reason.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, actionFilter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (actionReceiver == null) return;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
    }
}
