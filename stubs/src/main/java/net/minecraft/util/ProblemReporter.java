// Stand-in for Minecraft's ProblemReporter: where problems found while loading data are reported.
package net.minecraft.util;

import java.util.ArrayList;
import java.util.List;

public interface ProblemReporter {
    /** Drops every report. */
    ProblemReporter DISCARDING = message -> { };

    void report(String message);

    /** Keeps every report in a list. */
    class Collector implements ProblemReporter {
        private final List<String> problems = new ArrayList<>();

        @Override public void report(String message) { problems.add(message); }
        public boolean isEmpty() { return problems.isEmpty(); }
    }
}
