package com.quarivo.mobilepro.sync;

import static org.junit.Assert.assertEquals;

import com.quarivo.mobilepro.data.base.BaseEntity;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The module syncs parse their responses on several network threads at once (after login every module's list comes in
 * together); each thread's dates must come out as sent. A date format shared between threads failed a whole response
 * (my training showed no trainings) or gave another thread's date.
 */
public class ParallelDateParseTest {
    @Test
    public void datesParsedOnSeveralThreadsKeepTheirValues() throws Exception {
        ExecutorService threads = Executors.newFixedThreadPool(8);
        List<Future<String>> results = new ArrayList<>();
        for (int t = 0; t < 8; t++) {
            String sent = String.format("2026-%02d-%02d", t + 1, t + 10);
            results.add(threads.submit(() -> {
                SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
                for (int i = 0; i < 5000; i++) {
                    String parsed = day.format(BaseEntity.ISO8601StringToDateWithoutTime(sent));
                    if (!parsed.equals(sent)) {
                        return sent + " came out as " + parsed;
                    }
                }
                return sent;
            }));
        }
        for (int t = 0; t < 8; t++) {
            assertEquals(String.format("2026-%02d-%02d", t + 1, t + 10), results.get(t).get());
        }
        threads.shutdown();
    }
}
