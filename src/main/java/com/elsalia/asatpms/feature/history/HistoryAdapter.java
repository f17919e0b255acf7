/*
 * Shows the pressure and temperature history of one tire sensor as three fixed rows in a
 * RecyclerView: last recorded, past high and past low. The caller picks a tire with
 * selectPosition. That method maps the position ID to a sensor ID through the vehicle's tires,
 * then loads that sensor's stored History from AppPreferences under the vehicle UUID. Later,
 * onHistoryUpdated replaces the rows only when a live History belongs to the selected sensor. Rows
 * hold values as strings, with null meaning no data, and onBindViewHolder turns them into psi and
 * the chosen temperature unit, or into placeholders when they are empty.
 */
package com.elsalia.asatpms.feature.history;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.History;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.HistoryViewHolder> {
    /**
     * Always holds exactly three rows in a fixed order: index 0 is last recorded, 1 is past high
     * and 2 is past low. Every update replaces entries with set and never changes the size.
     */
    private final List<HistoryRow> rows;
    private final String uuid;
    private final Vehicle vehicle;
    private final AppPreferences database;
    /**
     * Sensor ID of the tire chosen by selectPosition. It stays null until a tire matches, and
     * while it is null or empty onHistoryUpdated ignores every update.
     */
    private String selectedSensorId;
    // 0 = Celsius, 1 = Fahrenheit
    private int temperatureUnit = 0;

    /**
     * Starts with three titled rows whose values are all null, so binding shows placeholders until
     * selectPosition or onHistoryUpdated fills them. The temperature unit stays fixed for the
     * adapter's lifetime.
     */
    public HistoryAdapter(@NonNull Context context, @NonNull String uuid, @NonNull Vehicle vehicle, int temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
        this.vehicle = vehicle;
        this.uuid = uuid;
        this.database = new AppPreferences(context);
        this.rows = new ArrayList<>();
        this.rows.add(new HistoryRow("Last Recorded", null, null, null, null));
        this.rows.add(new HistoryRow("Past High", null, null, null, null));
        this.rows.add(new HistoryRow("Past Low", null, null, null, null));
    }

    /**
     * Placeholder text for the temperature view when a row has no temperature.
     */
    private String getTemperatureSymbol() {
        if (temperatureUnit == 0) {
            return "-°C";
        }
        return "-°F";
    }

    /**
     * Parses the stored value and prints it with one decimal in the configured unit, converting
     * first for Fahrenheit; for example 20 becomes 20*9/5+32 = 68.0 °F. The input must parse as a
     * double, so callers check for emptiness before calling.
     */
    private String formatTemperature(String temperature) {
        if (temperatureUnit == 0) {
            return String.format("%.1f", Double.parseDouble(temperature) ) + " °C";
        }
        double temperatureFahrenheit = Double.parseDouble(temperature) *9/5 + 32;
        return String.format("%.1f", temperatureFahrenheit) + " °F";
    }

    /**
     * Refreshes all three rows from a live History when its sensor ID equals the selected one.
     * Numbers are turned into strings by concatenation so that binding can parse them back, and
     * the adapter is notified whether or not anything changed.
     */
    public void onHistoryUpdated(String sensorID, History history) {

        // No sensor has been selected yet, so an update has nothing to show.
        if (TextUtils.isEmpty(selectedSensorId)) return;
        // Guards the three-row layout that the set calls below rely on.
        if (this.rows.size() != 3) return;

        if (history.getSensorID().equals(this.selectedSensorId)) {
            this.rows.set(0, new HistoryRow("Last Recorded", history.getPressureLast()+"",  history.getPressureLast_date(),  history.getTemperatureLast()+"", history.getTemperatureLast_date()));
            this.rows.set(1, new HistoryRow("Past High", history.getHighestPressure()+"", history.getHighPressureDate(),  history.getHighestTemperature()+"", history.getHighTemperatureDate()));
            this.rows.set(2, new HistoryRow("Past Low", history.getLowestPressure()+"", history.getLowPressureDate(),  history.getLowestTemperature()+"", history.getLowTemperatureDate()));
        }

        this.notifyDataSetChanged();

    }

    /**
     * Resets every row to an empty placeholder but keeps selectedSensorId, so a later matching
     * onHistoryUpdated fills the rows again.
     */
    public void clearRows() {
        this.rows.set(0, new HistoryRow("Last Recorded", null, null, null, null));
        this.rows.set(1, new HistoryRow("Past High", null, null, null, null));
        this.rows.set(2, new HistoryRow("Past Low", null, null, null, null));
        HistoryAdapter.this.notifyDataSetChanged();
    }

    /**
     * Finds the first tire whose position ID matches and takes its sensor ID, then takes the first
     * stored history entry for that sensor and loads it into the rows. If no tire matches,
     * selectedSensorId stays null, no history entry matches, and all rows fall back to
     * placeholders.
     */
    public void selectPosition(String positionID) {
        selectedSensorId = null;
        for(Tire tire : this.vehicle.getTires()) {
            if (tire == null) continue;
            if (tire.getPositionId().equals(positionID)) {
                selectedSensorId = tire.getSensorId();
                break;
            }
        }
        History sensorHistory = null;
        List<History> historyList = this.database.getHistory(this.uuid);
        for (History history: historyList) {
            if (history.getSensorID().equals(this.selectedSensorId)) {
                sensorHistory = history;
                break;
            }
        }

        if (sensorHistory != null) {
            // The last-recorded row is filled only when both its pressure date and temperature
            // date exist; the high and low rows are filled either way.
            if (sensorHistory.getPressureLast_date()==null || sensorHistory.getTemperatureLast_date()==null) {
                this.rows.set(0, new HistoryRow("Last Recorded", null, null, null, null));
            } else {
                this.rows.set(0, new HistoryRow("Last Recorded", sensorHistory.getPressureLast() + "", sensorHistory.getPressureLast_date(), sensorHistory.getTemperatureLast() + "", sensorHistory.getTemperatureLast_date()));
            }

            this.rows.set(1, new HistoryRow("Past High", sensorHistory.getHighestPressure() + "", sensorHistory.getHighPressureDate(), sensorHistory.getHighestTemperature() + "", sensorHistory.getHighTemperatureDate()));
            this.rows.set(2, new HistoryRow("Past Low", sensorHistory.getLowestPressure() + "", sensorHistory.getLowPressureDate(), sensorHistory.getLowestTemperature() + "", sensorHistory.getLowTemperatureDate()));
        } else {
            this.rows.set(0, new HistoryRow("Last Recorded", null, null, null, null));
            this.rows.set(1, new HistoryRow("Past High", null, null, null, null));
            this.rows.set(2, new HistoryRow("Past Low", null, null, null, null));
        }

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the rows list.
        return 3;
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        TextView tvTitle = holder.titleView;
        TextView tvPressure = holder.pressureView;
        TextView tvTemperature = holder.temperatureView;
        View vDivider = holder.dividerView;
        HistoryRow row = this.rows.get(position);

        tvTitle.setText(row.getTitle());
        // A null or empty pressure shows "- psi". Otherwise the string is parsed and shown with
        // one decimal, followed by the unit and the pressure date; for example "32.46" becomes
        // "32.5 psi" plus the date.
        tvPressure.setText(!TextUtils.isEmpty(row.getPressure()) ? String.format("%.1f", Double.parseDouble(row.getPressure())) + " psi"+ " "+row.getPressureDate() : "- psi");
        tvTemperature.setText(!TextUtils.isEmpty(row.getTemperature()) ? formatTemperature(row.getTemperature())+" "+row.getTemperatureDate() : getTemperatureSymbol());

        // INVISIBLE rather than GONE keeps the temperature view's space in the row. The preference
        // is read on every bind, so a rebind picks up a change.
        tvTemperature.setVisibility(!database.isShowTemperature() ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Every row uses the same item_history layout, so viewType is ignored. attachToRoot is false
     * because RecyclerView attaches the view itself.
     */
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context thisContext = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflate the custom layout
        View rowView = inflater.inflate(R.layout.item_history, parent, false);
        // Return a new holder instance
        return new HistoryViewHolder(thisContext, rowView);
    }


    /**
     * Caches the row's views so binding does not repeat lookups. As an inner class it reads the
     * adapter's temperatureUnit.
     */
    public class HistoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView pressureView;
        TextView temperatureView;
        View dividerView;

        public HistoryViewHolder(Context context, View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title_history);
            pressureView = itemView.findViewById(R.id.tv_pressure_history);
            temperatureView = itemView.findViewById(R.id.tv_temperature_history);
            dividerView = itemView.findViewById(R.id.view_divider_history);

            // Sets a unit placeholder before the first bind; a unit other than 0 or 1 leaves the
            // layout's own text.
            if (temperatureUnit == 0) {
                temperatureView.setText("- °C");
            } else {
                if (temperatureUnit == 1) {
                    temperatureView.setText("- °F");
                }
            }
        }
    }

    /**
     * Value holder for one displayed row with no setters, so rows are replaced rather than edited.
     * Binding treats null and empty strings alike as no data.
     */
    private class HistoryRow {

        public HistoryRow(@NonNull String title, String pressure, String pressureDate, String temperature, String temperatureDate) {
            this.title = title;
            this.pressure = pressure;
            this.temperature = temperature;
            this.temperatureDate = temperatureDate;
            this.pressureDate = pressureDate;
        }

        public String getPressure() {
            return pressure;
        }

        public String getTemperature() {
            return temperature;
        }

        public String getTitle() {
            return title;
        }

        public String getPressureDate() {
            return pressureDate;
        }

        public String getTemperatureDate() {
            return temperatureDate;
        }

        private String title;
        private String pressure;
        private String temperature;
        private String temperatureDate;
        private String pressureDate;
    }
}
