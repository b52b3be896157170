/*
 * Shows a list of menu labels as cards, picks each card's icon by exact label text, and on a tap
 * opens the screen tied to that label. The constructor stores the labels and the context and casts
 * the context to AdapterCallback. onCreateViewHolder builds each card and onBindViewHolder fills
 * it and attaches the click handler. "Vehicle Parameters" first opens a two-choice dialog, and
 * "Clear Faults" hands the work to the host through onMethodCallback. The static context, intent
 * and dialog fields are shared by every instance, and the handlers read and write MyApplication's
 * static flags and lists.
 */
package in.brarovia.diangle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Custom adapter class for Recycler view items
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MyViewHolder>
{
    /**
     * The caller's list is kept by reference, not copied: its order sets the row positions and its
     * size is the item count, so changes to it need a notify call to show.
     */
    public ArrayList<String> myValues;
    /**
     * Static, so the context from the most recently built adapter is the one every adapter's click
     * handler uses; it must be an Activity because the handler casts it.
     */
    static Context context;
    /**
     * One Intent slot reused by every branch; each tap overwrites it before starting an activity.
     */
    static Intent intent;

    ListView lv_popup;
    /**
     * Static dialog state: each "Vehicle Parameters" tap replaces both builder and dialog, and the
     * chooser's item listener dismisses whichever alert is current when it fires.
     */
    static AlertDialog.Builder alertDialog = null;
    static AlertDialog alert = null;

    /**
     * Chooser entries; the item listener compares the tapped text trimmed and case-insensitively
     * against these exact strings, so renaming one here needs the same change there.
     */
    static final String[] vehicle_parameter_type_variant = {"Group Parameter", "Select Parameter"};

    /**
     * Set from the constructor's cast; stays null if the context does not implement
     * AdapterCallback.
     */
    private AdapterCallback mAdapterCallback;

    /**
     * Implemented by the hosting context; called when the "Clear Faults" card is tapped.
     */
    public interface AdapterCallback
    {
        void onMethodCallback();
    }

    /**
     * Custom ViewHolder class for initializing list
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder
    {
        private TextView myTextView_menu_adapter;
        private ImageView myImageView_menu_adapter;
        public View view;

        /**
         * Finds the label and icon views in the menuview layout once per holder; view is the same
         * root as v and receives the click listener.
         */
        public MyViewHolder(View v)
        {
            super(v);
            myTextView_menu_adapter = (TextView) v.findViewById(R.id.text_cardview_menu);
            myImageView_menu_adapter = (ImageView) v.findViewById(R.id.image_cardview);
            view = itemView;
        }
    }

    /**
     * Class Constructor
     * @param myDataset menu entries to show
     * @param ctx context that also acts as the adapter callback
     */
    public MenuAdapter(ArrayList<String> myDataset,Context ctx)
    {
        // If ctx is not an AdapterCallback, the ClassCastException is caught after myValues and
        // context are already set, so the list still displays and only the callback stays null.
        try {

            myValues = myDataset;
            context = ctx;
            mAdapterCallback = ((AdapterCallback)context);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public MenuAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because RecyclerView attaches the returned view itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.menuview, parent, false);
        MyViewHolder vh = new MyViewHolder(listItem);
        return vh;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        // The icon is chosen by exact, case-sensitive match; "Adjustments" and "TROUBLE SHOOTING
        // GUIDELINES" match no icon branch, so their image view keeps whatever image it already
        // shows.
        holder.myTextView_menu_adapter.setText(myValues.get(position));

        if (myValues.get(position).equals("ECU Details"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.ecudetails);
        }

        if (myValues.get(position).equals("Vehicle Parameters"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.livedata);
        }

        if (myValues.get(position).equals("Read Faults"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.dtc);
        }

        // Read Faults and Clear Faults share the same dtc drawable.
        if (myValues.get(position).equals("Clear Faults"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.dtc);
        }

        if (myValues.get(position).equals("Test Actuators"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.actuator);
        }

        if (myValues.get(position).equals("Freeze Frame"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.freeze_frame);
        }

        if (myValues.get(position).equals("Performance Analysis"))
        {
            holder.myImageView_menu_adapter.setImageResource(R.drawable.troubleshoot);
        }

       // The listener captures the position passed to this bind call and looks up the label again
       // when tapped.
       holder.view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // Ignores taps while the host activity is finishing, so no dialog or activity is
                // launched from a closing screen.
                if (!((Activity) context).isFinishing())
                {
                    if(myValues.get(position).equals("ECU Details"))
                    {
                        // parameter_set is emptied before the detail screen opens. Both flag_obd
                        // values start ParameterSetDisplayActivity with key "ECU Details" and cmd
                        // "PS1", and any other value starts nothing.
                        MyApplication.parameter_set.clear();
                        try
                        {
                            if(MyApplication.flag_obd==0)  // scv connection
                            {
                                intent = new Intent(context, ParameterSetDisplayActivity.class);
                                intent.putExtra("key","ECU Details");
                                intent.putExtra("cmd","PS1");
                                context.startActivity(intent);
                            }
                            else if(MyApplication.flag_obd==1)
                            {
                                intent = new Intent(context, ParameterSetDisplayActivity.class);
                                intent.putExtra("key","ECU Details");
                                intent.putExtra("cmd","PS1");
                                context.startActivity(intent);
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                    else if(myValues.get(position).equals("Vehicle Parameters"))
                    {
                        // Builds a fresh dialog on each tap and gives it the custom layout,
                        // inflated with a null root because the dialog supplies its own container.
                        alertDialog = new AlertDialog.Builder(context);
                        alert = alertDialog.create();

                        LayoutInflater minflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View convertView = minflater.inflate(R.layout.custom, null);
                        alert.setView(convertView);

                        lv_popup = (ListView) convertView.findViewById(R.id.listView1);
                        alert.setTitle("Select Type");
                        ArrayAdapter<String> adapter_popup = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, vehicle_parameter_type_variant);
                        lv_popup.setAdapter(adapter_popup);
                        // The item listener is attached after show(); it is in place before any
                        // row can be tapped.
                        alert.show();

                        lv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener()
                        {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                            {
                                if(parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Group Parameter"))
                                {
                                    intent = new Intent(context, ParameterSetActivity.class);

                                    try
                                    {
                                        alert.dismiss();
                                    }
                                    catch (Exception e){e.printStackTrace();}
                                    // This starts the activity with MyApplication.context, which
                                    // the MyApplication constructor assigns, rather than the
                                    // adapter's context.
                                    MyApplication.context.startActivity(intent);
                                }
                                else if(parent.getItemAtPosition(position).toString().trim().equalsIgnoreCase("Select Parameter"))
                                {
                                    intent = new Intent(context, ParameterCheckActivity.class);

                                    try
                                    {
                                        alert.dismiss();
                                    }
                                    catch (Exception e){e.printStackTrace();}
                                    MyApplication.context.startActivity(intent);
                                }
                            }
                        });

                    }
                    else if(myValues.get(position).equals("Read Faults"))
                    {
                        intent = new Intent(context, TcActivity.class);
                        context.startActivity(intent);
                    }
                    else if(myValues.get(position).equals("Clear Faults"))
                    {
                        try {
                            // The adapter clears nothing itself; the host's onMethodCallback does
                            // the clearing.
                            mAdapterCallback.onMethodCallback();
                        } catch (ClassCastException e) {

                        }
                    }
                    else if(myValues.get(position).equals("Adjustments"))
                    {
                        // flag_adj is reset to 0 before both Adjustments and Test Actuators open.
                        MyApplication.flag_adj=0;
                        intent = new Intent(context, AdjustmentsActivity.class);
                        context.startActivity(intent);
                    }
                    else if(myValues.get(position).equals("Test Actuators"))
                    {
                        MyApplication.flag_adj=0;
                        intent = new Intent(context, ActuatorActivity.class);
                        context.startActivity(intent);
                    }
                    else if(myValues.get(position).equals("Freeze Frame"))
                    {
                        intent = new Intent(context, FreezeFrame.class);
                        context.startActivity(intent);
                    }
                    else if(myValues.get(position).equals("Performance Analysis"))
                    {
                        intent = new Intent(context, GraphActivity.class);
                        context.startActivity(intent);
                    }
                    else if(myValues.get(position).equals("TROUBLE SHOOTING GUIDELINES"))
                    {
                        intent = new Intent(context, TroubleShootActivity.class);
                        context.startActivity(intent);
                    }
                }


            }
        });

    }

    @Override
    public int getItemCount()
    {
        // The count comes straight from the list's size, so the list must be non-null from
        // construction on.
        return myValues.size();
    }


}
