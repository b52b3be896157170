/*
 * Shows a vertical list of actuator entries from the shared MyApplication.act_list and reacts to
 * text status messages broadcast under the action NewServiceNotification. The receiver exists only
 * between onStart and onStop, so status broadcasts sent while this screen is stopped are not
 * handled here. Each recognised status word dismisses the shared progress dialog MyApplication.pd.
 * It then either shows a modal dialog or returns to HomeActivity. On TSSREADY it offers an ACTUATE
 * button that writes a TSSEXE command to the shared MyApplication.outputStream.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

public class ActuatorActivity extends AppCompatActivity {

    /**
     * Built once in onCreate from the static MyApplication.act_list rather than from data carried
     * in the Intent.
     */
    private RecyclerViewAdapterAct adapter;
    Toolbar toolbar;
    MyApplication app;
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actuator);

        app = new MyApplication(ActuatorActivity.this);

        toolbar = (Toolbar) findViewById(R.id.toolbar_act);
        toolbar.setTitle("TDS");
        // The alpha byte 00 makes the title text fully transparent, so only the coloured subtitle
        // is visible.
        toolbar.setTitleTextColor(Color.parseColor("#00FFFFFF"));
        toolbar.setSubtitle("Test Actuator");
        toolbar.setSubtitleTextColor(Color.parseColor("#33cccc"));

        adapter = new RecyclerViewAdapterAct(MyApplication.act_list, ActuatorActivity.this);
        RecyclerView myView = (RecyclerView) findViewById(R.id.recyclerview);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes need no full relayout.
        myView.setHasFixedSize(true);
        myView.setAdapter(adapter);

        // Without a layout manager RecyclerView draws no items; this one stacks rows top to
        // bottom.
        LinearLayoutManager llm = new LinearLayoutManager(ActuatorActivity.this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        myView.setLayoutManager(llm);
    }

    // To register broadcast receiver to update UI
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;

    @Override
    protected void onStart() {
        super.onStart();
        // Only broadcasts with exactly this action string reach the receiver.
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        // Passing the permission means only senders holding MyApplication.MODULE_DATA_PERMISSION
        // are delivered here. A new receiver object is created on every onStart.
        this.registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never left attached while the
        // activity is stopped.
        unregisterReceiver(mMessageReceiver);
    }

    /**
     * An inner, non-static class, so it can open dialogs, call findViewById and start activities
     * on the enclosing ActuatorActivity.
     */
    public class MessageReceiver extends BroadcastReceiver {
        public void onReceive(Context aContext, Intent aIntent) {
            // The shared tc list is cleared on every broadcast, before the extras are checked, so
            // even an unknown status word or empty extras empties it.
            MyApplication.tc.clear();

            Bundle extras = aIntent.getExtras();
            if (extras != null) {

                // Every comparison below trims first, so a status with surrounding whitespace or a
                // line ending still matches; for example "TSSOK\r\n" selects the TSSOK branch.
                String messageStr = extras.getString("Data");

                if (messageStr.trim().equals("DISCONNECT")){

                    // Each branch first dismisses the shared progress dialog; any exception from
                    // that is printed and the branch continues to show its own feedback.
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Disconnect path: the user must confirm before being sent back to
                    // HomeActivity.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                            // With CLEAR_TOP, if HomeActivity is already in the task, the
                            // activities above it, including this one, are closed instead of
                            // stacking a new copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    // This call on the built dialog overrides the builder's setCancelable(true),
                    // so back or outside taps cannot close it and the ok button is the only way
                    // out.
                    alert11.setCancelable(false);
                    alert11.show();
                }

                else if (messageStr.trim().equals("bt_fail")){

                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Snackbar.make is static, so the call resolves through the class. The message
                    // is attached to this activity's content view just before navigation leaves
                    // it.
                    snackbar.make(findViewById(android.R.id.content), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();

                    Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Unlike DISCONNECT, navigation happens immediately, without waiting for the
                    // user.
                    startActivity(intent);

                }

                else if (messageStr.trim().equals("TSSREADY")) {

                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Click ACTUATE button, then check and verify whether the mechanical actuation is OK or NOT");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ACTUATE", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            try {
                                // The command is the fixed prefix, the shared position string and
                                // CRLF; with position "2" the bytes sent are TSSEXE2\r\n.
                                byte[] msg = ("TSSEXE" + MyApplication.str_actuation_position + "\r\n").getBytes();
                                MyApplication.outputStream.write(msg);
                                MyApplication.outputStream.flush();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // The dialog closes whether or not the write succeeded; no reply is
                            // awaited here, and any later status arrives through onReceive again.
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setCancelable(false);
                    alert11.show();

                }

                else if (messageStr.trim().equals("TSSNA")) {

                    // TSSNA, like TSSFAIL, TSSOK and TSSBUSY below, only shows a modal information
                    // dialog whose ok button closes it; the activity stays open and nothing is
                    // sent.
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Feature Unaccesible");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setCancelable(false);
                    alert11.show();

                }

                else if (messageStr.trim().equals("TSSFAIL")) {
                    // Reached when the status word is TSSFAIL; the user stays on this screen and
                    // can try again.
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Failed to start the actuation");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setCancelable(false);
                    alert11.show();
                }

                else if (messageStr.trim().equals("TSSOK")) {
                    // TSSOK only reports that actuation began; no further command follows from
                    // here.
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Actuation Initiated");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setCancelable(false);
                    alert11.show();
                }

                else if (messageStr.trim().equals("TSSBUSY")) {
                    // TSSBUSY leaves any running test untouched and just informs the user.
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ActuatorActivity.this);
                    builder1.setMessage("Test is Already In Progress");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.setCancelable(false);
                    alert11.show();
                }
            }
        }
    }
}
