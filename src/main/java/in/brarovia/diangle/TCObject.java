/*
 * Pairs a trouble code with its cause text, both stored unchecked.
 */
package in.brarovia.diangle;

public class TCObject {

    String str_tc;
    String str_cause;

    public TCObject(String str_tc, String str_cause) {
        this.str_tc = str_tc;
        this.str_cause = str_cause;
    }
}
