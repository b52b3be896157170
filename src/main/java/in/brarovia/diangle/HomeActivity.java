/*
 * Start screen: shows the vehicle fragments under three tabs and owns the Bluetooth link that the
 * other screens use. While flag_bt_state is 0, onCreate asks for Bluetooth to be enabled if needed
 * and then lists the paired devices. The chosen device is connected on a background thread, which
 * publishes the socket's output stream in MyApplication for DisplayActivity.send and turns each
 * non-blank line read from the socket into a broadcast. When reading ends, the thread clears that
 * shared state and broadcasts "bt_fail", and the list screens answer it by returning here.
 */
package in.brarovia.diangle;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Launcher: connects to the module over Bluetooth and shows the SCV, LCV and HCV vehicle lists.
 */
public class HomeActivity extends AppCompatActivity implements RecyclerViewAdapter.AdapterCallback {

    static final int REQUEST_ENABLE_BT = 1;
    static final int REQUEST_FINE_LOCATION = 3;
    /**
     * Tab order matters: show_vehicles maps positions 0, 1 and 2 to the SCV, LCV and HCV
     * fragments.
     */
    static final String[] arr_vehicle_tabs = {"SCV", "LCV", "HCV"};

    Toolbar toolbar;
    TabLayout tabLayout;
    MyApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        toolbar = (Toolbar) findViewById(R.id.toolbar_home);
        toolbar.setTitle("TDS");
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitle("Select Vehicle");
        toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));
        setSupportActionBar(toolbar);

        app = new MyApplication(this);

        tabLayout = (TabLayout) findViewById(R.id.tabs_home);
        tabLayout.setTabTextColors(Color.LTGRAY, Color.WHITE);
        for (String str_tab : arr_vehicle_tabs) {
            tabLayout.addTab(tabLayout.newTab().setText(str_tab));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                show_vehicles(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        // Tab selection fires only on a change, so the first tab's fragment is shown directly.
        show_vehicles(0);

        // The permission lets GPSTracker read a last known fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_FINE_LOCATION);
        }

        MyApplication.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Skipped while a connection is marked open (flag_bt_state 1), for example when this
        // activity is recreated after a connection was made.
        if (MyApplication.flag_bt_state == 0) {
            select_module();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        app = new MyApplication(this);
    }

    public void show_vehicles(int position) {
        Fragment fragment;
        // Any position other than 1 or 2, including 0, gives the SCV fragment. replace drops the
        // previous tab's fragment.
        if (position == 1) {
            fragment = new LCVFragment();
        } else if (position == 2) {
            fragment = new HCVFragment();
        } else {
            fragment = new SCVFragment();
        }
        getFragmentManager().beginTransaction().replace(R.id.frame_home, fragment).commit();
    }

    /**
     * Lets the user pick one of the paired devices as the module.
     */
    public void select_module() {
        if (MyApplication.bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        // The system asks the user to enable Bluetooth. onActivityResult calls this method again
        // only if the user agrees; a refusal ends without a picker.
        if (!MyApplication.bluetoothAdapter.isEnabled()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
            return;
        }
        // Only bonded devices are offered, and no discovery is run.
        final ArrayList<BluetoothDevice> devices = new ArrayList<>(MyApplication.bluetoothAdapter.getBondedDevices());
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        if (devices.isEmpty()) {
            builder1.setMessage("No paired module found, pair the module in Bluetooth settings");
            builder1.setPositiveButton("ok", null);
        } else {
            String[] arr_devices = new String[devices.size()];
            for (int i = 0; i < devices.size(); i++) {
                String str_name = devices.get(i).getName();
                // The label is the name followed by the address, or the address alone when the
                // name is null.
                arr_devices[i] = (str_name == null ? "" : str_name + " ") + devices.get(i).getAddress();
            }
            builder1.setTitle("Select Module");
            builder1.setItems(arr_devices, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // devices is final so the listener can index it with the tapped position.
                    connect(devices.get(which));
                }
            });
        }
        builder1.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Resumes select_module only after the user has enabled Bluetooth.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            select_module();
        }
    }

    /**
     * Opens the RFCOMM socket with MY_UUID, then broadcasts every line the module sends, to this app
     * alone, as "NewServiceNotification" with extra "Data"; a broken connection is broadcast as "bt_fail".
     */
    public void connect(final BluetoothDevice device) {
        // The dialog is shown on the UI thread before the worker starts, and the worker dismisses
        // it once connect succeeds.
        try {
            MyApplication.pd.show();
            MyApplication.pd.setMessage("Connecting to module...");
        } catch (Exception e) {
            e.printStackTrace();
        }
        new Thread(new Runnable() {
            public void run() {
                BluetoothSocket socket = null;
                try {
                    socket = device.createRfcommSocketToServiceRecord(MyApplication.MY_UUID);
                    // Stored before connecting so the ownership check after the read loop
                    // recognises this attempt, even when connect throws.
                    MyApplication.bluetoothSocket = socket;
                    // Discovery is cancelled because a running discovery slows an RFCOMM connect.
                    MyApplication.bluetoothAdapter.cancelDiscovery();
                    socket.connect();
                    // Set only after connect returns, so send writes only to a socket that
                    // connected.
                    MyApplication.outputStream = socket.getOutputStream();
                    MyApplication.flag_bt_state = 1;
                    // The dialog must be touched on the UI thread, while this thread goes on to
                    // block in readLine.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                MyApplication.pd.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    String line;
                    // readLine blocks until a line ends. It returns null when the stream closes
                    // and throws IOException when the link breaks; either one leaves the loop.
                    while ((line = reader.readLine()) != null) {
                        // Blank lines are dropped, and the rest are trimmed so receivers can
                        // compare exact words such as DISCONNECT.
                        if (!line.trim().equals("")) {
                            notify_screen(line.trim());
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // a newer connection has replaced this one: leave it alone
                if (MyApplication.bluetoothSocket == socket) {
                    // With outputStream null, a later send fails inside its own catch instead of
                    // writing to the dead socket.
                    MyApplication.flag_bt_state = 0;
                    MyApplication.outputStream = null;
                    notify_screen("bt_fail");
                }
            }
        }).start();
    }

    /**
     * Uses the application context so it can be called from the worker thread. The permission
     * argument limits delivery to receivers holding MODULE_DATA_PERMISSION.
     */
    void notify_screen(String str_data) {
        Intent intent = new Intent("NewServiceNotification");
        intent.putExtra("Data", str_data);
        getApplicationContext().sendBroadcast(intent, MyApplication.MODULE_DATA_PERMISSION);
    }

    /**
     * The vehicle lists offer no "Clear Faults"; MenuActivity clears them.
     */
    @Override
    public void onMethodCallback() {
    }
}
