package com.tencent.mm.opensdk.pay;

import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The pending pay-report map that PayReportSaver keeps in SharedPreferences under "pending_map":
 * key → {"t": type, "s": code, "p": extra, "w": written-at millis}.
 */
final class PayReport {
    /** Entries older than this are dropped before a new one is stored. */
    static final long EXPIRE_MS = 7L * 24 * 60 * 60 * 1000;
    /** At most this many entries are kept; the oldest go first. */
    static final int MAX_PENDING = 50;

    private PayReport() {
    }

    /** The stored map, or an empty one when nothing (or nothing readable) is stored. */
    static JSONObject loadPending(final SharedPreferences prefs) {
        final String raw = prefs.getString("pending_map", null);
        if (raw == null || raw.isEmpty()) return new JSONObject();
        try {
            return new JSONObject(raw);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** Removes entries written more than [EXPIRE_MS] before {@code now}, and malformed ones. */
    static void removeExpired(final JSONObject pending, final long now) {
        final List<String> stale = new ArrayList<>();
        for (Iterator<String> it = pending.keys(); it.hasNext(); ) {
            final String key = it.next();
            final JSONObject entry = pending.optJSONObject(key);
            if (entry == null || now - entry.optLong("w", 0L) > EXPIRE_MS) stale.add(key);
        }
        for (String key : stale) pending.remove(key);
    }

    /** Keeps the newest [MAX_PENDING] entries by their "w" time. */
    static void trimPending(final JSONObject pending) {
        final int excess = pending.length() - MAX_PENDING;
        if (excess <= 0) return;
        final List<String> keys = new ArrayList<>();
        for (Iterator<String> it = pending.keys(); it.hasNext(); ) keys.add(it.next());
        Collections.sort(keys, (a, b) -> Long.compare(writtenAt(pending, a), writtenAt(pending, b)));
        for (int i = 0; i < excess; i++) pending.remove(keys.get(i));
    }

    private static long writtenAt(final JSONObject pending, final String key) {
        final JSONObject entry = pending.optJSONObject(key);
        return entry == null ? 0L : entry.optLong("w", 0L);
    }
}
