// Stand-in for a device and a host: a MIFARE Classic 1K card, its INfcTag service a Proxy.
package com.example.podorozhnikbalance;

import android.content.Intent;
import android.nfc.INfcTag;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TransceiveResult;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HexFormat;

public final class FakeCard {

    private final byte[] uid;
    private final byte[][] blocks = new byte[64][16];

    /** UID:BLOCK[:KEY] in hex: the id, sector 4's first block and its key A. */
    public FakeCard(String card) {
        String[] parts = (card + ":000000000000").split(":"); // key A defaults to zeros
        HexFormat hex = HexFormat.of();
        uid = hex.parseHex(parts[0]);
        byte[] block = hex.parseHex(parts[1]);
        System.arraycopy(block, 0, blocks[16], 0, block.length);
        System.arraycopy(hex.parseHex(parts[2]), 0, blocks[19], 0, 6);
    }

    /** The intent Android delivers when this card is tapped. */
    public Intent tapIntent() {
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x08);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) ->
                        method.getName().equals("transceive") ? transceive((byte[]) args[1]) : true);
        Tag tag = new Tag(uid, new int[]{TagTechnology.NFC_A, TagTechnology.MIFARE_CLASSIC},
                new Bundle[]{nfcA, new Bundle()}, 1, 0, service);
        tag.setConnectedTechnology(TagTechnology.MIFARE_CLASSIC); // Robolectric's connect() doesn't
        return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, uid);
    }

    private TransceiveResult transceive(byte[] command) {
        // Reads return the block even when its sector was never authenticated, whereas a real
        // MIFARE Classic card refuses them.
        if (command[0] == 0x30) {
            return new TransceiveResult(TransceiveResult.RESULT_SUCCESS, blocks[command[1]]);
        }
        // Only key A (0x60) can succeed here, checked against the sector trailer (block | 3); a
        // real card also accepts key B.
        boolean keyA = command[0] == 0x60 && Arrays.equals(command, 6, 12, blocks[command[1] | 3], 0, 6);
        return new TransceiveResult(keyA ? TransceiveResult.RESULT_SUCCESS : TransceiveResult.RESULT_FAILURE, new byte[0]);
    }
}
