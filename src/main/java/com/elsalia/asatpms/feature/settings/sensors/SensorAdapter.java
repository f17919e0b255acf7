/*
 * Shows one row per tire with its position id and either its sensor id or a learning label, in the
 * style of a RecyclerView adapter. A second list of flags runs parallel to the tires and marks at
 * most one row as learning. Tapping a row sets that flag and then tells the listener which
 * position id was picked. The activity reads and changes both lists through the getters.
 */
package com.elsalia.asatpms.feature.settings.sensors;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import common.android.util.Logger;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.model.Tire;

import java.util.ArrayList;
import java.util.List;

public class SensorAdapter extends RecyclerView.Adapter<SensorAdapter.TireViewHolder> {

  /**
   * tires and learningStates are parallel and indexed by adapter position, so they must stay the
   * same size; onBindViewHolder and startLearning read learningStates with every position below
   * tires.size().
   */
  private List<Tire> tires;
  private List<Boolean> learningStates;
  SensorLearningListener listener;

  /**
   * Takes the lists as given, with no filtering, as used when the activity restores saved state.
   */
  public SensorAdapter(List<Tire> tires, List<Boolean> learningStates, SensorLearningListener listener) {
    super();
    this.tires = tires;
    this.learningStates = learningStates;
    this.listener = listener;
  }

  /**
   * Null entries are skipped, so a position may differ from the array index; for example {A, null,
   * B} gives position 0 = A and position 1 = B, both starting not learning.
   */
  public SensorAdapter(Tire[] tires, SensorLearningListener listener) {
    super();
    this.tires = new ArrayList<>();
    this.learningStates = new ArrayList<>();
    for (Tire t : tires) {
      if (t != null) {
        this.tires.add(t);
        learningStates.add(false);
      }
    }
    this.listener = listener;
  }

  /**
   * position must be below getItemCount(), or set throws IndexOutOfBoundsException.
   */
  public void startLearning(int position) {
    // Make sure there's no other learning still in process
    for (int i = 0; i < getItemCount(); i++) {
      learningStates.set(i, false);
    }
    // Set the position that will be in learning mode, this
    // will display on the RecyclerView the corresponding item
    // as a 'learning' item
    learningStates.set(position, true);
    Logger.log(SensorAdapter.class.getSimpleName(), "liststatusLearning.set(position, true);");
    // Explicitly tell the adapter that the data has changed
    notifyDataSetChanged();
  }

  /**
   * Clears every flag so no row shows the learning label after an id is accepted or input is
   * cancelled.
   */
  public void stopLearning() {
    for (int i = 0; i < getItemCount(); i++) {
      learningStates.set(i, false);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return tires.size();
  }

  /**
   * Returns the live list, so changes made by a caller show at the next bind.
   */
  public List<Boolean> getLearningStates() {
    return this.learningStates;
  }

  public List<Tire> getTires() {
    return this.tires;
  }

  @Override
  public void onBindViewHolder(TireViewHolder holder, int position) {
    Context context = holder.itemView.getContext();

    TextView positionView = holder.positionText;
    TextView idView = holder.sensorIdText;

    Tire currentTire = tires.get(position);

    positionView.setText(currentTire.getPositionId());
    // Every branch sets both colours and the text, because recycled holders keep whatever the last
    // bind left.
    if (learningStates.get(position)) {
      Logger.log(SensorAdapter.class.getSimpleName(), "(getItemViewType(position) == IS_LEARNING) ");
      positionView.setTextColor(context.getResources().getColor(R.color.TPMS_LIGHT_BLUE));
      idView.setTextColor(context.getResources().getColor(R.color.TPMS_LIGHT_BLUE));
      idView.setText(context.getResources().getString(R.string.sensor_learning));
    } else {
      Logger.log(SensorAdapter.class.getSimpleName(), "(getItemViewType(position) == IS_NOT_LEARNING) ");
      positionView.setTextColor(Color.parseColor("#FFFFFF"));
      idView.setTextColor(Color.parseColor("#FFFFFF"));
      // Placeholder kept when the sensor id is null or empty; otherwise the id is shown in upper
      // case.
      idView.setText("ID?");
      if (!TextUtils.isEmpty(currentTire.getSensorId())) {
        idView.setText(currentTire.getSensorId().toUpperCase());
      }
    }
  }

  @Override
  public TireViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learning,
        parent, false);

    return new TireViewHolder(context, view);
  }

  public class TireViewHolder extends RecyclerView.ViewHolder {

    TextView positionText;
    LinearLayout itemLayout;
    TextView sensorIdText;

    public TireViewHolder(final Context context, View view) {
      super(view);

      positionText = view.findViewById(R.id.tv_id_position_learning);
      itemLayout = view.findViewById(R.id.ll_item_learning);
      sensorIdText = view.findViewById(R.id.tv_id_sensor);

      itemLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          int index = getAdapterPosition();
          // NO_POSITION means the holder no longer maps to an item, for example during a pending
          // data change, so the tap is ignored.
          if (index == RecyclerView.NO_POSITION) return;
          // The row is marked learning before the listener runs, so the list already shows the
          // label while the activity opens the id input.
          startLearning(index);
          String position = tires.get(index).getPositionId();
          listener.onTireSelected(position);
        }
      });
    }
  }
}
