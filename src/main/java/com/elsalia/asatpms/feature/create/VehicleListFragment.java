/*
 * Hosts the vehicle profile list and routes its actions through VehiclePresenter, which reads and
 * writes the list in AppPreferences and calls back through CreateVehicleView. onCreateView must
 * run before onResume, because it builds the adapter and presenter that the reload in onResume
 * uses. Every reload tells the rest of the app through a local broadcast whether any vehicle
 * exists: an empty list sends the tab lock action, a non-empty one sends tab release. Rename and
 * delete come from the edit dialog, which is dismissed before the presenter changes the list.
 */
package com.elsalia.asatpms.feature.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.create.dialog.EditVehicleDialog;
import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

import common.android.util.Logger;

public class VehicleListFragment extends Fragment implements VehicleListCallback, CreateVehicleView {

    private RecyclerView recyclerView;
    private VehicleListAdapter adapter;
    private EditVehicleDialog editDialog;
    private VehiclePresenter presenter;

    public void sendProfileReloadBroadcast() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ActionNames.ACTION_TAB_LOCK));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up a vehicle saved by ActivityCreateDetail. That screen
        // writes straight to AppPreferences, not through the presenter.
        onProfileUpdated();
        Logger.log(VehicleListFragment.class.getSimpleName(), "onResume");
    }

    public void onProfileUpdated() {
        Logger.log(VehicleListFragment.class.getSimpleName(), "onProfileUpdated");
        presenter.reloadVehicles();
    }

    @Override
    public void showVehicles(List<ProfileVehicle> vehicles) {
        Logger.log(VehicleListFragment.class.getSimpleName(), "refreshList");
        adapter.setVehicles(vehicles);
        adapter.notifyDataSetChanged();
        //if vehicle list is empty
        if (vehicles.size() == 0) {
            // An empty list sends the tab lock action. The adapter still shows its add row.
            sendProfileReloadBroadcast();
        } else {
            // The presenter keeps the selected or newest vehicle at index 0, so scrolling to the
            // top shows it.
            recyclerView.scrollToPosition(0);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
        }
    }

    @Override
    public void addVehicle() {
        Intent intent = new Intent(getActivity(), ActivityCreateVehicle.class);
        // This is started from the host activity, not the fragment, so the result for request code
        // 7935 arrives in that activity's onActivityResult.
        getActivity().startActivityForResult(intent, 7935);
    }

    @Override
    public void renameVehicle(int index, String newName) {
        // The dialog is null if it was never opened or restored. Dismissing it first closes it
        // before the presenter redraws the list.
        if (editDialog != null) {
            editDialog.dismiss();
        }
        presenter.renameVehicle(index, newName);
    }

    @Override
    public void showEditDialog(ProfileVehicle vehicle, int index) {
        // The reference is kept so that renameVehicle and deleteVehicle can close this dialog
        // later.
        editDialog = EditVehicleDialog.newInstance(vehicle.getName(), index);
        editDialog.show(getChildFragmentManager(), EditVehicleDialog.class.getSimpleName());
    }

    @Override
    public void editVehicle(int index) {
        Logger.log(VehicleListFragment.class.getSimpleName(), "onProfileEdit position =" + index);
        presenter.editVehicle(index);
    }

    @Override
    public void selectVehicle(int index) {
        Logger.log(VehicleListFragment.class.getSimpleName(), "onProfileSelected ");
        presenter.selectVehicle(index);
    }

    @Override
    public void onVehicleSelected() {
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ActionNames.ACTION_NAVIGATION_TO_DASHBOARD));
    }

    @Override
    public void deleteVehicle(int index) {
        if (editDialog != null)
            editDialog.dismiss();
        presenter.deleteVehicle(index);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_vehicle, container, false);
        AppPreferences preferences = new AppPreferences(getActivity());
        adapter = new VehicleListAdapter(getActivity(), preferences.getVehicles(), this);
        recyclerView = view.findViewById(R.id.rv_create);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
        presenter = new VehiclePresenter(this, preferences);
        // Recovers a dialog that the child fragment manager restored after recreation, so rename
        // and delete can still dismiss it.
        editDialog = (EditVehicleDialog) getChildFragmentManager().findFragmentByTag(EditVehicleDialog.class.getSimpleName());
        return view;
    }
}
