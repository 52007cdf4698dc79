package com.obvilin.app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    /** A log-in runs the whole sync chain and reaches the home screen with the server's subjects. */
    @Test
    public void loginSyncsContentAndShowsHomeWithSubjects() {
        MainActivity main = App.login("alice@example.com", "alice123");
        assertTrue(main.db.getApplication().size() > 0);
        assertTrue(main.db.getAllFriend().size() > 0);
        // This flag is set only at the end of the sync chain.
        assertTrue(main.SyncRank2End);
        List<String> texts = App.texts(App.screen(main).getView());
        // Either case is accepted. The list of texts becomes the failure message.
        assertTrue(texts.toString(), texts.contains("MATHÉMATIQUES") || texts.contains("Mathématiques"));
    }
}
