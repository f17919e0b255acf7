package com.elsalia.asatpms.feature.create;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.feature.create.dialog.EditVehicleDialog;
import com.elsalia.asatpms.model.ProfileVehicle;

import java.util.List;

public class VehicleListFragment extends Fragment implements VehicleListCallback, CreateVehicleView {

    private RecyclerView recyclerView;
    private VehicleListAdapter adapter;
    private EditVehicleDialog editDialog;
    private VehiclePresenter presenter;

    public void sendProfileReloadBroadcast() {
        a.k.a.a_2.b(p()).d(new Intent(ActionNames.ACTION_TAB_LOCK));
    }

    @Override
    public void F0() {
        super.F0();
        onProfileUpdated();
        c.a.a.b_2.b(VehicleListFragment.class.getSimpleName(), "onResume");
    }

    public void onProfileUpdated() {
        c.a.a.b_2.b(VehicleListFragment.class.getSimpleName(), "onProfileUpdated");
        presenter.reloadVehicles();
    }

    @Override
    public void showVehicles(List<ProfileVehicle> vehicles) {
        c.a.a.b_2.b(VehicleListFragment.class.getSimpleName(), "refreshList");
        adapter.setVehicles(vehicles);
        adapter.h();
        //if vehicle list is empty
        if (vehicles.size() == 0) {
            sendProfileReloadBroadcast();
        } else {
            recyclerView.h1(0);
        }
        a.k.a.a_2.b(p()).d(new Intent(ActionNames.ACTION_TAB_RELEASE));
    }

    @Override
    public void addVehicle() {
        Intent intent = new Intent(p(), ActivityCreateVehicle.class);
        p().startActivityForResult(intent, 7935);
    }

    @Override
    public void renameVehicle(int index, String newName) {
        if (editDialog != null) {
            editDialog.E1();
        }
        presenter.renameVehicle(index, newName);
    }

    @Override
    public void showEditDialog(ProfileVehicle vehicle, int index) {
        editDialog = EditVehicleDialog.newInstance(this, vehicle.getName(), index);
        editDialog.L1(C(), com.elsalia.asatpms.R());
    }

    @Override
    public void editVehicle(int index) {
        c.a.a.b_2.b(VehicleListFragment.class.getSimpleName(), "onProfileEdit position =" + index);
        presenter.editVehicle(index);
    }

    @Override
    public void selectVehicle(int index) {
        c.a.a.b_2.b(VehicleListFragment.class.getSimpleName(), "onProfileSelected ");
        presenter.selectVehicle(index);
    }

    @Override
    public void onVehicleSelected() {
        a.k.a.a_2.b(p()).d(new Intent(ActionNames.ACTION_NAVIGATION_TO_DASHBOARD));
    }

    @Override
    public void deleteVehicle(int index) {
        if (editDialog != null)
            editDialog.E1();
        presenter.deleteVehicle(index);
    }

    @Override
    public View o0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_vehicle, container, false);
        AppPreferences preferences = new AppPreferences(p());
        adapter = new VehicleListAdapter(p(), preferences.getVehicles(), this);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_create);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(p()));
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setAdapter(adapter);
        presenter = new VehiclePresenter(this, preferences);
        return view;
    }
}
