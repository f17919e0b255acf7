/*
 * Hosts the tire-exchange screen. It loads the stored vehicle list, takes the first vehicle and
 * attaches one of three fragments, chosen by that vehicle's tire-slot count, passing itself as the
 * ExchangeCallback. The bottom-bar Reset (exit) and Swap (done) buttons start dimmed and disabled,
 * and the fragment turns them on through the callback methods. The buttons reach the fragment only
 * through local broadcasts. When the fragment reports a swap, onTiresChanged writes the tire array
 * into the first stored vehicle and saves the list back. Back returns RESULT_OK, which makes
 * ActivityExchangeExplain close as well.
 */
package com.elsalia.asatpms.feature.settings.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.AppPreferences;
import com.elsalia.asatpms.model.ProfileVehicle;
import com.elsalia.asatpms.model.Tire;
import com.elsalia.asatpms.model.Vehicle;

import java.util.List;

/**
 * The activity
 * for exchanging tires.
 * 
 */
public class ActivityExchange extends BottomBarActivity implements ExchangeCallback
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);

		setupToolbar();

		getBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				setResult(RESULT_OK);
				finish();
			}
		});

		// Reset stays disabled until the fragment calls enableResetButton after the first tire is
		// selected.
		getExitButton().setAlpha(0.2F);
		getExitButton().setEnabled(false);
		getExitButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				// The fragment's receiver clears its selection on this action; the activity itself
				// holds no selection state.
				LocalBroadcastManager.getInstance(ActivityExchange.this).sendBroadcast(new Intent(ActionNames.ACTION_RESET_EXCHANGE));
				getExitButton().setAlpha(0.2F);
				getExitButton().setEnabled(false);
				getDoneButton().setAlpha(0.2F);
				getDoneButton().setEnabled(false);
			}
		});

		getDoneButton().setAlpha(0.2F);
		getDoneButton().setEnabled(false);
		// Swap starts hidden as well as disabled; showSwapButton reveals it as the second tire is
		// picked.
		getDoneButton().setVisibility(View.GONE);
		getDoneButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// On this broadcast the fragment swaps the two selected tires and then calls
				// onTiresChanged.
				LocalBroadcastManager.getInstance(ActivityExchange.this).sendBroadcast(new Intent(ActionNames.ACTION_SAVE_EXCHANGE));
			}
		});

		// Must be set before any callback fires, because onTiresChanged reads it; with no stored
		// vehicles no fragment is attached.
		vehicleStore = new AppPreferences(this);
		if (vehicleStore.getVehicles().size() == 0)
		{
			return;
		}

		// Only the first stored vehicle is edited, both here and in onTiresChanged.
		ProfileVehicle vehicle = vehicleStore.getVehicles().get(0);
		// The fragment is chosen by the number of tire slots of the vehicle
		switch (vehicle.getVehicle().getTires().length)
		{
			// The Vehicle.PART_* constants double as tire counts, and the fragments create that
			// many check boxes; a length matching none of them attaches no fragment.
			case Vehicle.PART_HEAD:
			{
				getFragmentManager().beginTransaction().replace(R.id.container_exchange, ExchangeHeadFragment.newInstance(vehicle, this)).commit();
				break;
			}
			case Vehicle.PART_TRAILER:
			{
				getFragmentManager().beginTransaction().replace(R.id.container_exchange, TrailerExchangeFragment.newInstance(vehicle, this)).commit();
				break;
			}
			case Vehicle.PART_ALL:
			{
				getFragmentManager().beginTransaction().replace(R.id.container_exchange, ExchangeAllFragment.newInstance(vehicle, this)).commit();
				break;
			}
		}
	}

	@Override
	public void onTiresChanged(Tire[] tires)
	{
		// Both buttons are dimmed because the fragment has just cleared its selection, whether or
		// not a swap happened.
		getExitButton().setEnabled(false);
		getExitButton().setAlpha(0.2F);
		getDoneButton().setEnabled(false);
		getDoneButton().setAlpha(0.2F);

		// Reads the list fresh, replaces the first vehicle's tires and writes the whole list back.
		List<ProfileVehicle> vehicleList = vehicleStore.getVehicles();
		vehicleList.get(0).getVehicle().setTires(tires);
		vehicleStore.setVehicles(vehicleList);

		LocalBroadcastManager.getInstance(ActivityExchange.this).sendBroadcast(new Intent(ActionNames.ACTION_TAB_RELEASE));
	}

	@Override
	public void enableResetButton()
	{
		getExitButton().setEnabled(true);
		getExitButton().setAlpha(1.0F);
	}

	@Override
	public void enableSwapButton() {
		getDoneButton().setEnabled(true);
		getDoneButton().setAlpha(1.0F);
	}

	@Override
	public void hideSwapButton() {
		getDoneButton().setVisibility(View.GONE);
	}

	@Override
	public void showSwapButton() {
		getDoneButton().setVisibility(View.VISIBLE);
	}

	/**
	 * Preference-backed vehicle store, null until onCreate runs.
	 */
	private AppPreferences vehicleStore;
}
