package in.brarovia.diangle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * START of the app under Robolectric, its host here, doing the phone's part and no more: pairs
 * the module stand-in, launches HomeActivity through the manifest's launcher intent, picks the
 * paired device as a user would, and prints what the screen then shows.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    static ModuleStandIn module;
    static ActivityController<? extends HomeActivity> controller;

    static HomeActivity launch() throws Exception {
        MyApplication.flag_bt_state = 0;
        MyApplication.bluetoothSocket = null;
        MyApplication.outputStream = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("Module");
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singletonList(device)));

        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        controller = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(HomeActivity.class), launcher).setup();
        HomeActivity home = controller.get();

        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> MyApplication.outputStream != null);
        module = new ModuleStandIn(MyApplication.bluetoothSocket);
        waitFor(() -> module.received.size() > 0);
        return home;
    }

    /** Runs the main looper until the condition holds, five seconds at most. */
    static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void start() throws Exception {
        HomeActivity home = launch();
        System.out.println("Title: " + home.toolbar.getTitle() + " - " + home.toolbar.getSubtitle());
        System.out.println("Module says: " + ModuleStandIn.ID + ", app answers: " + module.received.get(0));
        for (int t = 0; t < home.tabLayout.getTabCount(); t++) {
            TabLayout.Tab tab = home.tabLayout.getTabAt(t);
            tab.select();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = (RecyclerView) home.findViewById(R.id.recyclerview);
            System.out.println("Tab " + tab.getText() + (tab.isSelected() ? " (selected)" : "") + ":");
            for (int i = 0; i < list.getChildCount(); i++) {
                System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.text_cardview)).getText());
            }
        }
        module.stop();
    }
}
