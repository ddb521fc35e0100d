/*
 * Tests the SkinManager singleton through its listener queue and resource lookups. setUp resets
 * GlobalConfig and the manager so each test starts with skins switched off. With skins off,
 * listeners fire at once and every lookup answers from the activity's own resources. With skins on
 * but an archive that is foreign-signed or missing, loading runs asynchronously, queued listeners
 * fire later on the main thread, and the base skin stays the app's package.
 */
package com.netease.mpay.oversea.skin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.channel.GlobalConfig;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SkinManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * A shared singleton, which is why setUp must reset it before each test.
     */
    private final SkinManager skins = SkinManager.getInstance();
    /** One entry per fired listener: whether it ran on the main thread. */
    private final List<Boolean> fired = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        GlobalConfig.reset();
        skins.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private SkinManager.SkinReadyListener listener() {
        // Records whether the listener ran on the main looper; every expected entry is true.
        return () -> fired.add(Looper.myLooper() == Looper.getMainLooper());
    }

    @Test
    public void skinsOffAnswersFromAppResources() {
        // A null activity is accepted, and with skins off both listeners fire before loadSkin
        // returns.
        skins.loadSkin(null, listener());
        skins.loadSkin(activity, listener());
        assertEquals(List.of(true, true), fired);
        assertFalse(skins.isSkinReady());

        Resources res = activity.getResources();
        int anim = android.R.integer.config_shortAnimTime;
        int icon = android.R.dimen.app_icon_size;
        int name = R.string.netease_mpay_oversea__app_name;
        assertEquals(res.getInteger(anim), skins.getSkinInteger(anim));
        assertEquals(res.getDimensionPixelOffset(icon), skins.getSkinDimenPixel(icon));
        assertEquals(res.getDimensionPixelOffset(icon), skins.getSkinDimenOffset("android:dimen/app_icon_size"));
        assertEquals(name, skins.getResourceId("netease_mpay_oversea__app_name", "string"));
        // With no skin loaded, ids map to themselves.
        assertEquals(name, skins.mapResourceId(name));
        assertEquals(android.R.id.text1,
                skins.inflateSkinView(activity, android.R.layout.simple_list_item_1, null, false).getId());
    }

    @Test
    public void foreignSignedOrMissingSkinStaysUnusedAndQueuedListenersFireOnMain() throws Exception {
        GlobalConfig.getSettings().skinEnabled = true;
        String signed = SkinArchiveTest.archive(tmp.getRoot(), "foreign").getPath();
        for (String path : new String[]{signed, tmp.getRoot() + "/missing.apk"}) {
            fired.clear();
            GlobalConfig.getGameConfig().skinPath = path;
            skins.loadSkin(activity, listener());
            // The second call arrives while the first load is still running, so both listeners
            // wait in the queue.
            skins.loadSkin(activity, listener());
            // Nothing fires synchronously when skins are enabled.
            assertTrue(fired.isEmpty());
            // Polls up to 500 times with 10 ms sleeps, idling the main looper so the posted
            // listener calls can run.
            for (int i = 0; i < 500 && fired.size() < 2; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(List.of(true, true), fired);
            // The load finishes without a usable skin, and the base skin remains the app's own
            // package.
            assertTrue(skins.isLoadFinished());
            assertFalse(skins.isSkinReady());
            assertEquals(activity.getPackageName(), skins.getBaseSkin().packageName);
        }
    }
}
