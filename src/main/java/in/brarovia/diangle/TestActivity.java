/*
 * Shows the activity_test layout and keeps a reference to its AnalogMeter view, found by the id
 * Am.
 */
package in.brarovia.diangle;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class TestActivity extends AppCompatActivity {
AnalogMeter am;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);

        am = (AnalogMeter) findViewById(R.id.Am);




    }
}
