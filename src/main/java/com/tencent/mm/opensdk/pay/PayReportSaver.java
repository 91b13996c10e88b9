/*
 * Runnable that stores one pay report as a JSON entry in a pending map kept in shared preferences.
 * It loads the map, drops expired entries, adds this entry under its key, trims the map, then
 * writes it back; any failure is only logged.
 */
package com.tencent.mm.opensdk.pay;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mm.opensdk.utils.Log;

import org.json.JSONObject;

final class PayReportSaver implements Runnable {
    final Context context;
    final long code;
    final String extra;
    final String key;
    final String type;

    PayReportSaver(final Context context, final String type, final long code, final String extra, final String key) {
        this.context = context;
        this.type = type;
        this.code = code;
        this.extra = extra;
        this.key = key;
    }

    @Override
    public final void run() {
        final String s = "MicroMsg.SDK.PayReport";
        try {
            final SharedPreferences sharedPreferences = this.context.getSharedPreferences("wx_pay_report_pending", 0);
            final JSONObject pending = PayReport.loadPending(sharedPreferences);
            // One timestamp serves both the expiry check and the entry's "w" field.
            final long currentTimeMillis = System.currentTimeMillis();
            PayReport.removeExpired(pending, currentTimeMillis);
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put("t", this.type);
            jsonObject.put("s", this.code);
            // putOpt leaves out "p" when extra is null.
            jsonObject.putOpt("p", this.extra);
            jsonObject.put("w", currentTimeMillis);
            // A repeated key replaces the earlier entry.
            pending.put(this.key, jsonObject);
            PayReport.trimPending(pending);
            // commit writes synchronously.
            sharedPreferences.edit().putString("pending_map", pending.toString()).commit();
        }
        catch (Throwable t) {
            Log.w(s, "store save ex: " + t.getMessage());
        }
    }
}
