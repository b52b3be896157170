/*
 * Builds the diagnostic menu for the vehicle chosen earlier, with row labels set by
 * MyApplication.str_ecu_vehicle and flag_ecu and shown through MenuAdapter. As
 * MenuAdapter.AdapterCallback, onMethodCallback asks for confirmation before clearing faults.
 * Confirmed actions are written as text commands to the shared MyApplication.outputStream. Replies
 * arrive as "NewServiceNotification" broadcasts, handled while the activity is started; they close
 * the shared progress dialog and either report the clear result or return to HomeActivity.
 */
package in.brarovia.diangle;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

public class MenuActivity extends AppCompatActivity implements MenuAdapter.AdapterCallback{

    ArrayList<String> myValues = new ArrayList<>();
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;
    Snackbar snackbar;
    MyApplication app;
    private MenuAdapter adapter;
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        toolbar = (Toolbar) findViewById(R.id.toolbar_m);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        toolbar.setTitle("TDS");
        // The title colour has alpha 00, so the title is fully transparent and only the subtitle
        // showing the vehicle name is visible.
        toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
        toolbar.setSubtitle(MyApplication.str_ecu_vehicle);
        toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));

        app = new MyApplication(this);

        // One specific vehicle name gets its own five-row menu before flag_ecu is checked. Every
        // other vehicle's rows are chosen by flag_ecu.
        if("Super Ace Mint (BSIV) 1.4L Dicor".equals(MyApplication.str_ecu_vehicle)) {
            myValues.add("ECU Details");
            myValues.add("Read Faults");
            myValues.add("Clear Faults");
            myValues.add("Vehicle Parameters");
            myValues.add("Performance Analysis");
        }else{

            // flag_ecu picks the row set: 1 gives seven rows, 2 or 4 give six, 6 gives five, and
            // 3, 5 or 7 give four. Any other value leaves the list empty.
            if (MyApplication.flag_ecu == 1) {
                myValues.add("ECU Details");
                myValues.add("Read Faults");
                myValues.add("Clear Faults");
                myValues.add("Vehicle Parameters");
                myValues.add("Test Actuators");
                myValues.add("Freeze Frame");
                myValues.add("Performance Analysis");
            } else if (MyApplication.flag_ecu == 2 || MyApplication.flag_ecu == 4) {
                myValues.add("ECU Details");
                myValues.add("Read Faults");
                myValues.add("Clear Faults");
                myValues.add("Vehicle Parameters");
                myValues.add("Test Actuators");
                myValues.add("Performance Analysis");
            } else if (MyApplication.flag_ecu == 6) {
                myValues.add("ECU Details");
                myValues.add("Read Faults");
                myValues.add("Clear Faults");
                myValues.add("Vehicle Parameters");
                myValues.add("Freeze Frame");
            } else if (MyApplication.flag_ecu == 3 || MyApplication.flag_ecu == 5 || MyApplication.flag_ecu == 7) {
                myValues.add("ECU Details");
                myValues.add("Read Faults");
                myValues.add("Clear Faults");
                myValues.add("Vehicle Parameters");
            }
        }

        adapter = new MenuAdapter(myValues,this);
        RecyclerView myView = (RecyclerView) findViewById(R.id.recyclerview);
        myView.setHasFixedSize(true);
        myView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        myView.setLayoutManager(llm);
    }

    @Override
    public void onBackPressed(){
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Do you want exit this session?");
        builder1.setCancelable(true);
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // finish() only schedules teardown, so the exit command below is still
                        // written. flag_exit is set before either step.
                        MyApplication.flag_exit = 1;
                        finish();
                        try {
                            String str = "#EXIT\r\n";

                            byte[] msg = str.getBytes();
                            MyApplication.outputStream.write(msg);
                            MyApplication.outputStream.flush();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        dialog.cancel();
                    }
                });
        builder1.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });
        AlertDialog alert11 = builder1.create();
        alert11.show();

    }

    @Override
    public void onMethodCallback(){

        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage("Do you want to Clear DTC's");
        builder1.setCancelable(true);
        builder1.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        try {
                            // The receiver treats "SUCCESS" and "FAIL" as the outcome and
                            // dismisses the progress dialog opened here.
                            String str = "CL\r\n";

                            byte[] msg = str.getBytes();
                            MyApplication.outputStream.write(msg);
                            MyApplication.outputStream.flush();
                            // Shown only if the write and flush succeed, because an exception
                            // jumps past these two lines.
                            MyApplication.pd.show();
                            MyApplication.pd.setMessage("Clearing DTC...");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        dialog.cancel();
                    }
                });

        builder1.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }


    @Override
    protected void onStart(){
        super.onStart();

        // Registered on each start and removed in onStop, so replies are handled only while the
        // menu is visible. Only senders holding MODULE_DATA_PERMISSION can reach it.
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }
    @Override
    public void onStop(){
        super.onStop();
        unregisterReceiver(mMessageReceiver);
    }

    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context aContext, final Intent aIntent) {

            // tc is cleared on every broadcast, even when the intent carries no extras or the
            // message matches no branch.
            MyApplication.tc.clear();
            Bundle extras = aIntent.getExtras();
            if (extras != null) {

                String messageStr = extras.getString("Data");
                // Only exact matches after trimming are handled. Any other text does nothing
                // beyond the tc clear above.
                if (messageStr.trim().equals("DISCONNECT")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(MenuActivity.this);
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                                    // CLEAR_TOP removes the activities above an existing
                                    // HomeActivity in the task, so going back does not return to
                                    // this menu.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            });

                    android.app.AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().equals("SUCCESS")) {

                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(MenuActivity.this);
                    builder1.setMessage("DTC cleared successfully");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    android.app.AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().equals("FAIL")) {

                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    android.app.AlertDialog.Builder builder1 = new android.app.AlertDialog.Builder(MenuActivity.this);
                    builder1.setMessage("DTC clear failed");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    dialog.cancel();
                                }
                            });

                    android.app.AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().equals("bt_fail")) {

                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    // Unlike the DISCONNECT branch, HomeActivity starts right after the bar is
                    // shown, without waiting for a tap.
                    snackbar.make(findViewById(android.R.id.content), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();
                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }

    }
}
