/*
 * Robolectric tests for the app's shared studio data and its network check, with
 * StandIns.startPortal run once before either test. The first test sets studio id "1" in
 * DataHelper, asks PortalApplication to load the application data, polls until both caches are
 * filled, then reads the belts and skills back from them. The second test sets shadow network and
 * roaming states and asks ConnectionManager whether each one is usable.
 */
package com.cyvetro.parentportal2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cyvetro.parentportal2.entities.Belt;
import com.cyvetro.parentportal2.entities.Skill;
import com.cyvetro.parentportal2.managers.ConnectionManager;
import com.cyvetro.parentportal2.managers.PortalApplication;
import com.cyvetro.parentportal2.utils.DataHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

/**
 * The app's data calls reach the portal stand-in: the common data of the logged-in user's studio.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalDataTest {
    @BeforeClass
    public static void startServer() {
        // Runs once for the class, so both tests share whatever this call sets up.
        StandIns.startPortal();
    }

    @Test
    public void loadApplicationDataFillsTheStudiosBeltAndSkillCaches() {
        // The id must be set before loading, because the caches are read back under the same key
        // "1".
        DataHelper.setStudioIdOnRef("1");
        PortalApplication.getinstance().loadApplicationData(false);
        // The assertions can't follow the load call directly; this polls until neither cached list
        // is null.
        StandIns.idleUntil(() -> DataHelper.getBeltListFromCache("1") != null && DataHelper.getSkillListFromCache("1") != null);

        List<Belt> belts = DataHelper.getBeltListFromCache("1");
        // Index 1 is the second entry, so the order of the cached list is checked as well as its
        // size.
        assertEquals(8, belts.size());
        assertEquals("Yellow Stripe", belts.get(1).getName());
        assertEquals("#FFD700", belts.get(1).getStripeColor());
        List<Skill> skills = DataHelper.getSkillListFromCache("1");
        assertEquals(9, skills.size());
        assertEquals("Front kick", skills.get(1).getName());
        assertEquals("Kicks", skills.get(1).getSkillType().getName());
    }

    /** Only a connected network is usable, and mobile data only when not roaming. */
    @Test
    public void aNetworkNotConnectedOrARoamingMobileOneIsNotUsable() {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager networks = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types are given a CONNECTING state, so neither a non-mobile nor a mobile network
        // counts while it is still connecting.
        for (int type : new int[]{ConnectivityManager.TYPE_WIMAX, ConnectivityManager.TYPE_MOBILE}) {
            shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, type, 0, true, NetworkInfo.State.CONNECTING));
            assertFalse(ConnectionManager.hasUsableNetworkConnection(app));
        }
        // Roaming stays on for the WIMAX case as well, which is still usable, so roaming only
        // rules out mobile data.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(ConnectionManager.hasUsableNetworkConnection(app));
        shadowOf(networks).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIMAX, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ConnectionManager.hasUsableNetworkConnection(app));
    }
}
