/*
 * Shows a fixed vertical list of six diesel vehicle models and reacts to text status messages
 * broadcast under the action "NewServiceNotification". onViewCreated fills the list and, when fine
 * location is already granted, stores the device position in a shared static field. onStart and
 * onStop register and unregister MessageReceiver, so messages arrive only while the fragment is
 * started. The receiver tests each "Data" string against markers in a fixed order. Depending on
 * the marker it drives the shared progress dialog in MyApplication, shows alerts, opens
 * MenuActivity or SignUpActivity, rebuilds MyApplication.para_list_obd, or writes a reply to the
 * shared MyApplication output stream.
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

public class SCVFragment extends Fragment {
    MyApplication app;
    GPSTracker gps;
    Snackbar snackbar;
    /**
     * A new instance is created on every onStart, and onStop unregisters the instance made by the
     * matching onStart.
     */
    private MessageReceiver mMessageReceiver;
    private boolean mIsReceiverRegistered = false;
    /**
     * Backing list handed to the adapter. It is cleared before being filled, so a recreated view
     * does not duplicate the six entries.
     */
    ArrayList<String> myValues = new ArrayList<String>();
    private RecyclerViewAdapter adapter;

    public SCVFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_scv, container, false);
    }


    @Override
    public void onResume() {
        super.onResume();
        app=new MyApplication(getActivity());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Built here from the attaching context. onViewCreated and onResume each replace it with a
        // new MyApplication built from getActivity(), so whichever of the three ran last holds the
        // instance.
        app=new MyApplication(context);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        app=new MyApplication(getActivity());


            // Clearing first matters because the field outlives the view: onViewCreated runs again
            // whenever the view is recreated, and without the clear the entries would repeat.
            myValues.clear();
            myValues.add("ACE (Diesel)");
            myValues.add("Super ACE (Diesel)");
            myValues.add("Venture - 475 IDI TCIC");
            myValues.add("XENON Dicor (Diesel)");
            myValues.add("Winger (Diesel)");
            myValues.add("PickUP (Diesel)");

            adapter = new RecyclerViewAdapter(myValues, getActivity());
            RecyclerView myView = (RecyclerView) view.findViewById(R.id.recyclerview);
            // Tells RecyclerView that item changes do not alter its own size, so it can skip
            // relayout of the whole view when the adapter changes.
            myView.setHasFixedSize(true);
            myView.setAdapter(adapter);
            // A vertical LinearLayoutManager stacks the entries top to bottom in the order they
            // were added above.
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            myView.setLayoutManager(llm);

        // The position is read only when fine location is already granted. This fragment never
        // requests the permission, so without it MyApplication.str_device_location keeps whatever
        // value it held before.
        if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            get_latlng();
        }


    }


    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("NewServiceNotification");
        mMessageReceiver = new MessageReceiver();
        // Passing MODULE_DATA_PERMISSION means Android delivers only broadcasts whose sender holds
        // that permission. The null scheduler makes onReceive run on the main thread, which the
        // dialog and activity calls in the receiver need.
        getActivity().registerReceiver(mMessageReceiver, filter, MyApplication.MODULE_DATA_PERMISSION, null);
        mIsReceiverRegistered = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregisters the receiver created by the matching onStart, so nothing is delivered while
        // the fragment is stopped.
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    /**
     * Stores latitude and longitude as one space-separated string, for example "12.5 77.25". If
     * the tracker reports that no location is available, the previous value stays. Any exception
     * is printed and swallowed.
     */
    public void get_latlng() {
        try {
            gps = new GPSTracker(getActivity());
            if (gps.canGetLocation()) {
                MyApplication.str_device_location = String.valueOf(gps.getLatitude()) + " " + String.valueOf(gps.getLongitude());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns one text entry into a position in a list of the given size, returning -1 for anything
     * unusable so the caller can skip it. For size 5, "3" gives 3 and "5" or "-1" give -1. "x"
     * throws NumberFormatException inside parseInt and also gives -1.
     */
    private static int parsePidIndex(String value, int size) {
        try {
            int index = Integer.parseInt(value);
            return (index >= 0 && index < size) ? index : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns true when Character.isDigit accepts every char. An empty string also gives true, so
     * the caller checks for exactly 14 characters before calling this.
     */
    private static boolean isAllDigits(String value) {
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }


    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context aContext, Intent aIntent) {
            // Broadcasts that carry no extras, or no "Data" string, are ignored.
            Bundle extras = aIntent.getExtras();
            if (extras != null) {
                String messageStr = extras.getString("Data");
                if (messageStr == null) {
                    return;
                }
                // Every test below runs on the trimmed text, and only the first test that matches
                // is acted on. DISCONNECT and bt_fail need an exact match, while the others only
                // need to appear somewhere in the message, so "xxINITOKxx" counts as INITOK.
                if (messageStr.trim().equals("DISCONNECT")) {
                    try
                    {
                        // The dismiss is wrapped because the shared dialog may be missing or
                        // already detached. A failure is printed and the alert is still shown.
                        MyApplication.pd.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Unable to communicate with the vehicle please turn on the ignition and try again");
                    builder1.setCancelable(true);
                    // Tapping OK writes "#EXIT" to the shared output stream and then closes the
                    // alert. If the write throws, the exception is printed and the alert still
                    // closes.
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            try
                            {
                                byte[] msg = "#EXIT".getBytes();
                                MyApplication.outputStream.write(msg);
                                MyApplication.outputStream.flush();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().contains("INITOK")) {
                    // INITOK dismisses the dialog and opens MenuActivity only when flag_obd is 0.
                    // For any other value the message has no effect here.
                    if (MyApplication.flag_obd == 0) {
                        try
                        {
                            MyApplication.pd.dismiss();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        Intent i = new Intent(getActivity(), MenuActivity.class);
                        getActivity().startActivity(i);
                    }
                }else if(messageStr.trim().contains("Invalid Command")){
                    try{MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().equals("bt_fail")) {
                    try{MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    // make is a static Snackbar method, so it is reached through the class and the
                    // field's value plays no part. The snackbar is anchored to this fragment's
                    // root view.
                    snackbar.make(getView(),"Bluetooth Connection Terminated",snackbar.LENGTH_LONG).show();
                } else if (messageStr.trim().contains("EXPIRED")) {
                    try{MyApplication.pd.dismiss();}catch (Exception e){e.printStackTrace();}
                    Intent i = new Intent(getActivity(), SignUpActivity.class);
                    // Set before SignUpActivity starts. Its onCreate reads the flag, shows the
                    // expiry notice and resets it to 0.
                    MyApplication.flag_tool_expired = 1;
                    getActivity().startActivity(i);
                } else if (messageStr.trim().contains("INITFAIL")) {
                    try
                    {
                        MyApplication.pd.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("ECU communication failed\nPlease ensure module is connected with correct vehicle");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().contains("PICFAIL")) {
                    try
                    {
                        MyApplication.pd.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Communication Handshake Failure");
                    builder1.setCancelable(true);
                    builder1.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    AlertDialog alert11 = builder1.create();
                    alert11.show();
                } else if (messageStr.trim().contains("PICZ")) {
                    try
                    {
                        // PICZ, PICINIT, PICREADY and PICDATA are progress stages. Each one shows
                        // the shared dialog and replaces its text, leaving it open until a later
                        // message such as LD- or a failure dismisses it.
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Initiating Connection");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICINIT")) {
                    try
                    {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Initializing communication");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICREADY")) {
                    try
                    {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Preparing For Data Collection");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (messageStr.trim().contains("PICDATA")) {
                    try
                    {
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Collecting Data");
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else if (messageStr.trim().contains("LD-")) {
                    // Both lists are cleared first, so each LD- message replaces the previous
                    // result instead of appending to it.
                    MyApplication.pid_list.clear();
                    MyApplication.para_list_obd.clear();
                    try {
                        MyApplication.pd.setMessage("PID's found...");
                        // The entries are the text after the first hyphen, split on commas, so
                        // "LD-0,2,x" gives "0", "2" and "x".
                        MyApplication.arr_obd_p = messageStr.trim().substring(messageStr.trim().indexOf("-") + 1).split(",");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // pid_list copies the names of para_list in the same order, so a numeric entry
                    // in the message selects the name at that position in para_list.
                    for (Parameter_Set_Object m : MyApplication.para_list) {
                        MyApplication.pid_list.add(m.str_name);
                    }
                    MyApplication.arr_pid_name = new String[MyApplication.arr_obd_p.length];
                    for (int i = 0; i < MyApplication.arr_obd_p.length; i++) {
                        // Entries that are not numbers, or that fall outside pid_list, are
                        // skipped. In the example above, "x" is skipped, and "2" is skipped as
                        // well if para_list has two or fewer items.
                        int pidIndex = parsePidIndex(MyApplication.arr_obd_p[i], MyApplication.pid_list.size());
                        if (pidIndex < 0) {
                            continue;
                        }

                        // The first para_list item whose name matches is added to para_list_obd as
                        // a new Parameter_Set_Object built from its eight fields. A repeated
                        // index, as in "0,0", therefore adds two entries.
                        for (Parameter_Set_Object m : MyApplication.para_list) {
                            if (m.str_name.equals(MyApplication.pid_list.get(pidIndex))) {
                                MyApplication.para_list_obd.add(new Parameter_Set_Object(m.str_parameter_set_name, m.str_parameter_set_command, m.str_id, m.str_name, m.str_unit, m.str_type, m.str_support_graphics, m.str_read));
                                break;
                            }
                        }
                    }
                    try
                    {
                        MyApplication.pd.dismiss();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The dialog is dismissed and MenuActivity is opened after the loop even when
                    // no entry was valid and para_list_obd is empty.
                    Intent i = new Intent(getActivity(), MenuActivity.class);
                    getActivity().startActivity(i);
                } else if (messageStr.trim().length() == 14 && isAllDigits(messageStr.trim())) {
                    MyApplication.char_imei = messageStr.trim().toCharArray();

                    // Luhn-style digit sum of the received device id
                    MyApplication.i_imei = 0;
                    // Positions are counted from 1. Odd positions add their digit, and even
                    // positions add double the digit, with a two-digit double reduced to the sum
                    // of its digits: 7 doubles to 14 and adds 1 + 4 = 5.
                    for (int i = 0; i < MyApplication.char_imei.length; i++) {
                        if ((i + 1) % 2 == 0) {
                            int e_val = Integer.parseInt(String.valueOf(MyApplication.char_imei[i])) * 2;
                            if (e_val > 9) {
                                char[] arr_eval = String.valueOf(e_val).toCharArray();
                                e_val = Integer.parseInt(String.valueOf(arr_eval[0])) + Integer.parseInt(String.valueOf(arr_eval[1]));
                                MyApplication.i_imei += e_val;
                            } else {
                                MyApplication.i_imei += e_val;
                            }

                        } else {
                            MyApplication.i_imei += Integer.parseInt(String.valueOf(MyApplication.char_imei[i]));
                        }
                    }
                    try {
                        // The middle digit is the amount that brings i_imei up to a multiple of
                        // 10: a sum of 47 gives (10 - 7) % 10 = 3, and a sum of 50 gives 0. It
                        // sits between two random digits from 1 to 9, so str_val always runs from
                        // 101 to 999, for example "432".
                        String str_val = String.valueOf(((int) (Math.random() * 9) + 1)) + String.valueOf((10 - MyApplication.i_imei % 10) % 10) + String.valueOf(((int) (Math.random() * 9) + 1));
                        // The three-digit value is doubled before sending, so 432 becomes 864, and
                        // it is followed by CR LF. A write failure is printed and nothing else
                        // happens.
                        byte[] msg = ("©TATA" + String.valueOf((Integer.parseInt(str_val) * 2)) + "\r\n").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


}
