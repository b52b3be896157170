/*
 * Base of every screen that talks to the module. Subclasses call set_display from onCreate,
 * override request to send their first command through send, and implement on_data to consume each
 * answer line. The receiver registered in onStart routes broadcast lines to on_data and is
 * released in onStop. Commands go out on the shared MyApplication.outputStream while a progress
 * dialog shows, and dismiss_progress closes the dialog once the answer is handled.
 */
package in.brarovia.diangle;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Base of the list screens: the toolbar with the "TDS" title and a subtitle, a list, and a
 * MessageReceiver on "NewServiceNotification" that handles DISCONNECT and bt_fail as the other
 * screens do and hands every other line from the module to on_data.
 */
public abstract class DisplayActivity extends AppCompatActivity {

    Toolbar toolbar;
    ListView lv;
    MyApplication app;
    Snackbar snackbar;
    private MessageReceiver mMessageReceiver;
    /**
     * Guards request so a screen sends its first command only on its first onStart, not again when
     * it returns from another screen.
     */
    private boolean requested = false;

    /**
     * Must run before lv is used, because it inflates the layout and assigns lv. Subclasses call
     * it right after super.onCreate.
     */
    void set_display(String str_subtitle) {
        setContentView(R.layout.activity_display);
        toolbar = (Toolbar) findViewById(R.id.toolbar_d);
        toolbar.setTitle("TDS");
        // The color has alpha 00, so the title is drawn fully transparent.
        toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
        toolbar.setSubtitle(str_subtitle);
        toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));
        setSupportActionBar(toolbar);
        lv = (ListView) findViewById(R.id.listview_d);
        app = new MyApplication(this);
    }

    void send(String str_cmd, String str_progress) {
        try {
            // Commands end with CR LF. If outputStream is null or the write throws, the exception
            // is caught and printed, and the progress dialog is not shown.
            byte[] msg = (str_cmd + "\r\n").getBytes();
            MyApplication.outputStream.write(msg);
            MyApplication.outputStream.flush();
            MyApplication.pd.show();
            MyApplication.pd.setMessage(str_progress);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the comma-separated values of the module's answer, in order.
     */
    void show_values(ArrayList<String> list_value, String messageStr, ArrayAdapter<String> adapter) {
        // Clearing first means a repeated answer replaces the values instead of appending to them.
        // Value k pairs with row k; for example, "12, 3.4,ON" gives 12, 3.4 and ON.
        list_value.clear();
        for (String str_value : messageStr.split(",")) {
            list_value.add(str_value.trim());
        }
        adapter.notifyDataSetChanged();
        dismiss_progress();
    }

    /**
     * Failures are printed and swallowed so answer handling carries on.
     */
    static void dismiss_progress() {
        try {
            MyApplication.pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The command of a parameter set, as its parameters in para_list carry it.
     */
    static String set_command(String str_set_name) {
        // The first parameter whose set name matches supplies the command. An unknown set yields
        // an empty string.
        for (Parameter_Set_Object m : MyApplication.para_list) {
            if (m.str_parameter_set_name.equals(str_set_name)) {
                return m.str_parameter_set_command;
            }
        }
        return "";
    }

    static ArrayList<Parameter_Set_Object> parameter_list() {
        // flag_obd equal to 1 selects the OBD list; any other value selects para_list.
        return MyApplication.flag_obd == 1 ? MyApplication.para_list_obd : MyApplication.para_list;
    }

    /**
     * Asks the module for what the screen shows, once the receiver can take the answer.
     */
    void request() {
    }

    /**
     * Receives each trimmed line except DISCONNECT and bt_fail, on the main thread.
     */
    abstract void on_data(String messageStr);

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        // Only broadcasts sent with MODULE_DATA_PERMISSION reach this receiver. A fresh receiver
        // is made on each start.
        registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        if (!requested) {
            requested = true;
            request();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Paired with the registration in onStart. Lines broadcast while the screen is stopped are
        // never delivered here.
        unregisterReceiver(mMessageReceiver);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            Bundle extras = aIntent.getExtras();
            // Broadcasts that carry no "Data" string are dropped.
            if (extras == null || extras.getString("Data") == null) {
                return;
            }
            String messageStr = extras.getString("Data").trim();
            // Both connection markers close the progress dialog. Neither one reaches on_data.
            if (messageStr.equals("DISCONNECT") || messageStr.equals("bt_fail")) {
                dismiss_progress();
            }
            if (messageStr.equals("DISCONNECT")) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(DisplayActivity.this);
                builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                builder1.setCancelable(true);
                builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                        // CLEAR_TOP returns to an existing HomeActivity and closes the screens
                        // above it.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                });
                builder1.create().show();
            } else if (messageStr.equals("bt_fail")) {
                // A lost Bluetooth link sends the user home at once, without waiting for a tap.
                snackbar.make(lv, "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();
                Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                on_data(messageStr);
            }
        }
    }
}
