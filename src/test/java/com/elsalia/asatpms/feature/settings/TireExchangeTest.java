/*
 * Tests the tyre exchange screen for part types 10, 12 and 22. Each vehicle is stored with
 * positions 1, 2, 3 and 5 and then opened from the explain screen. The test checks which diagram
 * fragment fills the container. It then ticks check boxes found by their position label and swaps
 * them. The stored tyre array is read back as a string of position IDs, so a swap shows as slots
 * exchanging their tyres.
 */
package com.elsalia.asatpms.feature.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.feature.settings.exchange.ActivityExchange;
import com.elsalia.asatpms.feature.settings.exchange.ActivityExchangeExplain;
import com.elsalia.asatpms.feature.settings.exchange.ExchangeAllFragment;
import com.elsalia.asatpms.feature.settings.exchange.ExchangeHeadFragment;
import com.elsalia.asatpms.feature.settings.exchange.TrailerExchangeFragment;
import com.elsalia.asatpms.model.Tire;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TireExchangeTest extends Screens {

    private ActivityExchange exchange(int size, Class<?> fragment) {
        storeVehicle(size, 1, 2, 3, 5);
        ActivityExchangeExplain explain = open(ActivityExchangeExplain.class, null);
        tap(explain.findViewById(R.id.btn_start));
        ActivityExchange exchange = next(explain, ActivityExchange.class);
        // The diagram is looked up through the activity's framework fragment manager, and the
        // class must match the one expected for the part type.
        assertEquals(fragment, exchange.getFragmentManager().findFragmentById(R.id.container_exchange).getClass());
        return exchange;
    }

    /**
     * Depth-first search for the first CheckBox whose text equals the position. It returns null
     * when none matches, which makes select and checked throw.
     */
    private static CheckBox box(View view, String position) {
        if (view instanceof CheckBox && ((CheckBox) view).getText().toString().equals(position)) return (CheckBox) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            CheckBox found = box(((ViewGroup) view).getChildAt(i), position);
            if (found != null) return found;
        }
        return null;
    }

    /** The stored vehicle's tyre list, by position ID ("-" for an empty slot). */
    private static String storedTires() {
        StringBuilder out = new StringBuilder();
        // Example: positions 1, 2, 3 and 5 on type 10 read "123-5-----", one character per slot.
        for (Tire tire : stored().getVehicle().getTires()) out.append(tire == null ? "-" : tire.getPositionId());
        return out.toString();
    }

    private static void select(Activity exchange, String... positions) {
        for (String position : positions) tap(box(exchange.findViewById(R.id.container_exchange), position));
    }

    private static boolean checked(Activity exchange, String position) {
        return box(exchange.findViewById(R.id.container_exchange), position).isChecked();
    }

    @Test
    public void swapExchangesTwoSelectedTyresAndStoresTheVehicle() {
        ActivityExchange exchange = exchange(10, ExchangeHeadFragment.class);
        List<Intent> heard = listen(ActionNames.ACTION_TAB_RELEASE);
        View swap = exchange.findViewById(R.id.btn_done_bottombar);
        select(exchange, "2");
        // With one box ticked the swap button stays hidden.
        assertEquals(View.GONE, swap.getVisibility());
        select(exchange, "5");
        assertTrue(swap.isShown() && swap.isEnabled());
        select(exchange, "1");
        // A third box is refused while two are already selected.
        assertFalse(checked(exchange, "1"));

        tap(swap);
        // The tyres in slots 1 and 4 trade places and keep their IDs, so "123-5-----" becomes
        // "153-2-----".
        assertEquals("153-2-----", storedTires());
        // The listener was registered after the screen opened, so this is the one tab-release sent
        // by the swap.
        assertEquals(1, heard.size());
        // The ticks are cleared only after the clock moves on, here by one second.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(checked(exchange, "2") || checked(exchange, "5"));

        // reset clears a selection: two new ones are taken afterwards
        select(exchange, "1", "3");
        // The exit button acts as a reset here, not as leaving the screen.
        tap(exchange.findViewById(R.id.btn_exit_bottombar));
        assertFalse(checked(exchange, "1") || checked(exchange, "3"));
        select(exchange, "2", "3");
        assertTrue(checked(exchange, "2") && checked(exchange, "3") && swap.isEnabled());

        // The back button is what finishes the activity.
        tap(exchange.findViewById(R.id.btn_back_bottombar));
        assertTrue(exchange.isFinishing());
    }

    /**
     * Swapping 1 and 3 turns "123-5" into "321-5", followed by one "-" for each remaining slot of
     * the part type.
     */
    private void swapOneAndThree(int size, Class<?> fragment, String stored) {
        ActivityExchange exchange = exchange(size, fragment);
        select(exchange, "1", "3");
        tap(exchange.findViewById(R.id.btn_done_bottombar));
        assertEquals(stored, storedTires());
    }

    @Test
    public void trailerSwapsInItsDiagram() {
        swapOneAndThree(12, TrailerExchangeFragment.class, "321-5-------");
    }

    @Test
    public void fullVehicleSwapsInItsDiagram() {
        swapOneAndThree(22, ExchangeAllFragment.class, "321-5-----------------");
    }
}
