/*
 * Shows a trailer-part image scaled to its container's width, overlays Vehicle.PART_TRAILER
 * numbered checkboxes on it, and reports which boxes are checked. onCreateView creates the boxes
 * and attaches a global layout listener that, after measurement, sizes the image and lays the
 * boxes out in three rows of four inside createContainer. It also registers a local broadcast
 * receiver that clears all boxes on ACTION_RESET_CREATE. onClick and resetSelection share
 * selectedNumbers, and each click passes that list to the SelectionListener. The receiver is
 * unregistered in onDestroyView.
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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link PartTrailerFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PartTrailerFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only through newInstance; onClick skips the callback when it is null.
     */
    public SelectionListener listener;
    /**
     * Outer layout whose measured width sets the image height; the one-shot layout listener hangs
     * on its view tree.
     */
    RelativeLayout container;
    /**
     * Layout the positioned checkboxes are added to.
     */
    RelativeLayout createContainer;
    ImageView image;
    /**
     * Position plus one is the number a box shows and reports; each box's id equals its position.
     */
    List<CheckBox> checkBoxes;
    /**
     * Numbers of the checked boxes in the order they were checked.
     */
    List<Integer> selectedNumbers;
    IntentFilter filter;
    BroadcastReceiver receiver;

    public PartTrailerFragment() {
        // Required empty public constructor
    }

    /**
     * Resets the selection only for ACTION_RESET_CREATE and ignores other actions.
     */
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

    /**
     * Needs measured sizes, so it runs on a layout pass; before layout getWidth and getHeight
     * return zero.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
        return new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                // Gets called after the layout is done

                int widthContainer = container.getWidth();
                int heightContainer = container.getHeight();
                Logger.log(PartTrailerFragment.class.getSimpleName(), "width, height=" + container.getWidth() + "," + container.getHeight());
                float ratio = getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT ? 0.9f : 0.35f;

                // Worked example in portrait with a 1000 px wide container: height is 0.9 × 1000 =
                // 900.
                int heightDesire = (int) (ratio * (float) widthContainer);

                ViewGroup.LayoutParams params = image.getLayoutParams();
                int widthImage = image.getWidth();
                int heightImage = image.getHeight();
                Logger.log(PartTrailerFragment.class.getSimpleName(), "widthImage, heightImage=" + widthImage + "," + heightImage);
                // An image measured at 300 by 150 then gets width 300 × (900 / 150 × 1.5) = 2700.
                int widthDesire = (int) ((float) widthImage * ((float) heightDesire / (float) heightImage * 1.5f));
                Logger.log(PartTrailerFragment.class.getSimpleName(), "widthDesire, heightDesire=" + widthDesire + "," + heightDesire);
                params.width = widthDesire;
                params.height = heightDesire;
                image.setLayoutParams(params);

                // Cells of a four by four grid over the image; in the example they are 675 wide
                // and 225 high.
                int offsetX = (int) ((float) widthDesire / 4f);
                int offsetY = (int) ((float) heightDesire / 4f);
                Logger.log(PartTrailerFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);

                // Three rows end 5% of the height above the bottom, 45 in the example, giving rows
                // at 900 − 675 − 45 = 180, 900 − 450 − 45 = 405 and 900 − 225 − 45 = 630.
                int bottomMargin = (int) (0.05f * ((float) heightDesire));
                int y11 = heightDesire - (offsetY * 3) - bottomMargin;
                int y12 = heightDesire - (offsetY * 2) - bottomMargin;
                int y13 = heightDesire - (offsetY) - bottomMargin;

                // Runs once because the listener removes itself after this loop; a second pass
                // would call addView again for boxes that already have a parent.
                for (int i = 0; i < checkBoxes.size(); i++) {
                    CheckBox checkBox = checkBoxes.get(i);
                    checkBox.setText("?");
                    checkBox.setWidth(offsetX);
                    checkBox.setHeight(offsetY);
                    // Boxes 0 to 3 fill the top row, 4 to 7 the middle and 8 to 11 the lower, each
                    // at column index times offsetX; boxes from index 12 up get no position.
                    if (i >= 0 && i < 4) {
                        checkBox.setX(i * offsetX);
                        checkBox.setY(y11);
                    } else if (i >= 4 && i < 8) {
                        checkBox.setX((i - 4) * offsetX);
                        checkBox.setY(y12);
                    } else if (i >= 8 && i < 12) {
                        checkBox.setX((i - 8) * offsetX);
                        checkBox.setY(y13);
                    }
                    // The 80% scale works around each box's centre, leaving a gap inside its cell.
                    checkBox.setScaleX(0.8f);
                    checkBox.setScaleY(0.8f);
                    createContainer.addView(checkBox);
                }

                // Remove listener
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param _listener Listen selection.
     * @return A new instance of fragment PartTrailerFragment.
     */
    public static PartTrailerFragment newInstance(SelectionListener _listener) {
        // The listener lives only in the field, not in the fragment arguments.
        PartTrailerFragment fragment = new PartTrailerFragment();
        fragment.listener = _listener;
        return fragment;
    }

    /**
     * Runs on the UI thread because it changes views; every box is unchecked and relabelled and
     * the list emptied, without calling the listener.
     */
    private void resetSelection() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (CheckBox checkBox : checkBoxes) {
                    checkBox.setChecked(false);
                    checkBox.setText("?");
                }
                selectedNumbers.clear();
            }
        });
    }

    /**
     * CheckBox toggles before the click listener runs, so isChecked is the state after this click.
     */
    @Override
    public void onClick(View view) {
        CheckBox checkBox = (CheckBox) view;
        if (checkBox.isChecked()) {
            for (CheckBox cb : checkBoxes) {
                if (checkBox.getId() == cb.getId()) {
                    // Because ids equal positions, clicking box 7 shows and adds the number 8.
                    int number = checkBoxes.indexOf(cb) + 1;
                    checkBox.setText(String.valueOf(number));
                    selectedNumbers.add(number);
                }
            }
        } else {
            for (CheckBox cb : checkBoxes) {
                if (checkBox.getId() == cb.getId()) {
                    int number = checkBoxes.indexOf(cb) + 1;
                    // Find the position first: remove with an int argument removes by position, so
                    // removing 8 from [8, 3] must pass 0, not 8.
                    int index = selectedNumbers.indexOf(number);
                    checkBox.setText("?");
                    selectedNumbers.remove(index);
                }
            }
        }
        // The listener receives the fragment's own list, so later clicks and resets change it.
        if (listener != null) {
            listener.onSelectionChanged(Vehicle.PART_TRAILER, selectedNumbers);
        }
        Logger.log(PartTrailerFragment.class.getSimpleName(), "result = " + new Gson().toJson(selectedNumbers));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_part_trailer, container, false);

        this.container = view.findViewById(R.id.rl_container_part_trailer);
        ViewTreeObserver vto = this.container.getViewTreeObserver();
        // The listener fires only after the returned view is laid out.
        vto.addOnGlobalLayoutListener(createLayoutListener());

        createContainer = view.findViewById(R.id.rl_container_part_trailer_create);
        image = view.findViewById(R.id.img_create_detail_part_trailer);

        checkBoxes = new ArrayList<>();
        // The boxes must exist before the first layout pass, when the listener places them; each
        // id is its loop index.
        for (int i = 0; i < Vehicle.PART_TRAILER; i++) {
            CheckBox checkBox = (CheckBox) inflater.inflate(R.layout.checkbox_create, null);
            checkBox.setId(i);
            checkBox.setOnClickListener(this);
            checkBoxes.add(checkBox);
        }

        selectedNumbers = new ArrayList<>();

        filter = new IntentFilter(ActionNames.ACTION_RESET_CREATE);
        receiver = createReceiver();
        // Registered on every view creation and paired with the unregister in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (receiver == null)
            return;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
    }

}
