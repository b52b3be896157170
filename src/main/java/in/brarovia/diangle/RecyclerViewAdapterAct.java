/*
 * Shows each string of a list on an inflated card and turns a tap on a card into a prepare request
 * to the module. The tap writes to the output stream and progress dialog held in MyApplication and
 * records the chosen position there, so these must be set up before any card is tapped. The
 * context given must be an Activity, since the tap handler casts it.
 */
package in.brarovia.diangle;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The actuator tests as cards. A tap keeps the test's position in
 * MyApplication.str_actuation_position and asks the module to prepare it ("TSSREQ" + position);
 * ActuatorActivity's ACTUATE then sends "TSSEXE" + position.
 */
public class RecyclerViewAdapterAct extends RecyclerView.Adapter<RecyclerViewAdapterAct.MyViewHolder>
{
    public ArrayList<String> myValues;
    Context context;

    public RecyclerViewAdapterAct(ArrayList<String> myList, Context cont) {
        myValues = myList;
        context = cont;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The card is not attached here because the RecyclerView attaches it itself.
        View listItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview, parent, false);
        return new MyViewHolder(listItem);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.myTextView.setText(myValues.get(position));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!((Activity) context).isFinishing()) {
                    // The adapter index is zero-based but the stored position is one-based, so the
                    // second card stores "2" and sends "TSSREQ2".
                    MyApplication.str_actuation_position = String.valueOf(position + 1);
                    try {
                        byte[] msg = ("TSSREQ" + MyApplication.str_actuation_position + "\r\n").getBytes();
                        MyApplication.outputStream.write(msg);
                        MyApplication.outputStream.flush();
                        // If the write or flush throws, the catch skips the dialog, so no progress
                        // shows for a request that was not sent.
                        MyApplication.pd.show();
                        MyApplication.pd.setMessage("Preparing " + myValues.get(position) + "...");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return myValues.size();
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView myTextView;
        public View view;

        public MyViewHolder(View itemView) {
            super(itemView);
            myTextView = (TextView) itemView.findViewById(R.id.text_cardview);
            view = itemView;
        }
    }
}
