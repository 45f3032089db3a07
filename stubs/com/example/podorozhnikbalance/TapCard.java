// Stand-in for the host: starts ReadingTagActivity as the launcher does, or with the first card's
// tap, hands it each further card and prints what it shows after each.
package com.example.podorozhnikbalance;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TapCard {

    @Test
    public void tap() {
        ActivityController<ReadingTagActivity> app = null;
        for (String card : System.getProperty("cards", "").split(",")) {
            Intent intent = card.isEmpty() ? new Intent(Intent.ACTION_MAIN) : new FakeCard(card).tapIntent();
            app = app == null ? Robolectric.buildActivity(ReadingTagActivity.class, intent).setup() : app.newIntent(intent);
            System.out.println(((TextView) app.get().findViewById(R.id.balance_message)).getText());
        }
    }
}
