package app.monitor.anr;

import java.util.Comparator;

public final class MainThreadFirstComparator implements Comparator<Thread> {
    public final Thread mainThread;

    public MainThreadFirstComparator(Thread mainThread) {
        this.mainThread = mainThread;
    }

    // the main thread compares greater than every other thread; the others are ordered by name, descending
    @Override
    public int compare(Thread lhs, Thread rhs) {
        // The identity check comes first, so comparing the main thread with itself gives 0, as
        // Comparator requires.
        if (lhs == rhs) {
            return 0;
        }
        if (lhs == mainThread) {
            return 1;
        }
        if (rhs == mainThread) {
            return -1;
        }
        // Names are compared right to left, giving descending order. Equal names give 0.
        return rhs.getName().compareTo(lhs.getName());
    }
}
