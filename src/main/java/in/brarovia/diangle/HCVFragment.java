/*
 * Shows a fixed one-entry vehicle list and reacts to status messages broadcast from the module
 * connection. The MessageReceiver, registered between onStart and onStop, matches each message
 * against a chain of status words. Progress words update the shared MyApplication.pd dialog and
 * failures show dialogs. Initialisation success or an "LD-" list moves on to MenuActivity, and a
 * 14-character message is answered with a computed reply written to MyApplication.outputStream.
 * The "LD-" branch rebuilds MyApplication.pid_list and para_list_obd from para_list, so para_list
 * must be loaded first. When fine location is already granted, view setup also stores the device
 * position in MyApplication.str_device_location.
 */
package in.brarovia.diangle;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class HCVFragment extends Fragment {
    private RecyclerViewAdapter adapter;
    /**
     * app is rebuilt from the host activity in both onViewCreated and onResume; gps is set only by
     * get_latlng.
     */
    MyApplication app;GPSTracker gps;
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;
    Snackbar snackbar;
    ArrayList<String> myValues = new ArrayList<>();
    public HCVFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_hcv, container, false);

    }
    @Override
    public void onResume(){
        super.onResume();
        app=new MyApplication(getActivity());
    }
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app = new MyApplication(getActivity());

        // Cleared before the single entry is added, so recreating the view does not add it twice.
        myValues.clear();
        myValues.add("TRUCK BSIII 697 Engine");

        adapter = new RecyclerViewAdapter(myValues,getActivity());
        RecyclerView myView =  (RecyclerView)view.findViewById(R.id.recyclerview);
        myView.setHasFixedSize(true);
        myView.setAdapter(adapter);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        myView.setLayoutManager(llm);
        // Location is read only if permission is already granted; nothing here requests it, so
        // without it str_device_location keeps its earlier value.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            get_latlng();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new HCVFragment.MessageReceiver();
        // Registered on the host activity with MyApplication.MODULE_DATA_PERMISSION, so only
        // senders holding that permission reach it; onStop must unregister it from that same
        // activity.
        getActivity().registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(mMessageReceiver);
    }
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            Bundle extras = aIntent.getExtras();
            if (extras != null) {
                String messageStr = extras.getString("Data");
                // Messages are tested in this order and only the first match acts. Later tests use
                // contains, so a message holding several status words is handled by the earliest
                // branch that matches.
                if (messageStr.trim().equals("DISCONNECT")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Tapping ok writes the exit command before closing the
                                    // dialog; a write failure is printed and the dialog still
                                    // closes.
                                    try {
                                        byte[] msg = "#EXIT".getBytes();
                                        MyApplication.outputStream.write(msg);
                                        MyApplication.outputStream.flush();
                                    }
                                    catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                } else if (messageStr.trim().equals("bt_fail")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    snackbar.make(getView(), "Bluetooth Connection Terminated", Snackbar.LENGTH_LONG).show();
                } else if (messageStr.trim().contains("INITOK")) {
                    // Only mode 0 acts on this message; under any other flag value it does nothing
                    // here, and the "LD-" list is what moves on to MenuActivity.
                    if (MyApplication.flag_obd == 0) {
                        try {
                            MyApplication.pd.dismiss();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        Intent i = new Intent(getActivity(), MenuActivity.class);
                        getActivity().startActivity(i);
                        // Mode 0 EXECUTION CODE
                    }
                } else if (messageStr.trim().contains("EXPIRED")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Intent i = new Intent(getActivity(), SignUpActivity.class);
                    // The expired flag is set before SignUpActivity is started.
                    MyApplication.flag_tool_expired = 1;
                    getActivity().startActivity(i);
                } else if (messageStr.trim().contains("Invalid Command")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder1.create().show();
                } else if (messageStr.trim().contains("INITFAIL")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder1.create().show();
                } else if (messageStr.trim().contains("PICFAIL")) {
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Communication Handshake Failure");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton(
                            "ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder1.create().show();
                } else if (messageStr.trim().contains("PICZ")) {
                    // The four progress words share one dialog: each shows it and replaces its
                    // text, and a later dismissing branch closes it.
                    try {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Initiating Connection");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICINIT")) {
                    try {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Initializing communication");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICREADY")) {
                    try {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Preparing For Data Collection");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICDATA")) {
                    try {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Collecting Data");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else if (messageStr.trim().contains("LD-")) {
                    // Both lists are emptied first, so each "LD-" message replaces the previous
                    // selection instead of adding to it.
                    MyApplication.pid_list.clear();
                    MyApplication.para_list_obd.clear();
                    try {
                        MyApplication.pd.setMessage("PID's found...");
                        // Takes the text after the first '-' and splits it on commas, so
                        // "LD-0,3,5" gives ["0", "3", "5"]; if this throws, arr_obd_p keeps its
                        // previous array.
                        MyApplication.arr_obd_p = messageStr.trim().substring(messageStr.trim().indexOf("-") + 1).split(",");
                    }
                    catch(Exception e1){
                        e1.printStackTrace();
                    }
                    // pid_list mirrors the names in para_list in order, so an index sent by the
                    // module is a position in para_list.
                    for(Parameter_Set_Object m:MyApplication.para_list){
                        MyApplication.pid_list.add(m.str_name);
                    }
                    MyApplication.arr_pid_name=new String[MyApplication.arr_obd_p.length];
                    for(int i=0;i<MyApplication.arr_obd_p.length;i++){
                        int pid_index;
                        try {
                            pid_index = Integer.parseInt(MyApplication.arr_obd_p[i]);
                        }
                        catch (NumberFormatException e1) {
                            e1.printStackTrace();
                            continue;
                        }
                        // Indexes that are not numbers or fall outside pid_list are skipped; with
                        // 4 parameters, "7" and "-1" add nothing.
                        if (pid_index < 0 || pid_index >= MyApplication.pid_list.size()) {
                            continue;
                        }
                        // The first para_list entry with that name is copied field by field into
                        // para_list_obd. The new list therefore follows the module's index order,
                        // and an index sent twice adds its entry twice.
                        for(Parameter_Set_Object m:MyApplication.para_list){
                            if (m.str_name.equals(MyApplication.pid_list.get(pid_index))){
                                MyApplication.para_list_obd.add(new Parameter_Set_Object(m.str_parameter_set_name, m.str_parameter_set_command, m.str_id, m.str_name, m.str_unit, m.str_type, m.str_support_graphics, m.str_read));
                                break;
                            }
                        }
                    }
                    try {
                        MyApplication.pd.dismiss();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    Intent i = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(i);

                }
                else if (messageStr.trim().length() == 14) {
                    MyApplication.char_imei = messageStr.trim().toCharArray();
                    MyApplication.i_imei = 0;
                    // Luhn-style digit sum: every second digit is doubled and its digits added
                    for (int i = 0; i < MyApplication.char_imei.length; i++) {
                        // Odd indexes (1, 3, ...) are the doubled ones. A doubled 7 gives 14,
                        // added as 1 + 4 = 5, so the pair "37" contributes 3 + 5 = 8.
                        if ((i + 1) % 2 == 0) {
                            int e_val = Integer.parseInt(String.valueOf(MyApplication.char_imei[i])) * 2;
                            if (e_val > 9) {
                                char[] arr_eval = String.valueOf(e_val).toCharArray();
                                e_val = Integer.parseInt(String.valueOf(arr_eval[0])) + Integer.parseInt(String.valueOf(arr_eval[1]));
                                MyApplication.i_imei += e_val;
                            } else
                                MyApplication.i_imei += e_val;
                        } else {
                            MyApplication.i_imei += Integer.parseInt(String.valueOf(MyApplication.char_imei[i]));
                        }
                    }
                    try {
                        // Each random digit is 1 to 9: Math.random() * 9 truncates to 0 through 8
                        // and 1 is added, so the three-digit string never starts with 0.
                        int i_random_val1 = (int) (Math.random() * 9) + 1;
                        // This digit brings the sum up to a multiple of ten: a sum of 47 gives (10
                        // - 7) % 10 = 3, and a sum of 50 gives 0.
                        int i_check_digit = (10 - (MyApplication.i_imei % 10)) % 10;
                        int i_random_val3 = (int) (Math.random() * 9) + 1;
                        String str_random_val = String.valueOf(i_random_val1) + String.valueOf(i_check_digit) + String.valueOf(i_random_val3);
                        // The three-digit number is doubled, so 537 becomes 1074, then appended to
                        // the fixed prefix and sent with "\r\n".
                        str_random_val = String.valueOf(Integer.parseInt(str_random_val) * 2);
                        byte[] msg = ("©TATA" + str_random_val + "\r\n").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Reads one position fix through GPSTracker and stores latitude and longitude separated by a
     * space, e.g. "1.5 2.25". If canGetLocation is false the stored value is unchanged, and any
     * exception is printed and ignored.
     */
    public void get_latlng(){
        try {
            gps = new GPSTracker(getActivity());

            // check if GPS enabled
            if (gps.canGetLocation()) {

                double latitude = gps.getLatitude();
                double longitude = gps.getLongitude();

                MyApplication.str_device_location = String.valueOf(latitude) + " " + String.valueOf(longitude);
            }

        }
        catch(Exception e){
            e.printStackTrace();
        }
    }
}
