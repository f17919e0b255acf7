/*
 * Explains tire exchange and opens ActivityExchange for a result from its start button; the exit
 * and done bar buttons are hidden and back just closes the screen. When the exchange screen
 * returns RESULT_OK through its back button, this screen finishes too, so the user leaves both at
 * once.
 */
package com.elsalia.asatpms.feature.settings.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elsalia.asatpms.BottomBarActivity;
import com.elsalia.asatpms.R;

/**
 * The activity
 * to explain the exchange tire functionality.
 * 
 */
public class ActivityExchangeExplain extends BottomBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_explain);

		setupToolbar();

		startButton = findViewById(R.id.btn_start);

		getBackButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				finish();
			}
		});

		getExitButton().setVisibility(View.GONE);
		getDoneButton().setVisibility(View.GONE);

		startButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivityForResult(new Intent(ActivityExchangeExplain.this, ActivityExchange.class), REQUEST_CODE_START_ACTIVITY_TIRE_EXCHANGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK closes this screen; leaving ActivityExchange with the system back key
		// yields RESULT_CANCELED and returns here.
		if (requestCode == REQUEST_CODE_START_ACTIVITY_TIRE_EXCHANGE && resultCode == RESULT_OK)
		{
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private Button startButton;

	/**
	 * Only needs to be distinct among the requests this activity starts.
	 */
	private static final int REQUEST_CODE_START_ACTIVITY_TIRE_EXCHANGE = 7935;
}
