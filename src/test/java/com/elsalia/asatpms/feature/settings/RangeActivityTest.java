/*
 * Checks RangeActivity, the screen of pressure and temperature ranges, using the Screens base
 * class to store a vehicle, open the activity, drag and tap views and read what is stored. The
 * first test drags a range thumb and a temperature bar and toggles the temperature boxes. It then
 * presses back and checks that the stored MonitorData holds the new values and that one
 * tab-release broadcast went out, and only at back. The second test checks which part titles are
 * shown for three vehicle sizes.
 */
package com.elsalia.asatpms.feature.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.feature.settings.range.RangeActivity;
import com.elsalia.asatpms.feature.settings.range.RangeSeekBar;
import com.elsalia.asatpms.model.MonitorData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RangeActivityTest extends Screens {

    private static String text(RangeActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void dragsAndBoxesChangeTheRangesAndBackSavesThem() {
        storeVehicle(22, 1, 2, 3, 4);
        // The list from listen is checked empty while editing and holding one intent after back,
        // so the release is announced only when leaving the screen.
        List<Intent> heard = listen(ActionNames.ACTION_TAB_RELEASE);
        RangeActivity a = open(RangeActivity.class, null);
        assertEquals("28 - 130 psi", text(a, R.id.tv_pressure_rear_tire));
        assertEquals("212.0 °F", text(a, R.id.tv_temperature_rear_tire));
        assertEquals("°F", text(a, R.id.checkBox_temp_unit));

        // the front range's lower thumb (28 of 0..217) dragged to the right end stops at the upper one
        View bar = ((ViewGroup) a.findViewById(R.id.llFrontPreasureValue)).getChildAt(0);
        assertTrue(bar instanceof RangeSeekBar);
        // Dragging from x 0 to the bar's width pushes the lower thumb past the upper one; "130 -
        // 130 psi" shows it stops at the upper thumb.
        drag(bar, 0, bar.getWidth());
        assertEquals("130 - 130 psi", text(a, R.id.tv_pressure_front_tire));

        View rearTemperature = a.findViewById(R.id.sb_rear_tire_temperature);
        drag(rearTemperature, 0, rearTemperature.getWidth());
        assertEquals("257.0 °F", text(a, R.id.tv_temperature_rear_tire));

        tap(a.findViewById(R.id.checkBox_temp_enable));
        assertTrue(prefs().isShowTemperature());
        // Switching the unit converts the shown values: 257.0 °F becomes 125.0 °C, since (257 −
        // 32) × 5 / 9 = 125.
        tap(a.findViewById(R.id.checkBox_temp_unit));
        assertEquals("°C", text(a, R.id.checkBox_temp_unit));
        assertEquals("125.0 °C", text(a, R.id.tv_temperature_rear_tire));
        assertEquals("100.0 °C", text(a, R.id.tv_temperature_trailer_tire));

        assertEquals(0, heard.size());
        tap(a.findViewById(R.id.btn_back_bottombar));
        MonitorData saved = stored().getMonitorData();
        // Pressures are compared within 0.5 and temperatures within 0.01, and the unit stored
        // after the switch to °C is 0.
        assertEquals(130, saved.getFrontTireRangeStart(), 0.5);
        assertEquals(130, saved.getFrontTireRangeEnd(), 0.5);
        assertEquals(125, saved.getRearTireTemperature(), 0.01);
        assertEquals(100, saved.getTrailerTireTemperature(), 0.01);
        assertEquals(0, saved.getTemperatureUnit());
        assertEquals(1, heard.size());
        assertTrue(a.isFinishing());
    }

    @Test
    public void eachVehicleSizeShowsItsParts() {
        int[] sizes = {10, 12, 22};
        // Expected titles for each size, each followed by "|": size 10 shows front and rear, 12
        // only the trailer, and 22 all three.
        String[] shown = {"Vehicle 1 front tires|Vehicle 1 rear tires|", "Vehicle 1 trailer tires|", "Vehicle 1 front tires|Vehicle 1 rear tires|Vehicle 1 trailer tires|"};
        for (int i = 0; i < sizes.length; i++) {
            storeVehicle(sizes[i], 1, 2, 3);
            RangeActivity a = open(RangeActivity.class, null);
            String parts = "";
            for (int title : new int[]{R.id.tv_title_front_tire, R.id.tv_title_rear_tire, R.id.tv_title_trailer_tire}) {
                // isShown is true only when the view and all its ancestors are visible, so a title
                // hidden through its parent also counts as absent.
                if (a.findViewById(title).isShown()) parts += text(a, title) + "|";
            }
            assertEquals(shown[i], parts);
        }
    }
}
