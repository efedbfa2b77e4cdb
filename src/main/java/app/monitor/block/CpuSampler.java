package app.monitor.block;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Samples the device's CPU use and this process's share of it from /proc on each tick, keeping
 * the last ten readings by time.
 */
public class CpuSampler extends PeriodicMonitorTask {
    private static final int MAX_ENTRIES = 10;
    private final LinkedHashMap<Long, String> cpuInfoEntries = new LinkedHashMap<>();
    private long lastTotal = 0;
    private long lastIdle = 0;
    private long lastApp = 0;

    public CpuSampler(long interval) {
        super(interval);
    }

    @Override
    public void start() {
        // A new run measures from its own first reading.
        lastTotal = 0;
        super.start();
    }

    @Override
    public void onTick() {
        try {
            // "cpu  user nice system idle iowait irq softirq ..." in clock ticks
            String[] cpu = readFirstLine("/proc/stat").trim().split("\\s+");
            long total = 0;
            for (int i = 1; i < cpu.length; i++) {
                total += Long.parseLong(cpu[i]);
            }
            long idle = Long.parseLong(cpu[4]) + Long.parseLong(cpu[5]);
            // fields after "(name)": state is the first, utime and stime the 12th and 13th
            String self = readFirstLine("/proc/self/stat");
            String[] app = self.substring(self.lastIndexOf(')') + 2).split(" ");
            long appTime = Long.parseLong(app[11]) + Long.parseLong(app[12]);
            if (lastTotal != 0 && total > lastTotal) {
                long dt = total - lastTotal;
                String entry = "cpu:" + (dt - (idle - lastIdle)) * 100 / dt + "% app:"
                        + (appTime - lastApp) * 100 / dt + "%";
                synchronized (cpuInfoEntries) {
                    if (cpuInfoEntries.size() == MAX_ENTRIES) {
                        cpuInfoEntries.remove(cpuInfoEntries.keySet().iterator().next());
                    }
                    cpuInfoEntries.put(System.currentTimeMillis(), entry);
                }
            }
            lastTotal = total;
            lastIdle = idle;
            lastApp = appTime;
        } catch (Exception e) {
            // /proc unreadable: no reading this tick
        }
    }

    private static String readFirstLine(String path) throws Exception {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            return reader.readLine();
        }
    }

    /** The readings taken from start to end, one "time cpu:x% app:y%" a line. */
    public String getCpuRate(long start, long end) {
        StringBuilder sb = new StringBuilder();
        synchronized (cpuInfoEntries) {
            for (Map.Entry<Long, String> entry : cpuInfoEntries.entrySet()) {
                if (entry.getKey() >= start && entry.getKey() <= end) {
                    sb.append(entry.getKey()).append(' ').append(entry.getValue()).append("\r\n");
                }
            }
        }
        return sb.toString();
    }
}
