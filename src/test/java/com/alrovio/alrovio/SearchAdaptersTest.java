/*
 * Checks that the four location adapters filter the same way. One list of three names is wrapped
 * for each adapter. check then runs an upper-case search, a lower-case one and an empty one,
 * reading counts and row texts through getView.
 */
package com.alrovio.alrovio;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alrovio.alrovio.profile.AreaAdapter;
import com.alrovio.alrovio.profile.CityAdapter;
import com.alrovio.alrovio.profile.PinCodeAdapter;
import com.alrovio.alrovio.profile.StateAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SearchAdaptersTest {

    /**
     * Two names contain pura and one contains lal, so each search expects a different count.
     */
    private static final String[] NAMES = {"Navrangpura", "Lal Darwaja", "Nanpura"};
    private final Context context = RuntimeEnvironment.getApplication();

    /** Searches "PURA", then "lal", then nothing, checking what the adapter then shows. */
    private static void check(BaseAdapter adapter, Runnable upper, Runnable lower, Runnable empty) {
        // PURA matches Navrangpura and Nanpura despite its case, and list order is kept, so
        // Nanpura is row 1.
        upper.run();
        assertEquals(2, adapter.getCount());
        assertEquals("Nanpura", text(adapter, 1));
        // lal matches only Lal Darwaja. Each filter must start from the full list: filtering the
        // two PURA results instead would give 0.
        lower.run();
        assertEquals(1, adapter.getCount());
        assertEquals("Lal Darwaja", text(adapter, 0));
        // An empty search restores all three names.
        empty.run();
        assertEquals(3, adapter.getCount());
    }

    private static String text(BaseAdapter adapter, int position) {
        // A throwaway parent lets getView inflate the row with layout params.
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // Each adapter's row layout must contain R.id.txtName.
        return ((TextView) adapter.getView(position, null, parent).findViewById(R.id.txtName)).getText().toString();
    }

    @Test
    public void eachSearchFiltersCaseInsensitivelyAndEmptyShowsAll() {
        ArrayList<StateAdapter.StateItem> states = new ArrayList<>();
        ArrayList<CityAdapter.CityItem> cities = new ArrayList<>();
        ArrayList<PinCodeAdapter.PinCodeItem> pincodes = new ArrayList<>();
        ArrayList<AreaAdapter.AreaItem> areas = new ArrayList<>();
        for (String name : NAMES) {
            states.add(new StateAdapter.StateItem(name));
            cities.add(new CityAdapter.CityItem(name));
            pincodes.add(new PinCodeAdapter.PinCodeItem(name));
            areas.add(new AreaAdapter.AreaItem(name));
        }
        final StateAdapter state = new StateAdapter(context, states);
        check(state, () -> state.filter("PURA"), () -> state.filter("lal"), () -> state.filter(""));
        final CityAdapter city = new CityAdapter(context, cities);
        check(city, () -> city.filter("PURA"), () -> city.filter("lal"), () -> city.filter(""));
        final PinCodeAdapter pincode = new PinCodeAdapter(context, pincodes);
        check(pincode, () -> pincode.filter("PURA"), () -> pincode.filter("lal"), () -> pincode.filter(""));
        final AreaAdapter area = new AreaAdapter(context, areas);
        check(area, () -> area.filter("PURA"), () -> area.filter("lal"), () -> area.filter(""));
    }
}
