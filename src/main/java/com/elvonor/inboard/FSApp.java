package com.elvonor.inboard;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.facebook.FacebookSdk;

import org.javatuples.Triplet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The application: keeps the connection debug log that LogUtil feeds, and the firmware versions
 * that must outlive a MainActivity restart after a firmware update.
 */
public class FSApp extends Application {

    /**
     * Static, so logging works before onCreate; GATT callbacks write from binder threads, hence
     * the lock.
     */
    private static final StringBuilder connectionLog = new StringBuilder();
    private static final SimpleDateFormat logTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    /**
     * Saved by the firmware screen, restored (and cleared) by the next ConnManagerContainer.
     * Whenever m1FirmwareVersion is set, rflxFirmwareVersion is set too.
     */
    public Triplet<InboardDeviceType, Integer, String> m1FirmwareVersion;
    public Triplet<InboardDeviceType, Integer, String> rflxFirmwareVersion;

    @Override
    public void onCreate() {
        super.onCreate();
        // Library manifests are not merged into this app's, so the SDK is started here; it reads
        // the application id meta-data from the manifest.
        FacebookSdk.sdkInitialize(getApplicationContext());
    }

    public static void addLog(String tag, String log) {
        synchronized (connectionLog) {
            connectionLog.append('\n').append(logTimeFormat.format(new Date()))
                    .append(' ').append(tag).append(": ").append(log);
        }
    }

    /**
     * Adds to the current line without a new header: a compact trail such as the DFU progress.
     */
    public static void addLogAppend(String info) {
        synchronized (connectionLog) {
            connectionLog.append(' ').append(info);
        }
    }

    public static void resetLog() {
        synchronized (connectionLog) {
            connectionLog.setLength(0);
        }
    }

    public static String getConnectionLog() {
        synchronized (connectionLog) {
            return connectionLog.toString();
        }
    }

    /**
     * Hands the log text to another app (mail, notes...) through the system share chooser.
     */
    public static void shareConnectionDebugLog(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Connection debug log");
        intent.putExtra(Intent.EXTRA_TEXT, getConnectionLog());
        Intent chooser = Intent.createChooser(intent, "Share connection debug log");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
