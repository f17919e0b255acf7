/*
 * Feeds the tyre list of the monitor screen. The constructor keeps one WarningTire row for each
 * tyre with a sensor id, and each bind writes that row's readings and four status icons into a
 * reused row view. The two update methods find rows by position id, change their stored values and
 * notify the RecyclerView so those rows are rebound. updateTire overwrites every value at once,
 * while updateTireWarning changes only the flags named by a warning code, plus the readings when a
 * signal is present.
 */
package com.elsalia.asatpms.feature.main.monitor;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.data.LevelCodes;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.WarningTire;
import com.elsalia.asatpms.service.BeaconService;

import java.util.ArrayList;
import java.util.List;

import common.android.util.Logger;

public class TireMonitorAdapter extends RecyclerView.Adapter<TireMonitorAdapter.TireViewHolder> {

    /**
     * Holds fewer entries than the tyre array when slots are empty or lack a sensor, so a row
     * index is not a tyre index.
     */
    private List<WarningTire> warningTires = new ArrayList<>();
    /**
     * 0 shows Celsius and 1 converts to Fahrenheit; other values leave the temperature text unset.
     */
    private int temperatureUnit = 0;
    /**
     * Read on every bind for the show-temperature setting.
     */
    private AppPreferences store;

    public static class TireViewHolder extends RecyclerView.ViewHolder {
        TextView positionText;
        TextView pressureText;
        TextView temperatureText;
        ImageView pressureIcon;
        ImageView temperatureIcon;
        ImageView batteryIcon;
        ImageView signalIcon;

        /**
         * All four warning icons start hidden; onBindViewHolder then shows or hides each one for
         * its row.
         */
        public TireViewHolder(Context context, View view) {
            super(view);
            positionText = view.findViewById(R.id.tv_id_position_monitor);
            pressureText = view.findViewById(R.id.tv_warn_pressure_monitor);
            temperatureText = view.findViewById(R.id.tv_warn_temperature_monitor);
            pressureIcon = view.findViewById(R.id.img_warn_pressure_monitor);
            temperatureIcon = view.findViewById(R.id.img_warn_temperature_monitor);
            batteryIcon = view.findViewById(R.id.img_warn_battery_monitor);
            signalIcon = view.findViewById(R.id.img_warn_signal_monitor);
            pressureIcon.setVisibility(View.INVISIBLE);
            temperatureIcon.setVisibility(View.INVISIBLE);
            batteryIcon.setVisibility(View.INVISIBLE);
            signalIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Empty slots and tyres without a sensor id are skipped; each kept tyre is copied into a new
     * WarningTire with its sensor id, position id and configured flag. Order follows the tyre
     * array.
     */
    public TireMonitorAdapter(Tire[] tires, int temperatureUnit, AppPreferences store) {
        this.temperatureUnit = temperatureUnit;
        this.store = store;
        for (Tire tire : tires) {
            if (tire == null) {
                continue;
            }
            if (TextUtils.isEmpty(tire.getSensorId()) == false) {
                WarningTire warningTire = new WarningTire();
                warningTire.setSensorId(tire.getSensorId());
                warningTire.setPositionId(tire.getPositionId());
                warningTire.setConfigured(tire.isConfigured());
                warningTires.add(warningTire);
            }
        }
    }

    @Override
    public int getItemCount() {
        return warningTires.size();
    }

    @Override
    public void onBindViewHolder(TireViewHolder viewHolder, int position) {
        TextView positionText = viewHolder.positionText;
        TextView pressureText = viewHolder.pressureText;
        TextView temperatureText = viewHolder.temperatureText;
        ImageView pressureIcon = viewHolder.pressureIcon;
        ImageView temperatureIcon = viewHolder.temperatureIcon;
        ImageView batteryIcon = viewHolder.batteryIcon;
        ImageView signalIcon = viewHolder.signalIcon;

        // Rows are WarningTire objects, read here through the Tire type for the position id.
        Tire tire = warningTires.get(position);
        double pressure = warningTires.get(position).getPressure();
        int temperature = warningTires.get(position).getTemperature();

        positionText.setText(tire.getPositionId());

        // Numbers are shown only while the signal works; otherwise dashes replace them.
        // String.format uses the default locale, so the decimal separator may be a comma.
        if (warningTires.get(position).isSignalFunctioning()) {
            pressureText.setText(String.format("%.1f", pressure).toString() + " psi");
            if (temperatureUnit == 0) {
                temperatureText.setText(String.format("%.1f", (double) temperature)
                        .toString() + " \u00B0C");
            } else if (temperatureUnit == 1) {
                // Example: 25 °C becomes 25*9/5+32 = 77.0 °F.
                temperatureText.setText(String.format("%.1f", (temperature * 9d / 5d + 32d))
                        .toString() + " \u00B0F");
            }
        } else {
            pressureText.setText("- psi");
            if (temperatureUnit == 0) {
                temperatureText.setText("- \u00B0C");
            } else if (temperatureUnit == 1) {
                temperatureText.setText("- \u00B0F");
            }
        }

        // The signal icon is made visible for rows with a sensor id; the red image set here is
        // replaced below by the one matching the signal state.
        if (TextUtils.isEmpty(warningTires.get(position).getSensorId()) == false) {
            signalIcon.setImageResource(R.drawable.home_icon_signal_r);
            signalIcon.setVisibility(View.VISIBLE);
        }

        // Each icon shows while its function is reported as not working. Both branches set
        // visibility because row views are reused and may carry an earlier row's state.
        if (warningTires.get(position).isPressureFunctioning()) {
            pressureIcon.setVisibility(View.INVISIBLE);
        } else {
            pressureIcon.setVisibility(View.VISIBLE);
        }
        if (warningTires.get(position).isTemperatureFunctioning()) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }
        if (warningTires.get(position).isBatteryFunctioning()) {
            batteryIcon.setVisibility(View.INVISIBLE);
        } else {
            batteryIcon.setVisibility(View.VISIBLE);
        }
        if (warningTires.get(position).isSignalFunctioning()) {
            signalIcon.setImageResource(R.drawable.home_icon_signal_g);
        } else {
            signalIcon.setImageResource(R.drawable.home_icon_signal_r);
        }

        // Read on each bind, so a changed setting shows up the next time rows are rebound.
        if(store.isShowTemperature()) {
            temperatureText.setVisibility(View.VISIBLE);
        } else {
            temperatureText.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public TireViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Context tireContext = viewGroup.getContext();
        View tireView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_monitor, viewGroup, false);
        return new TireViewHolder(tireContext, tireView);
    }

    /**
     * Overwrites the readings and all four flags of every row whose position id matches.
     * restoreTireStates uses it for saved values, and each match triggers a full rebind through
     * notifyDataSetChanged.
     */
    public void updateTire(String idPosition, double pressure, int temperature,
                           boolean isPressureFunctioning, boolean isTemperatureFunctioning,
                           boolean isBatteryFunctioning, boolean isSignalFunctioning) {

        for (int i = 0; i < warningTires.size(); i++) {
            WarningTire tire = warningTires.get(i);

            Logger.log(TireMonitorAdapter.class.getSimpleName(),
                    "tire.getPositionId()=" + tire.getPositionId());
            Logger.log(TireMonitorAdapter.class.getSimpleName(), "idPosition=" +
                    idPosition + ", pressure=" + pressure + ", temperature=" + temperature);
            if (tire.getPositionId().equals(idPosition)) {
                tire.setPressure(pressure);
                tire.setTemperature(temperature);
                tire.setPressureFunctioning(isPressureFunctioning);
                tire.setTemperatureFunctioning(isTemperatureFunctioning);
                tire.setBatteryFunctioning(isBatteryFunctioning);
                tire.setSignalFunctioning(isSignalFunctioning);
                notifyDataSetChanged();
            }
        }

    }

    /**
     * Applies one warning to the rows whose position id matches. Flags not named by the code are
     * kept, so a pressure warning followed by a temperature warning leaves both icons showing
     * until WARN_NONE resets all four.
     */
    public void updateTireWarning(String idPosition, int typeWarn, double pressure,
                                  int temperature, boolean isSignalExists) {
        Logger.log(BeaconService.class.getSimpleName(), "typeWarn=" + typeWarn);
        Logger.log(TireMonitorAdapter.class.getSimpleName(), "updateTireStatus");
        Logger.log(TireMonitorAdapter.class.getSimpleName(), "idPosition=" + idPosition);
        for (int i = 0; i < warningTires.size(); i++) {
            WarningTire tire = warningTires.get(i);

            Logger.log(TireMonitorAdapter.class.getSimpleName(),
                    "tire.getPositionId()=" + tire.getPositionId());
            if (tire.getPositionId().equals(idPosition)) {
                // Each warning type marks one sensor function as failing; WARN_NONE clears all warnings
                if (typeWarn == LevelCodes.WARN_PRESSURE) {
                    // Pressure, temperature and battery warnings also mark the signal as working,
                    // so the row shows numbers instead of dashes.
                    tire.setSignalFunctioning(true);
                    tire.setPressureFunctioning(false);
                    Logger.log(TireMonitorAdapter.class.getSimpleName(), "setPressureFunctioning");
                }
                if (typeWarn == LevelCodes.WARN_TEMPERATURE) {
                    tire.setSignalFunctioning(true);
                    tire.setTemperatureFunctioning(false);
                    Logger.log(TireMonitorAdapter.class.getSimpleName(), "setTemperatureFunctioning");
                }
                if (typeWarn == LevelCodes.WARN_BATTERY) {
                    tire.setSignalFunctioning(true);
                    tire.setBatteryFunctioning(false);
                    Logger.log(TireMonitorAdapter.class.getSimpleName(), "setBatteryFunctioning");
                }
                if (typeWarn == LevelCodes.WARN_SIGNAL) {
                    tire.setSignalFunctioning(false);
                    Logger.log(TireMonitorAdapter.class.getSimpleName(), "setSignalFunctioning");
                }
                if (typeWarn == LevelCodes.WARN_NONE) {
                    tire.setPressureFunctioning(true);
                    tire.setTemperatureFunctioning(true);
                    tire.setBatteryFunctioning(true);
                    tire.setSignalFunctioning(true);
                }
                Logger.log(TireMonitorAdapter.class.getSimpleName(), "isSignalExists=" + isSignalExists);
                // Readings are replaced only when the broadcast reports a signal; otherwise the
                // last stored pressure and temperature stay.
                if (isSignalExists) {
                    tire.setPressure(pressure);
                    tire.setTemperature(temperature);
                }
                // Only the matched row is rebound, not the whole list.
                notifyItemChanged(i);
            }
        }

    }

}
