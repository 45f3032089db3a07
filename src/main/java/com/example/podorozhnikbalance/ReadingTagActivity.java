/*
 * Reads a MIFARE Classic tag passed in by an NFC intent and shows its balance in the single text
 * view. Both the launching intent and later intents go through resolveIntent. It shows the tag ID,
 * authenticates sector 4 with key A, reads that sector's first block and passes it to
 * getBalanceString for currency formatting. Each failure replaces the text with a short message.
 */
package com.example.podorozhnikbalance;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Bundle;
import android.widget.TextView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Currency;

public class ReadingTagActivity extends Activity {

    /**
     * Key A that resolveIntent uses to authenticate sector 4.
     */
    public static final byte[] PKEY = new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.main);
        TextView messageView = findViewById(R.id.balance_message);
        messageView.setText("Reading tag...");
        // onCreate handles the launching intent and onNewIntent handles any later ones.
        resolveIntent(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        resolveIntent(intent);
    }

    private void resolveIntent(Intent intent) {

        Tag tag;
        byte[] tagId;
        MifareClassic mfc = null;
        TextView messageView = findViewById(R.id.balance_message);
        try {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            tagId = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
            // A missing ID array makes getHexString throw here, which the catch reports as a read
            // error.
            messageView.setText("Found tag\n" + getHexString(tagId));
        } catch (Exception e) {
            messageView.setText("Error reading tag.");
            return;
        }

        try {
            mfc = MifareClassic.get(tag);
            mfc.connect();
            // A tag with four or fewer sectors has no sector 4, so this return leaves the "Found
            // tag" text showing.
            if (mfc.getSectorCount() <= 4) {
                return;
            }

            try {
                boolean authSuccess = mfc.authenticateSectorWithKeyA(4, PKEY);
                if (authSuccess) {
                    // sectorToBlock gives the first block of sector 4, and its bytes hold the
                    // balance.
                    byte[] balance = mfc.readBlock(mfc.sectorToBlock(4));

                    messageView.setText(getBalanceString(balance));
                } else {
                    messageView.setText("Key error.\nTag: " + getHexString(tagId));
                }
            } catch (IOException e) {
                messageView.setText("IO error #1");
            }

        } catch (IOException e) {
           messageView.setText("IO error #0");
        } finally {
            // Runs on every exit from the outer try, including the early return, so an open
            // connection is always closed.
            if (mfc != null && mfc.isConnected()) {
                try {
                    mfc.close();
                } catch (IOException e) {
                    messageView.setText("IO error #2");
                }
            }
        }
    }

    public static String getHexString(byte[] raw) {
        String hex = "";
        for (int i = 0; i < raw.length; i++) {
            // Adding 0x100 forces three hex digits, so dropping the first keeps any leading zero:
            // byte 0x0A gives 266, then "10a", then "0a".
            hex += Integer.toString((0xFF & raw[i]) + 0x100, 16).substring(1);
        }
        return hex;
    }

    public static String getBalanceString(byte[] raw) {
        String balance = "Unknown";
        // A block shorter than two bytes leaves the result as "Unknown".
        if (raw.length >= 2) {
            int b = 0;
            // Builds a little-endian 16-bit value: raw[0]=0x10 and raw[1]=0x27 give 0x2710, which
            // is 10000.
            b += (raw[1]&255)<<8;
            b += raw[0]&255;

            DecimalFormat f = (DecimalFormat)NumberFormat.getCurrencyInstance();
            f.setCurrency(Currency.getInstance("RUR"));
            String symbol = f.getCurrency().getSymbol();
            f.setNegativePrefix(symbol + "-"); // setting the new negative prefix and suffix
            f.setNegativeSuffix("");

            // The stored amount is in hundredths, so 10000 becomes 100.0 before formatting.
            double value = b / 100.0;
            balance=f.format(value);
        }
        return balance;
    }
}
