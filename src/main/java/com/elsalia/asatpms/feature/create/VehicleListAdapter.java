/*
 * Shows the saved vehicle profiles as a list with one extra row at the end for adding a vehicle.
 * Profile rows use item_profile_vehicle and the trailing row uses item_create_vehicle_add. The two
 * are told apart by view type 77, which is returned only for the position equal to the list size.
 * Clicks go to a VehicleListCallback as edit, select or add events carrying the adapter position.
 */
package com.elsalia.asatpms.feature.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.VehicleViewHolder> {

    private List<ProfileVehicle> vehicles;
    private VehicleListCallback listener;

    public class VehicleViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageButton editButton;
        RelativeLayout addButton, profileButton;

        public VehicleViewHolder(Context context, View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_profile_vehicle);
            editButton = itemView.findViewById(R.id.btn_profile_vehicle_edit);
            addButton = itemView.findViewById(R.id.btn_add_vehicle);
            profileButton = itemView.findViewById(R.id.btn_profile_vehicle);

            // One holder class serves both layouts, so any lookup can return null depending on
            // which layout was inflated. Only listeners whose views exist are attached: the add
            // row gets the add listener, and profile rows get edit and select.
            if (editButton != null)
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getAdapterPosition is read at click time, not bind time, so the index
                        // sent to the callback matches the adapter's current data.
                        listener.editVehicle(getAdapterPosition());
                    }
                });
            if (addButton != null)
                addButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.addVehicle();
                    }
                });

            if (profileButton != null)
                profileButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.selectVehicle(getAdapterPosition());
                    }
                });
        }
    }

    public VehicleListAdapter(Context context, List<ProfileVehicle> vehicles, VehicleListCallback listener) {
        this.vehicles = vehicles;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // The count is always the profile count plus one for the add row. An empty list gives 1,
        // so only the add row is shown.
        if (vehicles.size() == 0)
            return 1;
        else
            return vehicles.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position equal to size is the add row; with three profiles that is position 3. All
        // other positions fall back to the default view type.
        if (position == vehicles.size())
            return 77;
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(VehicleViewHolder holder, int position) {
        if (getItemViewType(position) == 77) {
            //This is the add button row, nothing to bind
        } else {
            // Positions below size map one-to-one to list indices, since the add row was filtered
            // out above.
            ProfileVehicle vehicle = vehicles.get(position);
            holder.nameText.setText(vehicle.getName());
        }
    }

    @Override
    public VehicleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == 77) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflate the custom layout
            View view = inflater.inflate(R.layout.item_create_vehicle_add, parent, false);

            // Return a new holder instance
            return new VehicleViewHolder(context, view);
        } else {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Inflate the custom layout
            View view = inflater.inflate(R.layout.item_profile_vehicle, parent, false);

            // Return a new holder instance
            return new VehicleViewHolder(context, view);
        }
    }

    /**
     * This does not notify the adapter. VehicleListFragment.showVehicles calls
     * notifyDataSetChanged right after it.
     */
    public void setVehicles(List<ProfileVehicle> vehicles) {
        this.vehicles = vehicles;
    }
}
