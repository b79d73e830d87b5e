/*
 * Tests the Profile screen's location pickers, saving and form checks with two seeded users, one
 * with a saved location and one without. pick clicks a field, types a search into the selection
 * dialog it opens and clicks the first row left, so the search text decides the pick. Picking a
 * level resets the levels below it to their Select labels. Register reports the first missing
 * field in the order name, state, city, pincode.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alrovio.alrovio.util.UserDataPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Harness.startBackend();
    }

    private void openProfile(String mobile, String password) throws Exception {
        activity = Harness.home(mobile, password);
        activity.findViewById(R.id.imgProfile).performClick();
        Harness.settle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens a selection dialog, searches it and picks the first match. */
    private void pick(int id, String search) throws Exception {
        activity.findViewById(id).performClick();
        // The dialog is read right after the click, so it must open at once with its list filled.
        // The search is typed before any row is clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txtSearch)).setText(search);
        ListView list = (ListView) dialog.findViewById(R.id.listView);
        // performItemClick needs a row view; getView of row 0 supplies the first row left after
        // the search.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // Settles any background work the pick starts, such as loading the next level's list.
        Harness.settle();
    }

    @Test
    public void savedLocationComesBackAndAnEditIsSaved() throws Exception {
        openProfile("9876543210", "asha123");
        assertEquals("Gujarat", text(R.id.txtState));
        assertEquals("Ahmedabad", text(R.id.txtCity));
        assertEquals("380001", text(R.id.txtPincode));
        assertEquals("Khadia", text(R.id.txtArea));

        // Searching LAL must pick Lal Darwaja, so the search ignores case; SearchAdaptersTest
        // checks the adapters' filter on its own.
        pick(R.id.txtArea, "LAL");
        ((EditText) activity.findViewById(R.id.etName)).setText("Asha R. Patel");
        activity.findViewById(R.id.btnRegister).performClick();
        Harness.settle();

        // A successful save shows a message dialog, stores the new area and updates the shown
        // name.
        assertEquals("Profile updated successfully", Harness.dialogMessage());
        assertEquals("Lal Darwaja", UserDataPreferences.getArea(activity));
        assertEquals("Asha R. Patel", text(R.id.txtUserName));
    }

    @Test
    public void anotherPickDropsTheSavedLocationBelowIt() throws Exception {
        openProfile("9876543210", "asha123");

        // A new city clears the saved pincode, so Register stops at the pincode check. A new state
        // then clears the city too, and the higher missing level, city, is reported.
        pick(R.id.txtCity, "sur");
        assertEquals("Select PinCode", text(R.id.txtPincode));
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Select PinCode", ShadowToast.getTextOfLatestToast());

        pick(R.id.txtState, "maha");
        assertEquals("Select City", text(R.id.txtCity));
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachMissingFieldIsRefusedInOrder() throws Exception {
        // This user has no saved location, so State shows its Select label.
        openProfile("9988776655", "meera123");
        assertEquals("Select State", text(R.id.txtState));

        ((EditText) activity.findViewById(R.id.etName)).setText("");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.etName)).setText("Meera Shah");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Select State", ShadowToast.getTextOfLatestToast());

        pick(R.id.txtState, "maha");
        assertEquals("Maharashtra", text(R.id.txtState));
        assertEquals("Select City", text(R.id.txtCity));
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Select City", ShadowToast.getTextOfLatestToast());
    }
}
