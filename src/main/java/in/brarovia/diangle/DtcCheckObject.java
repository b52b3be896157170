/*
 * A trouble code paired with a check string.
 */
package in.brarovia.diangle;

public class DtcCheckObject {

    String str_tc;
    String str_check;

    public DtcCheckObject(String str_tc, String str_check) {
        this.str_tc = str_tc;
        this.str_check = str_check;
    }
}
