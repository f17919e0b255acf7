/*
 * Shows the tractor-head tire blueprint with one check box per head tire slot, lets the user pick
 * two, and swaps those tires when the save broadcast arrives. The profile arrives as Gson JSON in
 * the arguments. onCreateView creates the boxes and registers a receiver for the reset and save
 * actions. A one-time global layout listener then sizes the image and places the boxes. The
 * selection list, capped at two, drives the host's buttons through ExchangeCallback. A swap moves
 * the boxes, swaps them in checkBoxes and tires so indices stay matched, and reports the array.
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

/**
 * The fragment contains the blueprint and sensor environment of the head tires.
 *
 */
public class ExchangeHeadFragment extends Fragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_exchange_part_head, container, false);

        this.container = rootView.findViewById(R.id.rl_container_exchange_part_head);
        // Sizes read in this listener are only valid after a layout pass, so placement waits for
        // it.
        this.container.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());

        partsLayout = rootView.findViewById(R.id.rl_exchange_part_head);
        image = rootView.findViewById(R.id.img_exchange_part_head);

        Bundle bundle = getArguments();
        if (bundle != null) {
            Gson gson = new Gson();
            String profile = bundle.getString(ExtraKeys.EXTRA_PROFILE);
            // A deserialized copy; swaps change only this array until the host stores it in
            // onTiresChanged.
            vehicle = gson.fromJson(profile, ProfileVehicle.class);
        }

        // Without a profile in the arguments, no boxes or receiver are created.
        if (vehicle != null) {
            tires = vehicle.getVehicle().getTires();

            checkBoxes = new ArrayList<>();
            // Creates Vehicle.PART_HEAD boxes, so tires needs at least that many entries; box i
            // stands for tires[i].
            for (int i = 0; i < Vehicle.PART_HEAD; i++) {
                CheckBox checkbox = (CheckBox) inflater.inflate(R.layout.checkbox_create, null);
                // Temporary id, replaced by the tire's position id during layout for filled slots.
                checkbox.setId(i);
                checkbox.setOnClickListener(this);
                if (tires[i] == null) {
                    // Empty slots still get a hidden box so list indices stay aligned with tires.
                    checkbox.setVisibility(View.INVISIBLE);
                }
                checkBoxes.add(checkbox);
            }

            // For swap tire position processing
            selectedBoxes = new ArrayList<>();

            // For checkbox reset selection
            filter = new IntentFilter(ActionNames.ACTION_RESET_EXCHANGE);
            filter.addAction(ActionNames.ACTION_SAVE_EXCHANGE);

            receiver = createReceiver();
            // Registered only when a profile loaded, hence the null check in onDestroyView.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver == null) {
            return;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int w = container.getWidth();
                Logger.log(ExchangeHeadFragment.class.getSimpleName(), "width, height=" + container.getWidth() + "," + container.getHeight());
                float firstLayoutScale; // relative to width
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    firstLayoutScale = 0.5F;
                } else {
                    firstLayoutScale = 0.3F;
                }
                // The head image is shorter than the full-vehicle one: half the width in portrait,
                // 0.3 in landscape.
                int hSize = (int) (w * firstLayoutScale);

                ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
                int widthImage = image.getWidth();
                int heightImage = image.getHeight();
                Logger.log(ExchangeHeadFragment.class.getSimpleName(), "widthImage, heightImage=" + widthImage + "," + heightImage);
                // Example: w 1000 in portrait gives hSize 500. An image measured at 300 by 250
                // gives scale 2 and widthDesire 300 × 2 × 1.2 = 720.
                float scale = hSize / (float) heightImage;
                int widthDesire = (int) (widthImage * (scale * 1.2F));
                Logger.log(ExchangeHeadFragment.class.getSimpleName(), "widthDesire, heightDesire=" + widthDesire + "," + hSize);
                layoutParams.width = widthDesire;
                layoutParams.height = hSize;
                image.setLayoutParams(layoutParams);

                int offsetX = (int) (widthDesire / 4F);
                // Four columns and boxes a quarter of the height tall; the example gives offsetX
                // 180, offsetY 125 and margin 25.
                int offsetY = (int) (hSize / 4F);
                Logger.log(ExchangeHeadFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);
                int margin = (int) (hSize * 0.05F);
                // Axis Y
                float firstAxisY = hSize * 0.1F;
                int secondAxisY = hSize - offsetY * 2 - margin;
                int thirdAxisY = hSize - offsetY * 1 - margin;
                // Set checkbox position
                for (int i = 0; i < checkBoxes.size(); i++) {
                    CheckBox checkBox = checkBoxes.get(i);
                    if (tires[i] != null) {
                        // The position id becomes both id and label and must parse as an integer,
                        // or this throws NumberFormatException.
                        checkBox.setId(Integer.parseInt(tires[i].getPositionId()));
                        checkBox.setText(tires[i].getPositionId());
                    }
                    checkBox.setWidth(offsetX);
                    checkBox.setHeight(offsetY);
                    if (i == 0 || i == 1) { // First axis
                        // Only index 1 gets an X (3·offsetX, 540 in the example); index 0 keeps
                        // its default X.
                        checkBox.setY(firstAxisY);
                        if (i == 1) {
                            checkBox.setX(3 * offsetX);
                        }
                    } else if (i >= 2 && i < 6) { // Second axis
                        // Rows two and three hold four boxes each in columns 0 to 3; an index of
                        // 10 or more keeps its default position.
                        checkBox.setX((i - 2) * offsetX);
                        checkBox.setY(secondAxisY);
                    } else if (i >= 6 && i < 10) { // Third axis
                        checkBox.setX((i - 6) * offsetX);
                        checkBox.setY(thirdAxisY);
                    }
                    // Scale icon
                    checkBox.setScaleX(0.8F);
                    checkBox.setScaleY(0.8F);
                    // Boxes join the layout only here, after the first layout pass.
                    partsLayout.addView(checkBox);
                }

                // Removed after one run so boxes are added once; later layout changes do not move
                // them.
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // One receiver handles both actions sent by ActivityExchange's bottom bar.
                if (ActionNames.ACTION_RESET_EXCHANGE.equals(action)) {
                    resetSelection();
                } else if (ActionNames.ACTION_SAVE_EXCHANGE.equals(action)) {
                    swapSelected();
                }
            }
        };
    }

    private Animator.AnimatorListener createResetListener(CheckBox box) {
        return new ResetCheckAnimatorListener(box);
    }

    public static ExchangeHeadFragment newInstance(ProfileVehicle profile, ExchangeCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString(ExtraKeys.EXTRA_PROFILE, new Gson().toJson(profile));
        ExchangeHeadFragment fragment = new ExchangeHeadFragment();
        // The callback lives in a field; only the profile goes into the arguments bundle.
        fragment.callback = callback;
        fragment.setArguments(bundle);
        return fragment;
    }

    private void resetSelection() {
        // Unchecks all boxes and empties the selection; ActivityExchange dims its own buttons when
        // sending the reset.
        selectedBoxes.clear();
        for (CheckBox checkBox : checkBoxes) {
            checkBox.setChecked(false);
        }
    }

    public void notifyTiresChanged() {
        // Clearing first means the host is notified with an empty selection, even when no swap
        // happened.
        selectedBoxes.clear();
        callback.onTiresChanged(tires);
    }

    public void swapSelected() {
        // With fewer than two selected nothing moves, yet the host is still notified below.
        if (selectedBoxes.size() == 2) {
            // Swap position
            CheckBox first = selectedBoxes.get(0);
            CheckBox second = selectedBoxes.get(1);
            // Each box moves by the difference so they trade places; boxes at (180,225) and
            // (540,350) give deltas of −360 and −125, so first moves +360, +125.
            float deltaX = first.getX() - second.getX();
            float deltaY = first.getY() - second.getY();
            first.animate().xBy(-deltaX).yBy(-deltaY);
            second.animate().xBy(deltaX).yBy(deltaY);

            // Each box is unchecked when its move ends.
            first.animate().setListener(createResetListener(first));
            second.animate().setListener(createResetListener(second));

            // Swap view list
            int positionFirst = checkBoxes.indexOf(first);
            int positionSecond = checkBoxes.indexOf(second);
            checkBoxes.set(positionSecond, first);
            checkBoxes.set(positionFirst, second);

            // Swap tire list
            Logger.log(ExchangeHeadFragment.class.getSimpleName(), "tires=" + new Gson().toJson(tires));
            // The tires trade slots along with their boxes; box ids and labels are unchanged.
            Tire tire = tires[positionFirst];
            tires[positionFirst] = tires[positionSecond];
            tires[positionSecond] = tire;
            Logger.log(ExchangeHeadFragment.class.getSimpleName(), "tires=" + new Gson().toJson(tires));
            Logger.log(ExchangeHeadFragment.class.getSimpleName(), "position=" + positionFirst + "," + positionSecond);
        }

        notifyTiresChanged();
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        // A second click on a selected box deselects it; the CheckBox has already unchecked
        // itself.
        if (selectedBoxes.contains(checkBox)) {
            // Reset checkbox
            selectedBoxes.remove(checkBox);
            // A size of 1 after removal means two had been selected, so the swap button is hidden
            // again.
            if (selectedBoxes.size() == 1) {
                callback.hideSwapButton();
            }
            return;
        } else {
            // Set checkbox
            if (selectedBoxes.size() < 2) {
                if (selectedBoxes.size() == 1) {
                    // Shown as the second box is about to be added.
                    callback.showSwapButton();
                }
                selectedBoxes.add(checkBox);
            } else {
                checkBox.setChecked(false);
            }
        }
        // Any selection enables Reset; exactly two enables Swap.
        if (selectedBoxes.size() != 0) {
            callback.enableResetButton();
            if (selectedBoxes.size() == 2) {
                callback.enableSwapButton();
            }
        }
    }

    ImageView image;
    RelativeLayout partsLayout;
    RelativeLayout container;

    ProfileVehicle vehicle;
    /**
     * Shared with the host through onTiresChanged; indices match checkBoxes.
     */
    Tire tires[];

    List<CheckBox> checkBoxes;
    /**
     * At most two boxes, in click order.
     */
    List<CheckBox> selectedBoxes;

    IntentFilter filter;
    BroadcastReceiver receiver;

    ExchangeCallback callback;
}
