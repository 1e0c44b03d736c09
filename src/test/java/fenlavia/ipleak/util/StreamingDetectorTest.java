/*
 * Every test starts from fresh settings with os.name set to a Windows name. It spawns renamed
 * copies of sleep as the processes to find, then stops them and restores os.name afterwards. The
 * synchronous check gives direct answers, while the last test drives the background check and its
 * cache.
 */
package fenlavia.ipleak.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import fenlavia.ipleak.TestSupport;
import fenlavia.ipleak.config.ModConfig;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 2: running processes are matched against the system's list and the custom entries. */
class StreamingDetectorTest {
    private ModConfig config;

    @BeforeEach
    void setUp() throws Exception {
        config = TestSupport.freshConfig();
        TestSupport.useOs("Windows 10");
    }

    @AfterEach
    void tearDown() throws InterruptedException {
        TestSupport.stopProcesses();
        TestSupport.restoreOs();
    }

    @Test
    void listedProgramIsDetectedWhileDetectionIsOn() throws Exception {
        assertFalse(StreamingDetector.checkStreamingStatusSync());
        TestSupport.startProcess("obs64");
        assertTrue(StreamingDetector.checkStreamingStatusSync());
        assertTrue(StreamingDetector.isStreamingActive());

        // Turning detection off must override both the cached status and a fresh check, even
        // though obs64 is still running.
        config.enableStreamingDetection = false;
        assertFalse(StreamingDetector.isStreamingActive());
        assertFalse(StreamingDetector.checkStreamingStatusSync());
    }

    @Test
    void customEntriesCountOnlyWhileSwitchedOn() throws Exception {
        TestSupport.startProcess("ipleakcap");
        config.setCustomStreamingSoftware(0, "IpLeakCap.exe");
        assertFalse(StreamingDetector.checkStreamingStatusSync());

        config.useCustomStreamingSoftware = true;
        // The cache is cleared after the switch, so the next check cannot be answered from the
        // earlier false result.
        StreamingDetector.clearCache();
        assertTrue(StreamingDetector.checkStreamingStatusSync());
    }

    @Test
    void otherSystemsHaveNoList() throws Exception {
        TestSupport.startProcess("obs64");
        TestSupport.useOs("Linux");
        config.useCustomStreamingSoftware = true;
        // getStreamingSoftware returns an empty array even with a custom entry set, so detection
        // finds nothing.
        config.setCustomStreamingSoftware(0, "obs64");
        assertArrayEquals(new String[0], config.getStreamingSoftware());
        assertFalse(StreamingDetector.checkStreamingStatusSync());
    }

    @Test
    void backgroundCheckRunsAtMostOnceInFiveSeconds() throws Exception {
        TestSupport.startProcess("obs64");
        StreamingDetector.checkStreamingStatus();
        // Polls for up to 4 seconds for the background check's result.
        long deadline = System.currentTimeMillis() + 4000;
        while (!StreamingDetector.isStreamingActive() && System.currentTimeMillis() < deadline) Thread.sleep(20);
        assertTrue(StreamingDetector.isStreamingActive());

        TestSupport.stopProcesses();
        // A second request within five seconds of the first is expected not to run. So half a
        // second after the process is gone, the cached status is still true.
        StreamingDetector.checkStreamingStatus();
        Thread.sleep(500);
        assertTrue(StreamingDetector.getCachedStreamingStatus());
    }
}
