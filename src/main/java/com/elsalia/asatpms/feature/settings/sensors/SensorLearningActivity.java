/*
 * Lets the user assign sensor ids to the tires of the first stored vehicle profile. onCreate reads
 * the input mode from the intent. It builds one non-clickable check box per tire slot over a
 * vehicle image, and a SensorAdapter list. A one-shot layout listener sizes the image and places
 * the boxes once view sizes are known. Picking a row checks the matching box and opens an input
 * path chosen by the mode: a deflation dialog, a manual dialog, or a scanner activity whose result
 * returns through onActivityResult. Accepted ids go into the adapter's tires, and Done copies them
 * by position id into the stored profile.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.android.util.Logger;

import com.google.gson.Gson;
import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.data.ModeCodes;
import com.elsalia.asatpms.feature.create.detail.PartTrailerFragment;
import com.elsalia.asatpms.feature.create.dialog.ManualLearningDialog;
import com.elsalia.asatpms.feature.create.dialog.SensorDeflationDialog;
import com.elsalia.asatpms.feature.main.monitor.MonitorFragment;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class SensorLearningActivity extends BottomBarActivity implements SensorLearningListener {

  /**
   * One box per slot of the tires array, in array order, including invisible boxes for null slots,
   * so the layout methods can place boxes by index.
   */
  private List<CheckBox> checkBoxes;
  private TextView titleView;
  private RecyclerView recyclerView;
  private SensorAdapter adapter;
  /**
   * Length of the vehicle's tires array, compared with the Vehicle.PART_* constants to choose the
   * image, the width ratio and the box layout; it stays 0 when no vehicle is stored.
   */
  private int tireCount;
  /**
   * Learning type from the intent extras; openSensorIdInput uses it to choose the input path.
   */
  private int scanMode;
  private AppPreferences vehicleStore;
  private RelativeLayout learningContainer;
  private RelativeLayout checkBoxContainer;
  private ImageView carImage;

  /**
   * Bundle keys for the adapter's tire list, its learning flags and the Done button state.
   */
  private String keyAdapterData = "state_adapter_data_list";
  private String keyAdapterStatus = "state_adapter_data_status_list";
  private String keyDoneEnabled = "state_done_button_enabled";

  private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener() {
    return new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        // Read inside the callback because view sizes are 0 until the first layout pass.
        int width = learningContainer.getWidth();
        int height = learningContainer.getHeight();
        Logger.log(MonitorFragment.class.getSimpleName(),
            "width, height=" + width + "," + height);
        int widthMax = (int) ((double) width * 0.9);
        int heightMax = (int) ((double) height * 0.9);
        Logger.log(MonitorFragment.class.getSimpleName(),
            "widthMax, heightMax=" + widthMax + "," + heightMax);
        float widthRatio;
        // The target width shrinks for more complex layouts; for example, a 1000x800 container
        // gives widthMax 900 and heightMax 720, and PART_ALL's 0.5 gives widthMaxImage 450.
        switch (tireCount) {
          case Vehicle.PART_ALL:
            widthRatio = 0.5f;
            break;
          case Vehicle.PART_TRAILER:
            widthRatio = 0.8f;
            break;
          case Vehicle.PART_HEAD:
            widthRatio = 0.9f;
            break;
          default:
            widthRatio = 1f;
            break;
        }
        int widthMaxImage = (int) ((float) widthMax * widthRatio);
        int heightMaxImage = (int) ((float) heightMax * 1f);
        Logger.log(MonitorFragment.class.getSimpleName(),
            "widthMaxImage, heightMaxImage=" + widthMaxImage + "," + heightMaxImage);

        ViewGroup.LayoutParams layoutParamsImage = carImage.getLayoutParams();
        int widthImage = carImage.getWidth();
        int heightImage = carImage.getHeight();
        Logger.log(MonitorFragment.class.getSimpleName(),
            "widthImage, heightImage=" + widthImage + "," + heightImage);

        // First fits the image to the full height, keeping its aspect ratio; a 300x400 image in
        // the example gives 720 / 400 * 300 = 540 wide and 720 high.
        int widthDesire = (int) (((float) heightMaxImage / (float) heightImage) * (float) widthImage);
        int heightDesire = heightMax;
        Logger.log(MonitorFragment.class.getSimpleName(),
            "widthDesire, heightDesire=" + widthDesire + "," + heightDesire);

        // Too wide at full height, so the image is fit to widthMaxImage instead; an 800x400 image
        // would first give 1440 > 900, then 450 wide and 400 * 450 / 800 = 225 high.
        if (widthDesire > widthMax) {
          widthDesire = widthMaxImage;
          heightDesire =
              (int) ((float) heightImage * ((float) widthMaxImage / (float) widthImage));
        }
        Logger.log(MonitorFragment.class.getSimpleName(),
            "widthDesire, heightDesire=" + widthDesire + "," + heightDesire);

        layoutParamsImage.width = widthDesire;
        layoutParamsImage.height = heightDesire;
        carImage.setLayoutParams(layoutParamsImage);

        int widthContainer = widthDesire;
        // For PART_ALL the box area is 20% wider than the image, so its four columns reach past
        // the image edges; 540 becomes 648.
        if (tireCount == Vehicle.PART_ALL) {
          widthContainer = (int) (widthDesire * 1.2f);
        }

        ViewGroup.LayoutParams layoutParamsContainer = checkBoxContainer.getLayoutParams();
        layoutParamsContainer.width = widthContainer;
        layoutParamsContainer.height = heightDesire;
        checkBoxContainer.setLayoutParams(layoutParamsContainer);

        // Other tire counts get no box placement.
        switch (tireCount) {
          case Vehicle.PART_ALL:
            layoutBoxesFor22(widthContainer, heightDesire);
            break;
          case Vehicle.PART_TRAILER:
            layoutBoxesFor12(widthContainer, heightDesire);
            break;
          case Vehicle.PART_HEAD:
            layoutBoxesFor10(widthContainer, heightDesire);
            break;
        }

        // Removed after the first pass so sizing and box placement run only once.
        learningContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
      }
    };
  }

  private void layoutBoxesFor22(int widthContainer, int heightDesire) {
    // Four equal columns and rows one eighth of the height; with 648x720 that gives offsetX 162,
    // offsetY 90, space 14, y0 118, y1 208, and bottom rows y2 436, y3 526, y4 616.
    int offsetX = (int) ((float) widthContainer / 4f);
    int offsetY = (int) ((float) heightDesire / 8f);
    Logger.log(MonitorFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);

    int space = (int) (0.02f * heightDesire);
    int y0 = space + offsetY + space;
    int y1 = y0 + offsetY;
    int y2 = heightDesire - 3 * offsetY - space;
    int y3 = heightDesire - 2 * offsetY - space;
    int y4 = heightDesire - 1 * offsetY - space;

    for (int i = 0; i < checkBoxes.size(); i++) {

      CheckBox chk = checkBoxes.get(i);

      // A View can have only one parent, so addView would throw IllegalStateException if the box
      // were still attached.
      if (chk.getParent() != null) {
        ((ViewGroup) chk.getParent()).removeView(chk);
      }
      chk.setWidth(offsetX);
      chk.setHeight(offsetY);
      // Boxes 0 and 1 sit in the top row at the far left and far right columns; the remaining five
      // groups of four fill two rows under them and three rows anchored to the bottom.
      if (i >= 0 && i < 2) {
        chk.setX(offsetX * i * 3);
        chk.setY(space);
      } else if (i >= 2 && i < 6) {
        chk.setX((i - 2) * offsetX);
        chk.setY(y0);
      } else if (i >= 6 && i < 10) {
        chk.setX((i - 6) * offsetX);
        chk.setY(y1);
      }else if (i >= 10 && i < 14) {
        chk.setX((i - 10) * offsetX);
        chk.setY(y2);
      }else if (i >= 14 && i < 18) {
        chk.setX((i - 14) * offsetX);
        chk.setY(y3);
      }else if (i >= 18 && i < 22) {
        chk.setX((i - 18) * offsetX);
        chk.setY(y4);
      }
      // Scaling draws each box at 80% around its centre, which leaves gaps between neighbours
      // without moving the grid.
      chk.setScaleX(0.8f);
      chk.setScaleY(0.8f);
      checkBoxContainer.addView(chk);
    }
  }

  private void layoutBoxesFor10(int widthContainer, int heightDesire) {
    // Quarter-size cells; with a height of 720, offsetY is 180, space 36, y2 324 and y3 504, so
    // the two rows of four sit at the bottom.
    int offsetX = (int) ((float) widthContainer / 4f);
    int offsetY = (int) ((float) heightDesire / 4f);
    Logger.log(MonitorFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);

    float space = 0.05f * heightDesire;
    int y2 = heightDesire - 2 * offsetY - (int) space;
    int y3 = heightDesire - 1 * offsetY - (int) space;

    for (int i = 0; i < checkBoxes.size(); i++) {

      CheckBox chk = checkBoxes.get(i);

      if (chk.getParent() != null) {
        ((ViewGroup) chk.getParent()).removeView(chk);
      }
      chk.setWidth(offsetX);
      chk.setHeight(offsetY);
      // Both top boxes sit at 10% of the height; only box 1 is moved to the right column, and box
      // 0 keeps its current X.
      if (i == 0 || i == 1) {
        chk.setY(0.1f * heightDesire);
        if (i == 1) {
          chk.setX(offsetX * 3);
        }
      } else if (i >= 2 && i < 6) {
        chk.setX((i - 2) * offsetX);
        chk.setY(y2);
      } else if (i >= 6 && i < 10) {
        chk.setX((i - 6) * offsetX);
        chk.setY(y3);
      }
      chk.setScaleX(0.8f);
      chk.setScaleY(0.8f);
      checkBoxContainer.addView(chk);
    }
  }

  private void layoutBoxesFor12(int widthContainer, int heightDesire) {
    // Three rows of four anchored to the bottom; with a height of 720 they land at y 144, 324 and
    // 504.
    int offsetX = (int) ((float) widthContainer / 4f);
    int offsetY = (int) ((float) heightDesire / 4f);
    Logger.log(PartTrailerFragment.class.getSimpleName(), "offsetX, offsetY=" + offsetX + "," + offsetY);

    float space = 0.05f * heightDesire;
    int y2 = heightDesire - 3 * offsetY - (int) space;
    int y3 = heightDesire - 2 * offsetY - (int) space;
    int y4 = heightDesire - 1 * offsetY - (int) space;

    for (int i = 0; i < checkBoxes.size(); i++) {

      CheckBox chk = checkBoxes.get(i);

      if (chk.getParent() != null) {
        ((ViewGroup) chk.getParent()).removeView(chk);
      }
      chk.setWidth(offsetX);
      chk.setHeight(offsetY);
      if (i >= 0 && i < 4) {
        chk.setX(offsetX * i);
        chk.setY(y2);
      } else if (i >= 4 && i < 8) {
        chk.setX((i - 4) * offsetX);
        chk.setY(y3);
      } else if (i >= 8 && i < 12) {
        chk.setX((i - 8) * offsetX);
        chk.setY(y4);
      }
      chk.setScaleX(0.8f);
      chk.setScaleY(0.8f);
      checkBoxContainer.addView(chk);
    }
  }

  private void openSensorIdInput(String positionId) {
    DialogFragment newFragment = null;

    // The dialogs get this activity as their SensorLearningListener; in QR mode the scanner gets
    // the position id and request code 7935, which onActivityResult matches. Any other mode opens
    // nothing.
    if (scanMode == ModeCodes.MODE_DEFLATION) {
      newFragment = SensorDeflationDialog.newInstance(positionId, this);
    } else if (scanMode == ModeCodes.MODE_MANUAL) {
      newFragment = ManualLearningDialog.newInstance(positionId, this);
    } else  if (scanMode == ModeCodes.MODE_QRCODE) {
      // Scan the sensor id from a code
      Intent cameraIntent =
          new Intent(SensorLearningActivity.this, BarcodeScannerActivity.class);
      cameraIntent.putExtra(ExtraKeys.EXTRA_ID_POSITION, positionId);
      startActivityForResult(cameraIntent, 7935);
    }
    if (newFragment != null) {
      newFragment.show(getSupportFragmentManager(), newFragment.getTag());
    }
  }

  /**
   * Clears the learning row and every box check, run after each accepted or cleared id.
   */
  private void resetLearning() {
    adapter.stopLearning();
    for (CheckBox chk : checkBoxes) {
      chk.setChecked(false);
    }
  }

  /**
   * Reloads the stored profiles and copies each adapter tire's sensor id, null or empty included,
   * into the stored tire with the same non-empty position id. Null slots in the stored array stay
   * null. Done is enabled only once an id has been accepted or the enabled state restored, both of
   * which need a stored vehicle.
   */
  private void saveLearnedSensors() {
    List<ProfileVehicle> lstProfile = vehicleStore.getVehicles();
    ProfileVehicle profileActive = lstProfile.get(0);
    Tire[] tiresArray = profileActive.getVehicle().getTires();
    Logger.log(SensorLearningActivity.class.getSimpleName(), "tires = " + new Gson().toJson(tiresArray));
    Logger.log(SensorLearningActivity.class.getSimpleName(), "tires = " + new Gson().toJson(adapter.getTires()));
    for (Tire tire : tiresArray) {
      if (tire != null){
        for (Tire t : adapter.getTires()) {
          if (tire.getPositionId().equals(t.getPositionId()) && !TextUtils.isEmpty(t.getPositionId())) {
            tire.setSensorId(t.getSensorId());
          }
        }
      }
    }
    profileActive.getVehicle().setTires(tiresArray);
    lstProfile.set(0, profileActive);
    vehicleStore.setVehicles(lstProfile);
    // Sets result code 53250 for the caller, unlike the exit button, which returns RESULT_OK
    // without saving.
    setResult(53250);
    finish();
  }

  @Override
  public void onTireSelected(final String positionId) {
    for (CheckBox chk : checkBoxes) {
      // Checks only the box whose label equals the position id, so the picked tire is highlighted
      // on the image; invisible null-slot boxes have no label set.
      chk.setChecked(chk.getText().toString().equals(positionId));
    }
    openSensorIdInput(positionId);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    switch (requestCode) {
      case 7935: {
        switch (resultCode) {
          // Only result 92 for request 7935 is handled. With no data the learning state is
          // cleared; otherwise a non-empty code of exactly five characters is upper-cased and
          // applied to the position id the scanner returned. Other results leave the learning row
          // as it is.
          case 92:
            if (data == null) {
              onClearRequested();
              break;
            }
            String resultQR = data.getStringExtra(ExtraKeys.EXTRA_RESULT_QRCODE);
            if (!TextUtils.isEmpty(resultQR)) {
              if (resultQR.length() == 5) {
                String positionId = data.getStringExtra(ExtraKeys.EXTRA_ID_POSITION);
                resultQR = resultQR.toUpperCase();
                onSensorIdReceived(positionId, resultQR);
              }
            }
            break;
          default: {
            break;
          }
        }
        break;
      }
      default: {
        break;
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sensors_learning);

    getBackButton().setVisibility(View.GONE);
    getExitButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(RESULT_OK);
        finish();
      }
    });

    // Restores the Done state across recreation; on a fresh start Done is dimmed and disabled
    // until an id is accepted.
    if (savedInstanceState != null) {
      boolean doneEnabled = savedInstanceState.getBoolean(keyDoneEnabled);
      getDoneButton().setAlpha(doneEnabled ? 1f : 0.2f);
      getDoneButton().setEnabled(doneEnabled);
    } else {
      getDoneButton().setAlpha(0.2f);
      getDoneButton().setEnabled(false);
    }

    getDoneButton().setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        saveLearnedSensors();
      }
    });

    Intent intent = getIntent();
    // getExtras() returns null for an intent without extras, so the starting intent must carry the
    // learning type.
    scanMode = intent.getExtras().getInt(ExtraKeys.EXTRA_TYPE_LEARNING);

    titleView = findViewById(R.id.tv_title_sensors_learning);
    learningContainer = findViewById(R.id.rl_container_learning);
    checkBoxContainer = findViewById(R.id.container_learning);
    carImage = findViewById(R.id.img_learning);

    // Registered before the early returns, so with no stored vehicle tireCount stays 0 and the
    // listener only sizes the image.
    learningContainer.getViewTreeObserver().addOnGlobalLayoutListener(createLayoutListener());

    vehicleStore = new AppPreferences(this);
    List<ProfileVehicle> vehicles = vehicleStore.getVehicles();
    // Without a stored vehicle no adapter is created; onSaveInstanceState checks adapter for null
    // for this case.
    if(vehicles == null) {
      return;
    }
    if (vehicles.size() == 0) {
      return;
    }
    ProfileVehicle profileVehicle = vehicles.get(0);
    Vehicle car = profileVehicle.getVehicle();

    titleView.setText(profileVehicle.getName());
    // Only arrays whose length equals PART_HEAD, PART_TRAILER or PART_ALL get an image and boxes;
    // any other length leaves checkBoxes empty.
    tireCount = car.getTires().length;
    checkBoxes = new ArrayList<>();
    switch (tireCount) {
      case -1:
        break;
      case Vehicle.PART_HEAD:
        carImage.setImageResource(R.drawable.home_icon_car1);
        for (int i = 0; i < Vehicle.PART_HEAD; i++) {
          @SuppressLint("InflateParams") final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_create, null);
          Tire tire = car.getTires()[i];
          // A null slot still adds an invisible box, so box indices keep matching the slots placed
          // by the layout methods.
          if (tire == null) {
            checkBox.setVisibility(View.INVISIBLE);
          } else {
            checkBox.setText(tire.getPositionId());
            // Boxes only show the selection; picking happens in the list.
            checkBox.setClickable(false);
          }
          checkBoxes.add(checkBox);
        }
        break;
      case Vehicle.PART_TRAILER:
        carImage.setImageResource(R.drawable.home_icon_car3);
        for (int i = 0; i < Vehicle.PART_TRAILER; i++) {
          @SuppressLint("InflateParams") final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_create, null);
          Tire tire = car.getTires()[i];
          if (tire == null) {
            checkBox.setVisibility(View.INVISIBLE);
          } else {
            checkBox.setText(tire.getPositionId());
            checkBox.setClickable(false);
          }
          checkBoxes.add(checkBox);
        }
        break;
      case Vehicle.PART_ALL:
        carImage.setImageResource(R.drawable.home_icon_car2);
        for (int i = 0; i < Vehicle.PART_ALL; i++) {
          @SuppressLint("InflateParams") final CheckBox checkBox = (CheckBox) getLayoutInflater().inflate(R.layout.checkbox_create, null);
          Tire tire = car.getTires()[i];
          if (tire == null) {
            checkBox.setVisibility(View.INVISIBLE);
          } else {
            checkBox.setText(tire.getPositionId());
            checkBox.setClickable(false);
          }
          checkBoxes.add(checkBox);
        }
        break;
    }

    // Restored lists keep unsaved ids and the learning row; they come from the adapter, so null
    // tires are already gone.
    if (savedInstanceState != null) {
      @SuppressWarnings("unchecked") ArrayList<Tire>
          tires = savedInstanceState.getParcelableArrayList(keyAdapterData);
      @SuppressWarnings("unchecked") List<Boolean>
          status = (List<Boolean>) savedInstanceState.getSerializable(keyAdapterStatus);
      adapter = new SensorAdapter(tires, status, this);
    } else {
      // A fresh adapter drops null slots and starts with no row learning.
      adapter = new SensorAdapter(car.getTires(), this);
    }

    recyclerView = findViewById(R.id.rv_learning);
    recyclerView.setHasFixedSize(true);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
    recyclerView.setNestedScrollingEnabled(false);
    recyclerView.setAdapter(adapter);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (adapter != null) {
      // Copied into ArrayLists because the Bundle methods take ArrayList; Tire must be Parcelable
      // for putParcelableArrayList.
      outState.putParcelableArrayList(keyAdapterData, new ArrayList<>(adapter.getTires()));
      outState.putSerializable(keyAdapterStatus, new ArrayList<>(adapter.getLearningStates()));
    }
    if (getDoneButton() != null) {
      outState.putBoolean(keyDoneEnabled, getDoneButton().isEnabled());
    }

  }

  @Override
  public void onClearRequested() {
    resetLearning();
  }

  @Override
  public void onSensorIdReceived(String positionId, String sensorId) {
    // First pass checks for duplicates: an id already held by a different position is rejected,
    // while the same id at the same position passes.
    List<Tire> tires = adapter.getTires();
    for (final Tire tire : tires) {
      if (!TextUtils.isEmpty(tire.getSensorId())) {
        if (tire.getSensorId().equals(sensorId) && !positionId.equals(tire.getPositionId())) {
          final androidx.appcompat.app.AppCompatDialog dialog = new androidx.appcompat.app.AppCompatDialog(this);

          dialog.setContentView(R.layout.dialog_general);
          TextView tv;
          tv = dialog.findViewById(R.id.tv_dialog_general);
          tv.setText(R.string.id_duplicated);
          Button confirmButton;
          confirmButton = dialog.findViewById(R.id.btn_confirm_general);
          confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
          });
          dialog.show();

          // On a duplicate, the requested position's id is cleared and learning is reset; the
          // method returns without enabling Done. For example, if P1 holds ABCDE and ABCDE arrives
          // for P2, P2 ends with no id.
          for (Tire t : tires) {
            if (t.getPositionId().equals(positionId)) {
              int i = tires.indexOf(t);
              t.setSensorId(null);
              adapter.getTires().set(i, t);
              adapter.notifyItemChanged(i);
              resetLearning();
            }
          }

          return;
        }
      }
    }
    // Second pass stores the id on the tire with the matching position id and redraws only that
    // row.
    for (Tire tire : tires) {
      if (positionId.equals(tire.getPositionId())) {
        tire.setSensorId(sensorId);
        int index = tires.indexOf(tire);
        adapter.getTires().set(index, tire);
        adapter.notifyItemChanged(index);
        resetLearning();
      }
    }
    // Done is enabled after any non-duplicate id, even if no tire matched the position id.
    getDoneButton().setAlpha(1f);
    getDoneButton().setEnabled(true);
  }
}
