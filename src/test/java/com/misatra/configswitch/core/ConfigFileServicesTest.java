/*
 * Checks that ConfigFileServices runs one request at a time and recovers from a service that
 * throws. SlowService stands in for the real handler: push, fetch and restore all block on one
 * latch, then return SUCCESS with 3 files, or throw once fail is set. The test registers it over
 * the global service, so the real ConfigHandler is registered again after all tests here.
 */
package com.misatra.configswitch.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.misatra.configswitch.discovery.BackupSnapshot;
import com.misatra.configswitch.manager.ConfigHandler;
import com.misatra.configswitch.repo.ConfigPaths;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

class ConfigFileServicesTest {

    /** A service whose push waits for the latch and then answers, or throws when told to. */
    private static final class SlowService implements IConfigFileService {
        /**
         * Holds every call until the test counts it down; from then on the latch stays open and
         * calls return at once.
         */
        private final CountDownLatch release = new CountDownLatch(1);
        /**
         * Volatile because the service runs on a thread other than the test's, as push returning
         * before the latch opens shows.
         */
        private volatile boolean fail;

        @Override
        public SyncReport pushActiveToGlobal(List<ConfigPaths> paths) {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            if (fail) {
                throw new IllegalStateException("broken service");
            }
            return new SyncReport(SyncOutcome.SUCCESS, 3);
        }

        @Override
        public SyncReport fetchGlobalToActive(List<ConfigPaths> paths) {
            return pushActiveToGlobal(paths);
        }

        @Override
        public SyncReport restore(BackupSnapshot snapshot, Path targetRoot, Path backupRoot) {
            return pushActiveToGlobal(List.of());
        }

        @Override
        public PackReport exportRepo(Path root, Path output, String currentVersion) {
            throw new UnsupportedOperationException();
        }

        @Override
        public PackReport importRepo(Path root, Path input, Path backupRoot) {
            throw new UnsupportedOperationException();
        }
    }

    @AfterAll
    static void registerTheRealHandlerAgain() throws InterruptedException {
        // Waits for the last request to clear, then puts back a ConfigHandler with 10, the default
        // maxBackupCount, so later tests in the same run use the real service.
        Thread.sleep(100);
        ConfigFileServices.register(new ConfigHandler(10));
    }

    @Test
    void runsOneRequestAtATimeAndComesBackToIdleWhenTheServiceThrows() throws Exception {
        SlowService service = new SlowService();
        ConfigFileServices.register(service);
        CompletableFuture<SyncReport> pushed = new CompletableFuture<>();
        assertTrue(ConfigFileServices.push(new SyncRequest(List.of(), pushed::complete)));
        // While the push is blocked, both a fetch and an export are refused with false.
        assertFalse(ConfigFileServices.fetch(new SyncRequest(List.of(), pushed::complete)));
        assertFalse(ConfigFileServices.exportRepo(new ExportRequest(null, null, null, report -> {})));
        service.release.countDown();
        assertEquals(new SyncReport(SyncOutcome.SUCCESS, 3), pushed.get(5, TimeUnit.SECONDS));

        service.fail = true;
        CompletableFuture<SyncReport> failed = new CompletableFuture<>();
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        // The push's report can arrive before the service is idle again, so fetch is retried until
        // it is accepted; one deadline bounds both loops to 5 seconds in total.
        while (!ConfigFileServices.fetch(new SyncRequest(List.of(), failed::complete))) {
            assertTrue(System.nanoTime() < deadline, "never came back to IDLE");
            Thread.sleep(10);
        }
        // The IllegalStateException from the service comes back as a FAILED report instead of
        // escaping.
        assertEquals(SyncOutcome.FAILED, failed.get(5, TimeUnit.SECONDS).outcome());
        CompletableFuture<SyncReport> restored = new CompletableFuture<>();
        while (!ConfigFileServices.restore(new RestoreRequest(null, null, null, restored::complete))) {
            assertTrue(System.nanoTime() < deadline, "never came back to IDLE after the failure");
            Thread.sleep(10);
        }
        assertEquals(SyncOutcome.FAILED, restored.get(5, TimeUnit.SECONDS).outcome());
    }
}
