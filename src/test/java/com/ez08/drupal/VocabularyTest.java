/*
 * Loads the terms of vocabulary 7 through EzVocabularyManager. getVocabularysCache1 fetches once
 * and then answers from its cache, even after the server gains a term; getVocabularys1 is the call
 * that picks up the new term.
 */
package com.ez08.drupal;

import com.ez08.CoreTest;
import com.ez08.tools.MapItem;

import org.junit.Test;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;

public class VocabularyTest extends CoreTest {
    @Test
    public void termsLoadOnceThenComeFromTheCache() throws Exception {
        loggedIn("13800000083");
        // Two terms in vocabulary 7; the list keeps their order, so item 1 is 复诊.
        core().term("7", "病历标签", "初诊", "0");
        core().term("7", "病历标签", "复诊", "0");
        final AtomicReference<Object> terms = new AtomicReference<>();
        EzVocabularyManager.getVocabularysCache1(app(), "7", into(terms));
        waitFor("terms", () -> terms.get() != null);
        @SuppressWarnings("unchecked")
        List<MapItem> items = (List<MapItem>) terms.get();
        assertEquals(2, items.size());
        assertEquals("复诊", items.get(1).getMap().get("termName"));

        core().term("7", "病历标签", "会诊", "0");
        // Clearing terms makes the next check read only what the second call delivered.
        terms.set(null);
        EzVocabularyManager.getVocabularysCache1(app(), "7", into(terms));
        // The cached call answers at once, without a wait, and still has two terms; the log shows
        // one fetch in total.
        assertEquals(2, ((List<?>) terms.get()).size());
        assertEquals(1, Collections.frequency(server.log, "GET /qz-terms?vid=7"));

        // the refreshing read answers from the cache first, then with the server's list
        final AtomicReference<Object> fresh = new AtomicReference<>();
        EzVocabularyManager.getVocabularys1(app(), "7", new retrofit.Callback<List<MapItem>>() {
            @Override
            public void success(List<MapItem> list, retrofit.client.Response response) {
                // Only the three-term answer is kept, so the earlier cached answer cannot end the
                // wait.
                if (list.size() == 3) fresh.set(list);
            }

            @Override
            public void failure(retrofit.RetrofitError error) {
                fresh.set(error);
            }
        });
        waitFor("fresh terms", () -> fresh.get() != null);
        assertEquals("会诊", ((List<MapItem>) fresh.get()).get(2).getMap().get("termName"));
    }
}
