/*
 * Replaces SmsManager.divideMessage with a fixed split into consecutive pieces of at most 153
 * characters, while the rest of Robolectric's shadow SMS recording stays as it is.
 */
package com.obberio.antitheftalarm;

import android.telephony.SmsManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;

/**
 * Robolectric has no SMS service, which SmsManager.divideMessage asks for the subscription: this
 * splits plain text as a phone does, 153 characters a part, and records sends as Robolectric's
 * shadow does. robolectric.properties applies it to every test.
 */
@Implements(SmsManager.class)
public class ShadowSmsDivider extends ShadowSmsManager {

    /**
     * A 400-character text gives parts of 153, 153 and 94 characters. An empty text gives an empty
     * list, since the loop never runs.
     */
    @Implementation
    protected ArrayList<String> divideMessage(String text) {
        ArrayList<String> parts = new ArrayList<>();
        for (int start = 0; start < text.length(); start += 153) {
            parts.add(text.substring(start, Math.min(text.length(), start + 153)));
        }
        return parts;
    }
}
