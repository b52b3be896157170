/*
 * Robolectric tests that drive the app through Session, each opening a session whose vehicle the
 * module accepts with INITOK and then working one menu item. They cover preparing and firing an
 * actuator test, freeze-frame values with units, and reading, validating and writing an
 * adjustment. The last test samples pixels of the analog meter's drawing.
 */
package in.brarovia.diangle;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActuatorsAndAdjustmentsTest {

    @Test
    public void actuatorTestIsPreparedThenActuated() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Test Actuators");
        follow();
        tap("Radiator Fan");
        // The second card has adapter index 1, stored one-based as "2".
        assertEquals("2", MyApplication.str_actuation_position);
        assertEquals("TSSREQ2", sent("TSSREQ"));
        // The prompt comes only after the module answers the prepare request, so the test polls
        // for it.
        assertTrue(waitFor(() -> dialogText().contains("Click ACTUATE button")));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("TSSEXE2", sent("TSSEXE"));
        assertTrue(waitFor(() -> dialogText().contains("Actuation Initiated")));

        // Each later verdict from the module must replace the dialog text, and the code is passed
        // as the assertion message to name the one that fails.
        String[][] verdicts = {{"TSSNA", "Feature Unaccesible"}, {"TSSFAIL", "Failed to start the actuation"}, {"TSSBUSY", "Test is Already In Progress"}};
        for (String[] v : verdicts) {
            fromModule(v[0]);
            assertTrue(v[0], dialogText().contains(v[1]));
        }
    }

    @Test
    public void freezeFrameShowsEachEntryWithItsValue() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Freeze Frame");
        follow();
        assertEquals("FF", sent("FF"));
        // Freeze values arrive after the request, and index 1 is the value shown beside the speed
        // entry with its unit.
        assertTrue(waitFor(() -> MyApplication.freeze_val_list.size() == ModuleStandIn.VALUES));
        assertTrue(screen().contains("Vehicle Speed\n" + MyApplication.freeze_val_list.get(1) + " km/h\n"));
    }

    @Test
    public void adjustmentIsReadCheckedAndWritten() throws Exception {
        MenuActivity menu = menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        MyApplication.flag_adj = 0;
        menu.startActivity(new Intent(menu, AdjustmentsActivity.class));
        AdjustmentsActivity adjustments = follow();
        assertEquals("ADJ_R[A01]", sent("ADJ_R"));
        assertEquals("ADJ_R[A02]", sent("ADJ_R"));
        // An empty string marks an adjustment not yet read, so waiting until there are none leaves
        // both values filled.
        assertTrue(waitFor(() -> !MyApplication.adj_val_list.contains("")));
        assertTrue(MyApplication.adj_val_list.get(0).endsWith(" rpm"));

        tapRow(adjustments.lv, "Idle Speed");
        AdjustmentSettings settings = follow();
        assertEquals(MyApplication.adj_val_list.get(0), settings.tv_actual.getText().toString());
        // The set button is taken as the last child of the field's layout, so this depends on that
        // order.
        LinearLayout form = (LinearLayout) settings.findViewById(R.id.editText).getParent();
        Button set = (Button) form.getChildAt(form.getChildCount() - 1);
        shadowOf(settings).setCurrentFocus(settings.ed_adj);   // the user taps the field to type

        // A number beyond the limits and text that is not a number are refused, each with its own
        // message.
        String[][] refused = {{"5000", "Please enter value between min & max"}, {"fast", "Check The Value"}};
        for (String[] r : refused) {
            settings.ed_adj.setText(r[0]);
            set.performClick();
            assertTrue(r[0], shows(r[1]));
            snackbarGone();
        }
        // the limits themselves are allowed
        settings.ed_adj.setText(settings.tv_min.getText());
        set.performClick();
        assertEquals("ADJ_W[A01](" + settings.tv_min.getText() + ")", sent("ADJ_W"));
        assertTrue(shows("Adjustment Sucess"));
        snackbarGone();
        settings.ed_adj.setText("750");
        set.performClick();
        assertEquals("ADJ_W[A01](750)", sent("ADJ_W"));
        assertTrue(shows("Adjustment Sucess"));
        // After a write, the actual value shows the written number with the unit read earlier.
        assertEquals("750 rpm", settings.tv_actual.getText().toString());

        back();
        assertTrue(screen().contains("Idle Speed\n750 rpm\n"));
    }

    /**
     * Native graphics mode makes drawing produce real pixels, which the assertions below read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void analogMeterDrawsADialWithANeedle() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        AnalogMeter meter = test.am;
        assertSame(meter, test.findViewById(R.id.Am));
        // Layout gives the meter a 200-pixel square, so the sampled points lie inside it.
        meter.layout(0, 0, 200, 200);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        meter.draw(new Canvas(bitmap));
        assertEquals(Color.DKGRAY, bitmap.getPixel(100, 12));   // top of the dial
        assertEquals(Color.RED, bitmap.getPixel(75, 125));      // needle at zero, lower left
        // Zero is a fully transparent pixel, meaning nothing is drawn there.
        assertEquals(0, bitmap.getPixel(100, 188));             // the dial's open bottom
    }
}
