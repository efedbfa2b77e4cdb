package com.evtanix.performancemonitor;

import com.evtanix.performancemonitor.blockmonitor.BlockInfo;
import com.evtanix.performancemonitor.blockmonitor.HandlerThreadFactory;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

import app.monitor.MonitorInfoSaveTask;

/**
 * Writes monitor records to their files: the form fields of {@link MonitorInfo#flushString()}
 * followed by the record as one line of JSON (Gson escapes '&' and '=', so the line stays one
 * form value when the uploader joins the lines with '&').
 */
public final class InfoWriter {
    /** Writes at once; the crash handler calls this before the process ends. */
    public static void save(MonitorInfo info) {
        File file = new File(CommonInfo.ROOT_PATH + info.getFilepath() + info.getFilename());
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            PMLog.e("INFO_WRITER", "can't make " + dir);
            return;
        }
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            writer.write(info.flushString());
            writer.write(new Gson().toJson(info));
            writer.write("\n");
        } catch (Throwable e) {
            PMLog.e("INFO_WRITER", "write " + file + " failed", e);
        }
    }

    /** Saves a block record on the log-writing thread. */
    public static void saveInfo(BlockInfo info) {
        HandlerThreadFactory.getWriteLogThreadHandler().post(new MonitorInfoSaveTask(info));
    }
}
