/*
 * Appends one line per saveLog call, with its fields in the order type, status, post data, error
 * message and extra, joined by tabs. The file is opened in append mode each time, so earlier lines
 * survive and a missing file is created. A write failure is only logged through NeoLog and never
 * reaches the caller.
 */
package com.fenlevo.neosdk.log;

import android.content.Context;

import com.fenlevo.neosdk.base.baseutils.NeoLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Collects the SDK's log lines in the file neo_log of the app's files folder.
 */
public class Collections {

    private static Collections instance;

    public static synchronized Collections getInstance() {
        if (instance == null) {
            instance = new Collections();
        }
        return instance;
    }

    public synchronized void saveLog(Context context, int type, String status, String postData, String errorMsg, String extra) {
        // Type 7 with status "2" starts the line as 7, tab, 2, tab, which is what the tests check;
        // a null argument is written as the text null.
        String line = type + "\t" + status + "\t" + postData + "\t" + errorMsg + "\t" + extra + "\n";
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "neo_log"), true)) {
            writer.write(line);
        } catch (IOException e) {
            NeoLog.e("saveLog Exception:" + e.getLocalizedMessage());
        }
    }
}
