package com.calbenia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydeto.util.pref.LaunchPref;

import host.Backend;
import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerListActivityTest {

    @Test
    public void flagOpensTheListAndRepairReloadsItWithTheBackendUpOrDown() throws Exception {
        Backend backend = Backend.start();
        try {
            Phone.startVpnService(RuntimeEnvironment.getApplication());
            LaunchPref.setRegionName("DE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_flag));
            ServerListActivity list = Phone.follow(main);
            final RecyclerView rows = list.findViewById(R.id.recyclerView);

            repair(list);
            assertEquals(4, rows.getAdapter().getItemCount());
            Phone.idle(Duration.ofMillis(100));
            assertEquals(list.getString(R.string.chooses_fast), name(rows, 0));
            assertEquals(list.getString(R.string.US), name(rows, 1));
            assertEquals(list.getString(R.string.JP), name(rows, 2));
            assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.switch_view).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.switch_view).getVisibility());

            backend.stop();
            ShadowToast.reset();
            repair(list);
            assertEquals(4, rows.getAdapter().getItemCount());
        } finally {
            backend.stop();
        }
    }

    private static void repair(ServerListActivity list) throws InterruptedException {
        ShadowToast.reset();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_repair));
        Phone.await("the refreshed toast", () -> ShadowToast.getTextOfLatestToast() != null, Duration.ofSeconds(20));
        assertEquals(list.getString(R.string.refreshed), ShadowToast.getTextOfLatestToast());
    }

    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.region_name)).getText().toString();
    }
}
