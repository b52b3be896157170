/*
 * Tests the fault screens through Session. Read codes appear with their descriptions, go into a
 * log file and open an explanation screen whose kind depends on the ECU. An unanswered or empty
 * read ends in "NO DTC FOUND", and clearing asks first, then reports the module's verdict.
 */
package in.brarovia.diangle;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FaultsTest {

    @Test
    public void readFaultsListsLogsAndExplainsTheCodes() throws Exception {
        // Granted so that the read can write its log to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Read Faults");
        TcActivity tc = follow();
        assertEquals("DTC", sent("DTC"));
        assertTrue(shows("P0100\nMass Air Flow Circuit Malfunction\nP0234\nTurbo Overboost Condition\nP1234\nDescription Not Available\n"));
        // The test reads the first file in the log folder, relying on it being this read's log.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "TDS/DTC").listFiles();
        assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Vehicle:TRUCK BSIII(VP37)\n\nTROUBLE CODES\n\nP0100:Mass Air Flow Circuit Malfunction\n"));

        // ECU 1: causes, remedies and effects; a code with none is not available
        tapRow(tc.lv, "P0234");
        // This code has no cause, remedy or effect entry, so only a toast says so.
        assertEquals("Not Available", ShadowToast.getTextOfLatestToast());
        tapRow(tc.lv, "P0100");
        follow();
        assertEquals("Cause: Air flow sensor wiring open or shorted\nRemedy: Repair the wiring or replace the sensor\nEffect: Engine runs in limp home mode\n",
                texts(((CREActivity) top()).lv));
        back();

        // Refresh sends the request again, and the answer "NA" ends in the no-code dialog.
        shadowOf(tc).clickMenuItem(R.id.action_refresh);
        assertEquals("DTC", sent("DTC"));
        fromModule("NA");
        assertTrue(dialogText().contains("NO DTC FOUND"));
    }

    @Test
    public void statusLedCodesOfTheC55EcuAndTheirGuidelines() throws Exception {
        // two selections of the same ECU's file: its guidelines are loaded once
        menu(0, "ACE (Diesel)", "Dicor 800CC NA (BSIII)", "LD-0,1");
        // select returns to the vehicle lists on the same connection instead of starting again.
        select(0, "ACE (Diesel)", "Dicor 800CC TCIC (BSIV)", "LD-0,1");
        tap("Read Faults");
        TcActivity tc = follow();
        sent("DTC");
        // With this ECU, each code gets a third line with its status.
        assertTrue(shows("P0100\nMass Air Flow Circuit Malfunction\nCONFIRMED\nP0234\nTurbo Overboost Condition\nMEMORIZED\n"
                + "P1234\nDescription Not Available\nTEMPORARY\n"));

        // ECU 3: checks and steps
        tapRow(tc.lv, "P0100");
        TroubleShootActivity guide = follow();
        assertEquals("Check: Check the air flow sensor connector\nStep 1: Measure sensor supply voltage at the connector\n"
                + "Step 2: Replace the air flow sensor if the supply is correct\n", texts(guide.lv));

        // a later visit that the module does not answer: no code is found after seven seconds
        back();
        back();
        // With hold set, the module withholds answers, so only the timeout can end the wait.
        StartApp.module.hold = true;
        tap("Read Faults");
        follow();
        // Advances the main looper's clock by seven seconds, running the delayed timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(dialogText().contains("NO DTC FOUND"));
        // a visit left within the seven seconds says nothing afterwards
        back();
        tap("Read Faults");
        follow();
        back();
        Dialog shown = dialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        // The same latest dialog means the finished screen's timeout raised none.
        assertSame(shown, dialog());
    }

    @Test
    public void clearFaultsAsksThenReportsTheModulesVerdict() throws Exception {
        menu(1, "TRUCK BSIII(VP37)", null, "INITOK");
        tap("Clear Faults");
        assertTrue(dialogText().contains("Do you want to Clear DTC's"));
        positive();
        assertEquals("CL", sent("CL"));
        // Success arrives from the module after CL, so the test polls, and a following FAIL line
        // replaces it.
        assertTrue(waitFor(() -> dialogText().contains("DTC cleared successfully")));
        fromModule("FAIL");
        assertTrue(dialogText().contains("DTC clear failed"));
    }
}
