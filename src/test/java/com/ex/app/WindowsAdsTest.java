/*
 * Checks the ads block, the grid's first tile, for a patient user. Three ads are added for
 * different audiences. The app must ask for ads_distinction=2, show "患者讲座" first, and page to
 * "义诊通知" and then wrap back, never showing "医生培训".
 */
package com.ex.app;

import android.view.ViewGroup;
import android.widget.TextView;

import com.ex.app.somenew.EzAdsScrollBlock;
import com.ex.app.somenew.EzScrollAdsView;

import org.junit.Test;

import standin.ShellRoutes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class WindowsAdsTest extends ShellTest {
    @Test
    public void patientSeesTheAdsForPatientsInTheAdsTile() throws Exception {
        cacheUser("13800000015", u -> {
            ShellRoutes.Patient self = shell().addPatient("1", "王五", "");
            self.contactUids.add(u.uid);
        });
        // The third argument is each ad's audience. By the asserts below, a patient gets the "2"
        // ad and the "" ad.
        shell().addAd("医生培训", "", "1");
        shell().addAd("患者讲座", "", "2");
        shell().addAd("义诊通知", "", "");
        WindowsActivity main = startMain("王五病历");

        // The ads block is always the grid's first child, before the titled tiles.
        EzAdsScrollBlock block = (EzAdsScrollBlock) grid(main).getChildAt(0);
        final EzScrollAdsView ads = (EzScrollAdsView) block.findViewById(R.id.ezadsview);
        waitFor("the ads", () -> "患者讲座".equals(adTitle(ads)));
        assertTrue(server.log.toString(), server.log.contains("GET /ads?ads_distinction=2"));
        // Two pages bring back the first ad, so exactly two ads are in rotation.
        block.showNextPage();
        assertEquals("义诊通知", adTitle(ads));
        block.showNextPage();
        assertEquals("患者讲座", adTitle(ads));
    }

    /**
     * Returns the text of the first TextView child, or null when the view has none.
     */
    private static String adTitle(ViewGroup ads) {
        for (int i = 0; i < ads.getChildCount(); i++) {
            if (ads.getChildAt(i) instanceof TextView) {
                return ((TextView) ads.getChildAt(i)).getText().toString();
            }
        }
        return null;
    }
}
