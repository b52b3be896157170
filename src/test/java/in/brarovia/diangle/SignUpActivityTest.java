/*
 * Walks the sign-up form reached after a refused vehicle pick. Each Register tap adds one field
 * and expects the next field's error, the full form must send one USERKEY line, and a later module
 * id must get a reply.
 */
package in.brarovia.diangle;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static in.brarovia.diangle.Session.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    @Test
    public void eachFieldIsCheckedThenTheKeyGoesToTheModule() throws Exception {
        HomeActivity home = start();
        tap("Venture - 475 IDI TCIC");
        sent("$ECU");
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        SignUpActivity signUp = follow();
        assertTrue(shows("Tool Expired please provide Authentication Key"));
        snackbarGone();
        LinearLayout form = (LinearLayout) signUp.findViewById(R.id.rl_sign_up);
        // Register is taken as the form's last child, so a view added after it changes what gets
        // clicked.
        Button register = (Button) form.getChildAt(form.getChildCount() - 1);

        // Each row pairs the text typed into fields[i] with the error then expected; "12345" keeps
        // the phone error, so it shows as twice.
        String[][] steps = {{"", "Invalid Company Name"}, {"Acme Motors", "Invalid Phone No"}, {"12345", "Invalid Phone No"},
                {"9876543210", "Invalid Email ID"}, {"not-an-email", "Invalid Email ID"}, {"fleet@acme.in", "Invalid Location"},
                {"Pune", "Invalid Authentication key"}};
        EditText[] fields = {signUp.ed_company_name, signUp.ed_company_name, signUp.ed_phone_no, signUp.ed_phone_no, signUp.ed_email,
                signUp.ed_email, signUp.ed_location};
        for (int i = 0; i < steps.length; i++) {
            fields[i].setText(steps[i][0]);
            register.performClick();
            assertTrue(steps[i][1], shows(steps[i][1]));
            snackbarGone();
        }
        signUp.ed_auth_key.setText("K123");
        register.performClick();
        // The key comes first, then the other fields in form order, comma-joined.
        assertEquals("USERKEY:K123,Acme Motors,9876543210,fleet@acme.in,Pune", sent("USERKEY:"));
        assertTrue(waitFor(() -> dialogText().contains("License key is Invalid")));

        // the module's id with a line end, whose check digit is 0, is answered here too
        sent("©TATA");   // the answer given when the module connected
        fromModule("35209900176144\r\n");
        // The reply after the five-character prefix is halved with integer division, so 406 gives
        // 203 and passes, while 420 gives 210 and fails.
        String wrapped = String.valueOf(Integer.parseInt(sent("©TATA").substring(5)) / 2);
        assertTrue(wrapped, wrapped.matches("[1-9]0[1-9]"));
    }
}
