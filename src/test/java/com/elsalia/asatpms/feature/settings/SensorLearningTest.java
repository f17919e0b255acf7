/*
 * Drives sensor learning from SensorActivity through SensorExplainActivity to
 * SensorLearningActivity for three modes: deflation, a typed ID and a scanned QR code. Each test
 * starts from a car of type 10 with positions 1, 2 and 5. Each also records three local actions in
 * arrival order, so tests read them by index. Rows are read as "position=text" pairs. Results
 * travel back to the opening activities only when backTo hands them over.
 */
package com.elsalia.asatpms.feature.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elsalia.asatpms.R;
import com.elsalia.asatpms.data.ActionNames;
import com.elsalia.asatpms.data.ExtraKeys;
import com.elsalia.asatpms.feature.settings.sensors.BarcodeScannerActivity;
import com.elsalia.asatpms.feature.settings.sensors.CustomScannerActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorExplainActivity;
import com.elsalia.asatpms.feature.settings.sensors.SensorLearningActivity;
import com.elsalia.asatpms.model.Tire;
import com.google.zxing.client.android.Intents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorLearningTest extends Screens {

    /**
     * Filled in broadcast order; the deflation test indexes it 0 to 3.
     */
    private List<Intent> heard;
    /**
     * Kept so the deflation test can pass results back to this activity and the explain screen.
     */
    private SensorActivity options;
    private SensorExplainActivity explain;

    @Before
    public void vehicle() {
        // Three configured positions give three rows, with row indices 0, 1 and 2 standing for
        // positions 1, 2 and 5.
        storeVehicle(10, 1, 2, 5);
        heard = listen(ActionNames.ACTION_ENABLE_DEFLATION, ActionNames.ACTION_UPDATE_SERVICE_PROFILE, ActionNames.ACTION_TAB_RELEASE);
    }

    /** SensorActivity's mode button, its explanation, and the learning screen its start opens. */
    private SensorLearningActivity learning(int button, String title, String content) {
        options = open(SensorActivity.class, null);
        tap(options.findViewById(button));
        explain = next(options, SensorExplainActivity.class);
        assertEquals(title, ((TextView) explain.findViewById(R.id.tv_sensor_title)).getText().toString());
        // Only a substring of the explanation is checked, not the whole text.
        assertTrue(((TextView) explain.findViewById(R.id.tv_sensor_content)).getText().toString().contains(content));
        tap(explain.findViewById(R.id.btn_start));
        SensorLearningActivity learning = next(explain, SensorLearningActivity.class);
        assertEquals("Vehicle 1", ((TextView) learning.findViewById(R.id.tv_title_sensors_learning)).getText().toString());
        return learning;
    }

    /**
     * Reads only children the RecyclerView has laid out. Three rows read as "1=ID? 2=ID? 5=ID?",
     * trim removes the trailing space, and an empty list gives "".
     */
    private static String rows(SensorLearningActivity learning) {
        RecyclerView list = learning.findViewById(R.id.rv_learning);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_id_position_learning)).getText()).append('=')
                    .append(((TextView) list.getChildAt(i).findViewById(R.id.tv_id_sensor)).getText()).append(' ');
        }
        return out.toString().trim();
    }

    private static DialogFragment tapRow(SensorLearningActivity learning, int row) {
        tap(((RecyclerView) learning.findViewById(R.id.rv_learning)).getChildAt(row));
        List<?> shown = learning.getSupportFragmentManager().getFragments();
        // The most recently added fragment is taken as the dialog; no fragment yields null, as in
        // QR mode where a row tap opens a screen instead.
        return shown.isEmpty() ? null : (DialogFragment) shown.get(shown.size() - 1);
    }

    private static void backTo(Activity opener, Activity done) {
        // Fails unless the finished screen has called finish.
        assertTrue(done.isFinishing());
        // Gives the opener the result code and data the finished screen set, matched by the intent
        // that started it.
        shadowOf(opener).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void deflationFeedIsShownConfirmedAndDoneStoresIt() {
        SensorLearningActivity learning = learning(R.id.btn_learning_deflation, "Learn by deflation", "air out");
        // Every position starts without a sensor ID.
        assertEquals("1=ID? 2=ID? 5=ID?", rows(learning));
        DialogFragment dialog = tapRow(learning, 1);
        // Tapping row 1 marks position 2 as learning and sends the first broadcast, which enables
        // deflation.
        assertEquals("1=ID? 2=Learning… 5=ID?", rows(learning));
        assertTrue(heard.get(0).getBooleanExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, false));

        // Stands in for the service reporting a sensor heard during deflation; the lower-case ID
        // shows up upper-cased in the dialog.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent(ActionNames.ACTION_DEFLATION_INFO).putExtra(ExtraKeys.EXTRA_ID_SENSOR, "a1b2c"));
        // Needed because the local broadcast is only delivered when the looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("A1B2C", ((TextView) dialog.requireView().findViewById(R.id.tv_id_sensor_learning_deflation)).getText().toString());
        tap(dialog.requireView().findViewById(R.id.btn_confirm_deflation));
        assertEquals("1=ID? 2=A1B2C 5=ID?", rows(learning));
        // The default of true makes this fail when the disable broadcast lacks the extra.
        assertFalse(heard.get(1).getBooleanExtra(ExtraKeys.EXTRA_IS_DEFLATION_ENABLED, true));

        // Done: the vehicle BeaconService loads (the first stored) holds the ID; the service is told to reload
        tap(learning.findViewById(R.id.btn_done_bottombar));
        Tire[] tires = stored().getVehicle().getTires();
        // Slots 0, 1 and 4 are positions 1, 2 and 5; only position 2 received an ID.
        assertEquals("null A1B2C null", tires[0].getSensorId() + " " + tires[1].getSensorId() + " " + tires[4].getSensorId());
        assertEquals(ActionNames.ACTION_UPDATE_SERVICE_PROFILE, heard.get(2).getAction());
        // Results go back innermost first; the tab-release broadcast comes only after the options
        // screen has the explain screen's result.
        backTo(explain, learning);
        backTo(options, explain);
        assertEquals(ActionNames.ACTION_TAB_RELEASE, heard.get(3).getAction());
    }

    @Test
    public void typedIdMustHaveFiveCharactersAndNotBeUsedByAnotherPosition() {
        SensorLearningActivity learning = learning(R.id.btn_learning_manual, "Type the sensor ID", "5-character");
        DialogFragment dialog = tapRow(learning, 0);
        EditText input = dialog.requireView().findViewById(R.id.et_learning_manual_sensor_id);
        // An empty ID and a three-character ID are both refused; the dialog stays open and
        // position 1 stays in learning.
        for (String refused : new String[]{"", "ab1"}) {
            input.setText(refused);
            tap(dialog.requireView().findViewById(R.id.btn_confirm_learning_manual));
            assertTrue(dialog.getDialog().isShowing());
            assertEquals("1=Learning… 2=ID? 5=ID?", rows(learning));
        }
        input.setText("ab12c");
        tap(dialog.requireView().findViewById(R.id.btn_confirm_learning_manual));
        // A dismissed DialogFragment no longer has a dialog, so the valid ID closed it.
        assertEquals(null, dialog.getDialog());
        assertEquals("1=AB12C 2=ID? 5=ID?", rows(learning));

        // Row 2 is position 5, and typing the ID already held by position 1 raises the general
        // message dialog.
        dialog = tapRow(learning, 2);
        ((EditText) dialog.requireView().findViewById(R.id.et_learning_manual_sensor_id)).setText("AB12C");
        tap(dialog.requireView().findViewById(R.id.btn_confirm_learning_manual));
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_general);
        assertEquals(learning.getString(R.string.id_duplicated), message.getText().toString());
        assertEquals("1=AB12C 2=ID? 5=ID?", rows(learning));
    }

    @Test
    public void scannedFiveCharacterCodeIsAssigned() {
        SensorLearningActivity learning = learning(R.id.btn_learning_qrcode, "Scan the QR code", "QR code");
        // No dialog appears in QR mode; the row tap starts the barcode screen.
        assertEquals(null, tapRow(learning, 2));
        BarcodeScannerActivity scanner = next(learning, BarcodeScannerActivity.class);
        ShadowActivity.IntentForResult scan = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(CustomScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The scanner is limited to QR codes.
        assertEquals("QR_CODE", scan.intent.getStringExtra(Intents.Scan.FORMATS));

        // the camera: what ZXing returns for a read code
        shadowOf(scanner).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "qR5aB"));
        backTo(learning, scanner);
        assertEquals("1=ID? 2=ID? 5=QR5AB", rows(learning));
    }
}
