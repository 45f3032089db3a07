/*
 * Runs ReadingTagActivity under Robolectric, started either with a launcher intent or with a
 * FakeCard tap intent, and checks the text of its balance_message view after setup. One case also
 * delivers a second tap through newIntent to the activity that is already running.
 */
package com.example.podorozhnikbalance;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ReadingTagActivityTest {

    private static ActivityController<ReadingTagActivity> start(Intent intent) {
        return Robolectric.buildActivity(ReadingTagActivity.class, intent).setup();
    }

    private static String shown(ActivityController<ReadingTagActivity> app) {
        return ((TextView) app.get().findViewById(R.id.balance_message)).getText().toString();
    }

    @Test
    public void launchWithoutCard() {
        // A MAIN intent carries no tag extra, so the activity is expected to take its error path.
        assertEquals("Error reading tag.", shown(start(new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void tappedCardShowsBalance() {
        assertEquals("RUR123.45", shown(start(new FakeCard("04a10b2c:3930").tapIntent())));
    }

    @Test
    public void cardTappedWhileOpen() {
        ActivityController<ReadingTagActivity> app = start(new FakeCard("04a10b2c:3930").tapIntent());
        // The second card arrives through newIntent, so the message must come from the newest tag
        // and not from the one the activity was created with.
        assertEquals("RUR10.00", shown(app.newIntent(new FakeCard("0badcafe:e803").tapIntent())));
    }

    @Test
    public void otherKeyShowsKeyError() {
        // The third field gives sector 4 a key A that the activity does not use, so authentication
        // fails and the message names the tag id.
        Intent tap = new FakeCard("0a0b0c0d:3930:a0a1a2a3a4a5").tapIntent();
        assertEquals("Key error.\nTag: 0a0b0c0d", shown(start(tap)));
    }
}
