/*
 * A trouble code paired with a step string.
 */
package in.brarovia.diangle;

public class DtcStepObject {

    String str_tc;
    String str_step;

    public DtcStepObject(String str_tc, String str_step) {
        this.str_tc = str_tc;
        this.str_step = str_step;
    }
}
