/*
 * Checks TagHighLevelView with a limit of two choices, set through tvMixPressSize "2". Terms of
 * vocabulary 21 are loaded and the view is given the root, so the terms below it are offered.
 * Clicks toggle choices: a third choice is refused with a toast and leaves the choice unchanged,
 * while freeing a slot lets another term be picked.
 */
package com.ez08.view.tag;

import android.view.ViewGroup;

import com.ez08.CoreTest;
import com.ez08.module.qz17.Qz17ZoneHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import static com.ez08.view.tag.TagContainerTest.tagNamed;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Groups under a root term, as the patient label screen picks them. */
public class TagHighLevelViewTest extends CoreTest {
    @Test
    public void picksTagsUnderTheRootUpToTheLimit() throws Exception {
        loggedIn("13800000082");
        String root = core().term("21", "分组", "患者分组", "0").getString("termID");
        String diabetes = core().term("21", "分组", "糖尿病", root).getString("termID");
        String type1 = core().term("21", "分组", "1型", diabetes).getString("termID");
        String type2 = core().term("21", "分组", "2型", diabetes).getString("termID");
        String heart = core().term("21", "分组", "心脏病", root).getString("termID");
        mainWindow();
        TagHighLevelView levels = show(new TagHighLevelView(mainController.get(), Robolectric.buildAttributeSet()
                .addAttribute(ez08.com.R.attr.tvMixPressSize, "2").build()));
        final AtomicReference<Object> terms = new AtomicReference<>();
        // getQz17Terms delivers the vocabulary's terms asynchronously, so the result is awaited
        // before setContentData.
        Qz17ZoneHelper.getQz17Terms("21", into(terms));
        waitFor("terms", () -> terms.get() != null);
        levels.setContentData((String) terms.get(), root);
        levels.setChoosedTerms(new String[]{type1});
        assertArrayEquals(new String[]{type1}, levels.getChoosedTerms());

        ViewGroup tags = (ViewGroup) levels.findViewById(ez08.com.R.id.tag_view);
        tagNamed(tags, "心脏病").performClick();
        // The expected order is heart before type1, although type1 was chosen first.
        assertArrayEquals(new String[]{heart, type1}, levels.getChoosedTerms());
        tagNamed(tags, "2型").performClick();
        // Two tags are already chosen, so 2型 is refused.
        assertEquals("最多选择2个标签", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new String[]{heart, type1}, levels.getChoosedTerms());
        // Clicking 1型 again removes it and frees a slot, so the next click adds 2型.
        tagNamed(tags, "1型").performClick();
        tagNamed(tags, "2型").performClick();
        // heart keeps first place, and 2型 takes the slot 1型 left.
        assertArrayEquals(new String[]{heart, type2}, levels.getChoosedTerms());
    }
}
