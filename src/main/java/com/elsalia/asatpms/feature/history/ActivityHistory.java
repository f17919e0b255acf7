/*
 * Shows stored sensor history for the first saved vehicle and lets the user pick one tire position
 * whose records are listed or cleared. onCreate loads the vehicle and its history from
 * AppPreferences and builds one check box per tire slot. It shows only the boxes whose sensor has
 * records and wires a HistoryAdapter into the RecyclerView. A one-shot global layout listener then
 * sizes the car image and overlay container and places the check boxes in a grid chosen by tire
 * count. The boxes act as a single-choice group that updates selectedPosition and the adapter, and
 * the reset button deletes that position's record. Records arriving as local ACTION_SEND_RECORD
 * broadcasts are passed to the adapter.
 */
package com.elsalia.asatpms.feature.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.elsalia.asatpms.BaseActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import common.android.util.Logger;

import java.util.ArrayList;
import java.util.List;

public class ActivityHistory extends BaseActivity implements View.OnClickListener
{
    private ImageButton backButton;
    private RecyclerView historyList;
    private HistoryAdapter historyAdapter;
    private Button resetButton;
    private RelativeLayout containerLayout;
    private RelativeLayout historyContainer;
    private ImageView carImage;
    private TextView vehicleName;
    /**
     * Holds one entry per tire slot, in the order of the vehicle's tire array and including hidden
     * boxes, so a list index matches a tire index and a grid cell.
     */
    private List<CheckBox> checkBoxes;
    private AppPreferences vehicleStore;
    private BroadcastReceiver receiver;
    private IntentFilter intentFilter;
    /**
     * Position id text of the checked box; the reset button reads it to find the tire whose record
     * is removed.
     */
    private String selectedPosition;
    /**
     * Number of tire slots of the shown vehicle. It stays -1 when onCreate returns before reading
     * the vehicle, and it selects the image proportion, grid and container width in the layout
     * listener.
     */
    private int tireCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        setupToolbar();

        backButton = findViewById(R.id.btn_back_history);
        resetButton = (Button)findViewById(R.id.btn_reset_history);

        backButton.setOnClickListener(this);
        resetButton.setOnClickListener(this);

        containerLayout = (RelativeLayout)findViewById(R.id.rl_container_history);
        historyContainer = (RelativeLayout)findViewById(R.id.container_history);
        carImage = (ImageView)findViewById(R.id.img_history);

        // The listener runs after a layout pass, when the container has real dimensions; onCreate
        // has finished by then, so tireCount and checkBoxes are already set.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                createLayoutListener());

        vehicleName = (TextView)findViewById(R.id.tv_vehicle_history);

        ImageButton ib_history = (ImageButton)findViewById(R.id.btn_history);
        ib_history.setVisibility(View.VISIBLE);
        ib_history.setImageResource(R.drawable.ic_tb_btn_time_s);

        historyList = findViewById(R.id.rv_history);

        vehicleStore = new AppPreferences(this);
        List<ProfileVehicle> vehicles = vehicleStore.getVehicles();
        // Without saved vehicles the screen keeps its bare layout, and nothing below runs,
        // including the adapter and receiver setup.
        if (vehicles == null)
            return;
        else if (vehicles.size() == 0)
            return;

        // Only the first saved vehicle is shown. A missing history is treated as an empty list, so
        // the loops below need no null checks.
        List<History> histories = vehicleStore.getHistory(vehicles.get(0).getUuid());
        if (histories == null)
        {
            histories = new ArrayList<>();
        }
        Logger.log(ActivityHistory.class.getSimpleName(), "histories=" + new Gson().toJson(histories));

        ProfileVehicle profileVehicle = vehicles.get(0);
        Vehicle vehicle = profileVehicle.getVehicle();
        vehicleName.setText(profileVehicle.getName());

        tireCount = vehicle.getTires().length;

        // Scans tires until any tire with a sensor id matches a history entry; the check at the
        // top of the outer loop ends the scan after the inner break.
        boolean hasRecord = false;
        for (Tire tire : vehicle.getTires())
        {
            if (hasRecord)
                break;
            if (tire == null)
                continue;
            if (TextUtils.isEmpty(tire.getSensorId()))
                continue;
            for (History history : histories)
                if (tire.getSensorId().equals(history.getSensorID()))
                {
                    hasRecord = true;
                    break;
                }
        }

        if (!hasRecord)
        {
            // INVISIBLE hides the list but keeps its space in the layout when no tire has records.
            historyList.setVisibility(View.INVISIBLE);
        }

        checkBoxes = new ArrayList<>();

        // The three branches below differ only in image and slot count. A count matching none of
        // the three constants leaves checkBoxes empty.
        if (tireCount == -1)
            return;
        else if (tireCount == Vehicle.PART_HEAD)
        {
            carImage.setImageResource(R.drawable.home_icon_car1);
            for (int i = 0; i < Vehicle.PART_HEAD; i++)
            {
                // Inflated with no parent; createLayoutListener later adds each box to
                // historyContainer.
                CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_history, null);
                Tire tire = vehicle.getTires()[i];
                if (tire == null)
                {
                    // Empty slots still get a hidden box, so later indexes stay aligned with tire
                    // positions.
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBoxes.add(checkBox);
                    continue;
                }

                if (!TextUtils.isEmpty(tire.getSensorId()))
                {
                    boolean isRecordTire = false;
                    for (History history : histories)
                    {
                        // A box is shown and labelled with the tire's position id only when some
                        // history entry has this tire's sensor id; otherwise it stays in the list,
                        // invisible.
                        if (history.getSensorID().equals(tire.getSensorId()))
                            isRecordTire = true;
                    }
                    if (isRecordTire)
                        checkBox.setText(tire.getPositionId());
                    else
                        checkBox.setVisibility(View.INVISIBLE);
                }
                else
                    checkBox.setVisibility(View.INVISIBLE);

                checkBoxes.add(checkBox);
            }
        }
        else if (tireCount == Vehicle.PART_TRAILER)
        {
            // Same per-slot rules as the branch above, run over the PART_TRAILER slot count.
            carImage.setImageResource(R.drawable.home_icon_car3);
            for (int i = 0; i < Vehicle.PART_TRAILER; i++)
            {
                CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_history, null);
                Tire tire = vehicle.getTires()[i];
                if (tire == null)
                {
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBoxes.add(checkBox);
                    continue;
                }

                if (!TextUtils.isEmpty(tire.getSensorId()))
                {
                    boolean isRecordTire = false;
                    for (History history : histories)
                    {
                        if (history.getSensorID().equals(tire.getSensorId()))
                            isRecordTire = true;
                    }
                    if (isRecordTire)
                        checkBox.setText(tire.getPositionId());
                    else
                        checkBox.setVisibility(View.INVISIBLE);
                }
                else
                    checkBox.setVisibility(View.INVISIBLE);

                checkBoxes.add(checkBox);
            }
        }
        else if (tireCount == Vehicle.PART_ALL)
        {
            // Same per-slot rules again, run over the PART_ALL slot count.
            carImage.setImageResource(R.drawable.home_icon_car2);
            for (int i = 0; i < Vehicle.PART_ALL; i++)
            {
                CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_history, null);
                Tire tire = vehicle.getTires()[i];
                if (tire == null)
                {
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBoxes.add(checkBox);
                    continue;
                }

                if (!TextUtils.isEmpty(tire.getSensorId()))
                {
                    boolean isRecordTire = false;
                    for (History history : histories)
                    {
                        if (history.getSensorID().equals(tire.getSensorId()))
                            isRecordTire = true;
                    }
                    if (isRecordTire)
                        checkBox.setText(tire.getPositionId());
                    else
                        checkBox.setVisibility(View.INVISIBLE);
                }
                else
                    checkBox.setVisibility(View.INVISIBLE);

                checkBoxes.add(checkBox);
            }
        }

        for (final CheckBox checkBox : checkBoxes)
        {
            checkBox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A tap or performClick toggles the box before this runs, so a box that is now
                    // unchecked returns without changing the selection.
                    if (!checkBox.isChecked())
                        return;

                    // Unchecking every box and then checking this one leaves exactly one checked.
                    // Making it non-clickable stops a second tap from unchecking it.
                    for (CheckBox cb : checkBoxes)
                    {
                        cb.setClickable(true);
                        cb.setChecked(false);
                    }
                    checkBox.setChecked(true);
                    checkBox.setClickable(false);
                    String position = checkBox.getText().toString();
                    // The chosen position goes to the adapter, and the same text is kept for the
                    // reset button.
                    historyAdapter.selectPosition(position);
                    selectedPosition = position;
                }
            });
        }

        int temperatureUnit = profileVehicle.getMonitorData().getTemperatureUnit();
        historyAdapter = new HistoryAdapter(this, profileVehicle.getUuid(), vehicle, temperatureUnit);

        historyList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        historyList.setLayoutManager(layoutManager);
        historyList.setNestedScrollingEnabled(false);

        historyList.setAdapter(historyAdapter);

        intentFilter = new IntentFilter();
        intentFilter.addAction(ActionNames.ACTION_SEND_RECORD);

        receiver = createReceiver();
        // Registered through LocalBroadcastManager, so only broadcasts sent in-process through it
        // arrive; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);

        // This runs after the adapter exists because the click listener calls historyAdapter.
        // Clicking the first visible box selects a position when the screen opens; if slots 0 and
        // 1 are hidden and slot 2 has records, box 2 becomes checked.
        if (histories.size() > 0)
        {
            for (int i = 0; i < checkBoxes.size(); i++)
            {
                CheckBox cb = checkBoxes.get(i);
                if (cb.getVisibility() == View.VISIBLE)
                {
                    cb.performClick();
                    selectedPosition = cb.getText().toString();
                    break;
                }
            }
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener()
    {
        return new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Both sizes are read from the outer layout and shrunk to 80%; for example,
                // 1000x600 becomes 800x480.
                final int historyContainerWidth = containerLayout.getWidth();
                final int historyContainerHeight = containerLayout.getHeight();

                int historyContainerWidthAfter = (int)(historyContainerWidth * 0.8);
                int historyContainerHeightAfter = (int)(historyContainerHeight * 0.8);

                // The image's share of the width is 0.9, 0.8 or 0.5 by tire count, and 1.0 for any
                // other count.
                float carImageWidthProportion = 1.0f;
                switch(tireCount)
                {
                    case Vehicle.PART_HEAD:
                        carImageWidthProportion = 0.9f;
                        break;
                    case Vehicle.PART_TRAILER:
                        carImageWidthProportion = 0.8f;
                        break;
                    case Vehicle.PART_ALL:
                        carImageWidthProportion = 0.5f;
                        break;
                }
                final int carImageWidth = (int)(historyContainerWidthAfter * carImageWidthProportion);
                final int carImageHeight = (int)(historyContainerHeightAfter * 1.0f);

                ViewGroup.LayoutParams carImageLayoutParams = carImage.getLayoutParams();
                // Keep the image's aspect ratio within the available area
                int expectedHistoryContainerWidth = (int) (carImageHeight / (float) carImage.getHeight() * (float) carImage.getWidth());
                // If that width would overflow, the image is fitted to carImageWidth and its
                // height is scaled by the same ratio; otherwise it takes the full height. With
                // 800x480 and the 200x300 image, 320 fits, so the image becomes 320x480.
                if (expectedHistoryContainerWidth > historyContainerWidthAfter)
                {
                    carImageLayoutParams.width = carImageWidth;
                    carImageLayoutParams.height = (int) (carImage.getHeight() * ((float) carImageWidth / (float) carImage.getWidth()));
                }
                else
                {
                    carImageLayoutParams.width = expectedHistoryContainerWidth;
                    carImageLayoutParams.height = carImageHeight;
                }
                carImage.setLayoutParams(carImageLayoutParams);

                // The overlay container matches the image, widened by 20% for PART_ALL; 320
                // becomes 384, because the compound assignment truncates back to int.
                int expectedContainerWidth = carImageLayoutParams.width;
                if (tireCount == Vehicle.PART_ALL)
                    expectedContainerWidth *= 1.2f;

                ViewGroup.LayoutParams containerLayoutParams = historyContainer.getLayoutParams();
                containerLayoutParams.width = expectedContainerWidth;
                containerLayoutParams.height = carImageLayoutParams.height;
                historyContainer.setLayoutParams(containerLayoutParams);

                // Grid placement uses the container's new size rather than its measured size,
                // since setLayoutParams only takes effect on the next layout pass.
                switch (tireCount)
                {
                    case Vehicle.PART_HEAD:
                        layoutCheckBoxes10(containerLayoutParams.width, containerLayoutParams.height);
                        break;
                    case Vehicle.PART_TRAILER:
                        layoutCheckBoxes12(containerLayoutParams.width, containerLayoutParams.height);
                        break;
                    case Vehicle.PART_ALL:
                        layoutCheckBoxes22(containerLayoutParams.width, containerLayoutParams.height);
                        break;
                }

                // Removing the listener makes all of this run once. Otherwise each later layout,
                // including those triggered here by setLayoutParams and addView, would call it
                // again.
                containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        };
    }

    private BroadcastReceiver createReceiver()
    {
        return new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Only ACTION_SEND_RECORD is registered, but the action is checked again before
                // the extras are read.
                if (intent.getAction().equals(ActionNames.ACTION_SEND_RECORD))
                {
                    final String sensorId = intent.getStringExtra(ExtraKeys.EXTRA_ID_SENSOR);
                    final History history = intent.getParcelableExtra(ExtraKeys.EXTRA_RECORD);
                    // runOnUiThread runs the adapter update on the main thread, where RecyclerView
                    // adapter changes belong.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            historyAdapter.onHistoryUpdated(sensorId, history);
                        }
                    });
                }
            }
        };
    }

    /**
     * Builds a grid of one top row with two boxes, then rows of four: two near the top and three
     * stacked at the bottom. Each box is a quarter of the width and an eighth of the height. For a
     * 384x480 container this gives width 96 and height 60, with yBlank 9, y2 78, y3 138, blank 4,
     * y4 296, y5 356 and y6 416.
     */
    private void layoutCheckBoxes22(int containerWidth, int containerHeight)
    {
        int checkBoxWidth = (int) (containerWidth * 0.25);
        int checkBoxHeight = (int) (containerHeight / 8.0f);
        int yBlank = (int) (containerHeight * 0.02f);
        int y2 = yBlank + checkBoxHeight + yBlank;
        int y3 = y2 + checkBoxHeight;
        int blank = (int) (containerHeight * 0.01f);
        int y4 = containerHeight - (checkBoxHeight * 3) - blank;
        int y5 = containerHeight - (checkBoxHeight * 2) - blank;
        int y6 = containerHeight - (checkBoxHeight * 1) - blank;

        for (int i = 0; i < checkBoxes.size(); i++)
        {
            CheckBox checkBox = checkBoxes.get(i);
            // A view can have only one parent, and addView throws while the box is still attached,
            // so each box is detached before being re-added.
            if (checkBox.getParent() != null)
                ((ViewGroup)checkBox.getParent()).removeView(checkBox);

            checkBox.setWidth(checkBoxWidth);
            checkBox.setHeight(checkBoxHeight);

            if (i >= 0 && i < 2)
            {
                // x is 0 or three box widths, which puts the two boxes at the left and right
                // edges; with width 96 they sit at 0 and 288.
                int x = checkBoxWidth * i * 3;
                checkBox.setX(x);
                checkBox.setY(yBlank);
            }
            else if (i >= 2 && i < 6)
            {
                int x = checkBoxWidth * (i - 2);
                checkBox.setX(x);
                checkBox.setY(y2);
            }
            else if (i >= 6 && i < 10)
            {
                int x = checkBoxWidth * (i - 6);
                checkBox.setX(x);
                checkBox.setY(y3);
            }
            else if (i >= 10 && i < 14)
            {
                int x = checkBoxWidth * (i - 10);
                checkBox.setX(x);
                checkBox.setY(y4);
            }
            else if (i >= 14 && i < 18)
            {
                int x = checkBoxWidth * (i - 14);
                checkBox.setX(x);
                checkBox.setY(y5);
            }
            else if (i >= 18 && i < 22)
            {
                int x = checkBoxWidth * (i - 18);
                checkBox.setX(x);
                checkBox.setY(y6);
            }

            // Scaling to 80% around each box's centre leaves gaps between neighbours without
            // changing the grid arithmetic.
            float scaleX = 0.8f;
            float scaleY = 0.8f;
            checkBox.setScaleX(scaleX);
            checkBox.setScaleY(scaleY);

            // Boxes are added in list order, one per tire slot, whether visible or not.
            historyContainer.addView(checkBox);
        }
    }

    /**
     * Builds a grid of two boxes at 10% of the height, then two rows of four at the bottom; each
     * box is a quarter of the width and a quarter of the height. For a 360x480 container this
     * gives width 90, height 120, yBlank 12, y1 228 and y2 348.
     */
    private void layoutCheckBoxes10(int containerWidth, int containerHeight)
    {
        int checkBoxWidth = (int) (containerWidth * 0.25);
        int checkBoxHeight = (int) (containerHeight / 4.0f);
        int yBlank = (int) (containerHeight * 0.025f);
        int y1 = containerHeight - (checkBoxHeight * 2) - yBlank;
        int y2 = containerHeight - (checkBoxHeight * 1) - yBlank;

        for (int i = 0; i < checkBoxes.size(); i++)
        {
            CheckBox checkBox = checkBoxes.get(i);
            if (checkBox.getParent() != null)
                ((ViewGroup)checkBox.getParent()).removeView(checkBox);

            checkBox.setWidth(checkBoxWidth);
            checkBox.setHeight(checkBoxHeight);

            // Box 0 gets no setX call here, so it keeps its current x; box 1 goes three widths to
            // the right.
            if (i == 0 || i == 1)
            {
                float y = containerHeight * 0.1f;
                checkBox.setY(y);
                if (i == 1)
                {
                    int x = checkBoxWidth * 3;
                    checkBox.setX(x);
                }
            }
            else if (i >= 2 && i < 6)
            {
                int x = checkBoxWidth * (i - 2);
                checkBox.setX(x);
                checkBox.setY(y1);
            }
            else if(i >= 6 && i < 10)
            {
                int x = checkBoxWidth * (i - 6);
                checkBox.setX(x);
                checkBox.setY(y2);
            }

            checkBox.setScaleX(0.8f);
            checkBox.setScaleY(0.8f);

            historyContainer.addView(checkBox);
        }
    }

    /**
     * Builds three rows of four at the bottom; each box is a quarter of the width and a fifth of
     * the height. For a 400x480 container this gives width 100, height 96, yBlank 9, y1 183, y2
     * 279 and y3 375.
     */
    private void layoutCheckBoxes12(int containerWidth, int containerHeight)
    {
        int checkBoxWidth = (int) (containerWidth * 0.25);
        int checkBoxHeight = (int) (containerHeight / 5.0f);
        int yBlank = (int) (containerHeight * 0.02f);
        int y1 = containerHeight - (checkBoxHeight * 3) - yBlank;
        int y2 = containerHeight - (checkBoxHeight * 2) - yBlank;
        int y3 = containerHeight - (checkBoxHeight * 1) - yBlank;

        for (int i = 0; i < checkBoxes.size(); i++)
        {
            CheckBox checkBox = checkBoxes.get(i);
            if (checkBox.getParent() != null)
                ((ViewGroup)checkBox.getParent()).removeView(checkBox);

            checkBox.setWidth(checkBoxWidth);
            checkBox.setHeight(checkBoxHeight);

            if (i >= 0 && i < 4)
            {
                int x = checkBoxWidth * i;

                checkBox.setX(x);
                checkBox.setY(y1);
            }
            else if (i >= 4 && i < 8)
            {
                int x = checkBoxWidth * (i - 4);

                checkBox.setX(x);
                checkBox.setY(y2);
            }
            else if(i >= 8 && i < 12)
            {
                int x = checkBoxWidth * (i - 8);

                checkBox.setX(x);
                checkBox.setY(y3);
            }

            checkBox.setScaleX(0.8f);
            checkBox.setScaleY(0.8f);

            historyContainer.addView(checkBox);
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back_history:
                finish();
                break;
            case R.id.btn_reset_history:
                // The vehicle list is read again from storage rather than reusing the vehicle
                // loaded in onCreate.
                List<ProfileVehicle> vehicles = vehicleStore.getVehicles();
                if (vehicles == null)
                    return;
                else if (vehicles.size() == 0)
                    return;
                ProfileVehicle profileVehicle = vehicles.get(0);
                String sensorId = "";
                Tire[] tires = profileVehicle.getVehicle().getTires();
                // The first non-null tire whose position id equals selectedPosition supplies the
                // sensor id; if none matches, sensorId keeps its initial value.
                for (Tire tire : tires)
                {
                    if (tire == null)
                        continue;

                    if (tire.getPositionId().equals(selectedPosition))
                    {
                        sensorId = tire.getSensorId();
                        break;
                    }
                }

                List<History> histories = vehicleStore.getHistory(profileVehicle.getUuid());
                if (histories == null)
                {
                    histories = new ArrayList<>();
                }
                int toDeleteRow = -1;
                // Only the first history entry with that sensor id is removed, and the shortened
                // list is saved back.
                for (int i=0; i<histories.size(); i++)
                {
                    History history = histories.get(i);
                    if (history.getSensorID().equals(sensorId))
                    {
                        toDeleteRow = i;
                        break;
                    }
                }
                if (toDeleteRow != -1)
                {
                    histories.remove(toDeleteRow);
                    vehicleStore.setHistory(profileVehicle.getUuid(), histories);
                }

                // The adapter's rows are cleared whether or not a stored entry was removed.
                historyAdapter.clearRows();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in onCreate, so the receiver stops getting records once the
        // screen is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }
}
