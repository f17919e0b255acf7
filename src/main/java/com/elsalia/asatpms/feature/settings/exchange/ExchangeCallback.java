/*
 * Host-side hooks the exchange fragments call to drive the bottom-bar buttons and report a swapped
 * tire array.
 */
package com.elsalia.asatpms.feature.settings.exchange;

import com.elsalia.asatpms.model.Tire;

public interface ExchangeCallback
{

	void enableResetButton();

	void onTiresChanged(Tire[] changedTires);

	void enableSwapButton();

	void hideSwapButton();

	void showSwapButton();
}
