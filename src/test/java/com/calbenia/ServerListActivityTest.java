/*
 * Robolectric tests of the server list screen, run against a local backend from host.Backend and,
 * for connecting, local servers from host.VpnServers. The first test opens the list from the main
 * screen's flag menu and refreshes it with the backend up, then down. It checks the row count, the
 * row names and which row shows the switch view for the saved region. The second test loads the
 * list, picks regions one after another and checks the running server, the saved region and that
 * the screen closes. The helpers wait on the latest toast or on the screen finishing.
 */
package com.calbenia;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sydeto.model.Vpn;
import com.sydeto.service.binder.SockManager;
import com.sydeto.util.pref.LaunchPref;
import com.sydeto.util.vpn.LaunchUtil;

import host.Backend;
import host.Phone;
import host.VpnServers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerListActivityTest {
    private static final Duration TIMEOUT = Duration.ofSeconds(20);

    @Test
    public void flagOpensTheListAndRepairReloadsItWithTheBackendUpOrDown() throws Exception {
        // The backend is also stopped in finally so a failed assertion does not leave it running;
        // on the normal path stop is called twice.
        Backend backend = Backend.start();
        try {
            Phone.startVpnService(RuntimeEnvironment.getApplication());
            // Saving DE before the list opens makes DE the checked row, which is the fourth row
            // after the fastest row, US and JP.
            LaunchPref.setRegionName("DE");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            main.onOptionsItemSelected(new RoboMenuItem(R.id.action_flag));
            ServerListActivity list = Phone.follow(main);
            final RecyclerView rows = list.findViewById(R.id.recyclerView);

            repair(list, R.string.refreshed);
            // Four rows: the fastest row that getServerListForAdapter puts first, plus one row per
            // region.
            assertEquals(4, rows.getAdapter().getItemCount());
            // A short idle before reading rows through getChildAt, which only reaches children
            // that are attached.
            Phone.idle(Duration.ofMillis(100));
            assertEquals(list.getString(R.string.chooses_fast), name(rows, 0));
            assertEquals(list.getString(R.string.US), name(rows, 1));
            assertEquals(list.getString(R.string.JP), name(rows, 2));
            assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.switch_view).getVisibility());
            assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.switch_view).getVisibility());

            backend.stop();
            // With the backend down the refresh reports failure, yet the rows stay at four, since
            // loadServerList only replaces the held list on a good answer.
            repair(list, R.string.refresh_failed);
            assertEquals(4, rows.getAdapter().getItemCount());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void tappingARegionConnectsToItAndClosesTheList() throws Exception {
        Backend backend = Backend.start();
        VpnServers servers = VpnServers.start();
        try {
            Phone.startVpnService(RuntimeEnvironment.getApplication());
            // A null prepare result lets the VPN start without a permission dialog.
            ShadowVpnService.setPrepareResult(null);
            LaunchUtil.loadServerList(true);
            // loadServerList answers asynchronously, so the test idles until the adapter holds the
            // fastest row plus three regions.
            Phone.idleUntil(TIMEOUT, () -> LaunchUtil.getServerListForAdapter().size() == 4);

            // rows: fastest, US, JP, DE; connected to US, then JP is chosen
            choose(1);
            // Choosing a row saves the countryId of the server that was found, which
            // findAndConnect does before it connects.
            assertEquals("US", LaunchPref.getRegionName());
            ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
            RecyclerView rows = list.findViewById(R.id.recyclerView);
            // US, the saved region, shows its switch view, while JP keeps it hidden.
            assertEquals(View.VISIBLE, rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.switch_view).getVisibility());
            assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.switch_view).getVisibility());
            choose(2);
            Vpn vpn = SockManager.getCurrentVpn();
            assertEquals("JP", vpn.countryId);
            // The JP server's port shows the running tunnel moved from the US server to the chosen
            // region.
            assertEquals(18389, vpn.remotePort);
            assertEquals("JP", LaunchPref.getRegionName());
        } finally {
            // Stopping the tunnel first, then the servers and backend, keeps a failed assertion
            // from leaving a connection running into the next test.
            SockManager.serviceStop();
            servers.stop();
            backend.stop();
        }
    }

    /**
     * Resetting toasts first makes the wait end on this refresh's toast, not an earlier one; the
     * expected string tells success from failure.
     */
    private static void repair(ServerListActivity list, int toast) throws InterruptedException {
        ShadowToast.reset();
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_repair));
        Phone.idleUntil(TIMEOUT, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(list.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    private static String name(RecyclerView rows, int position) {
        return ((TextView) rows.getChildAt(position).findViewById(R.id.region_name)).getText().toString();
    }

    /**
     * Builds a new list screen for each choice, taps the row at that adapter position and waits
     * until the screen finishes, since choosing a region closes the list.
     */
    private static void choose(int row) throws Exception {
        ServerListActivity list = Robolectric.buildActivity(ServerListActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        Phone.idleUntil(TIMEOUT, list::isFinishing);
        assertEquals(5, SockManager.getState());
    }
}
