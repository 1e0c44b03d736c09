/*
 * Decides whether screen-recording or streaming software is running and keeps the answer in a
 * volatile flag, which isStreamingActive and getCachedStreamingStatus combine with the config's
 * enableStreamingDetection switch. checkStreamingStatus throttles refreshes to one background run
 * per five seconds, while checkStreamingStatusSync runs detection on the calling thread. A
 * detection run first refreshes the lowercased list of configured software names. On macOS it then
 * tries several system-status probes. After that it gathers process names from ProcessHandle or,
 * failing that, from tasklist or ps, and looks for a configured name inside each process name.
 * Failures are logged and, through the catches in detectStreamingProcesses, end as a false result.
 */
package fenlavia.ipleak.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import fenlavia.ipleak.Noipleak;
import fenlavia.ipleak.config.ModConfig;

/**
 * All members are static, so the detection flag, timers and name list are shared by every caller
 * in the JVM.
 */
public class StreamingDetector {

    // --- Configuration ---
    private static final long CACHE_DURATION = 5000;
    private static final long PROCESS_CACHE_DURATION = 3000;
    /**
     * Milliseconds between reloads of the configured software list; updateStreamingSoftwareCache
     * also reloads early whenever the set is null, such as after clearCache.
     */
    private static final long CONFIG_CACHE_DURATION = 30000;

    // --- State ---
    private static volatile boolean isStreamingDetected = false;
    /**
     * Epoch milliseconds of the last started check; at zero, any current time is more than 5000 ms
     * later, so the next checkStreamingStatus call starts a run at once.
     */
    private static long lastCheck = 0;
    /**
     * Set before the background task is submitted and cleared in its finally block, so calls made
     * while a run is in flight return without queuing another task.
     */
    private static volatile boolean isChecking = false;
    
    private static final Set<String> cachedProcessNames = ConcurrentHashMap.newKeySet();
    private static long lastProcessCacheUpdate = 0;
    
    /**
     * Lowercased configured names with '.exe' removed; null until the first load and again after
     * clearCache, which forces a reload on the next detection.
     */
    private static Set<String> streamingSoftwareSet = null;
    private static long lastConfigCheck = 0;

    // --- Public API ---
    public static boolean isStreamingActive() {
        // The config switch is read on every call, so turning detection off hides an earlier true
        // result without clearing the flag.
        return ModConfig.getInstance().enableStreamingDetection && isStreamingDetected;
    }

    /**
     * Returns at once and starts a background run only when more than 5000 ms have passed since
     * lastCheck and no run is active: with lastCheck at 10000, a call at 14000 does nothing and
     * one at 15001 starts a run. lastCheck is stamped before the run starts, so the window counts
     * from the start of a run, not its end.
     */
    public static void checkStreamingStatus() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCheck > CACHE_DURATION && !isChecking) {
            lastCheck = currentTime;
            updateStreamingStatusAsync();
        }
    }

    /**
     * Runs detection on the caller's thread, which blocks while external commands run, and writes
     * the result into the shared flag so later isStreamingActive calls see it. When detection is
     * disabled it returns false and leaves the flag as it was.
     */
    public static boolean checkStreamingStatusSync() {
        if (!ModConfig.getInstance().enableStreamingDetection) return false;
        
        try {
            boolean detected = detectStreamingProcesses();
            isStreamingDetected = detected;
            lastCheck = System.currentTimeMillis();
            return detected;
        } catch (Exception e) {
            Noipleak.LOGGER.error("Error detecting streaming status", e);
            // An exception sets the flag to false instead of keeping an earlier true result.
            isStreamingDetected = false;
            return false;
        }
    }

    // --- Async State Update ---
    private static void updateStreamingStatusAsync() {
        // Repeats the isChecking guard from checkStreamingStatus before setting the flag.
        if (isChecking) return;
        
        isChecking = true;
        // runAsync without an executor runs the task on the common fork-join pool, so process
        // listings and external commands do not block the caller.
        CompletableFuture.runAsync(() -> {
            try {
                boolean detected = detectStreamingProcesses();
                isStreamingDetected = detected;
                
                if (detected) {
                    Noipleak.LOGGER.info("Streaming software detected - protection active");
                } else {
                    DebugLogger.debug("No streaming software detected");
                }
            } catch (Exception e) {
                Noipleak.LOGGER.error("Error detecting streaming status", e);
                isStreamingDetected = false;
            } finally {
                // Cleared in finally so that a failing run still lets the next
                // checkStreamingStatus call start a new one.
                isChecking = false;
            }
        });
    }

    // --- Detection Logic ---
    private static boolean detectStreamingProcesses() {
        try {
            // Refreshes the name list first; checkForStreamingSoftware returns false when that
            // list is empty, so with no names configured only the macOS probes can yield true.
            updateStreamingSoftwareCache();
            
            // Check OS
            String os = System.getProperty("os.name").toLowerCase();
            
            // Special detection for macOS
            if (os.contains("mac")) {
                // On macOS a positive status probe returns true right away and skips the name
                // match; a false or failing probe falls through to the process-name checks.
                try {
                    if (detectMacOSRecording()) {
                        DebugLogger.debug("macOS recording detected via system status");
                        return true;
                    }
                } catch (Exception e) {
                    DebugLogger.debug("macOS recording detection failed: %s", e.getMessage());
                }
            }
            
            // Try ProcessHandle API first
            try {
                // An empty set, such as when no process info is readable, is treated like a
                // failure and passes on to the command fallback.
                Set<String> processNames = getProcessNamesUsingProcessHandle();
                if (!processNames.isEmpty()) {
                    DebugLogger.debug("Using ProcessHandle API, found %d processes", processNames.size());
                    // Returns the match result even when it is false, so the command fallback only
                    // runs when ProcessHandle yields no names.
                    return checkForStreamingSoftware(processNames);
                }
            } catch (Exception e) {
                DebugLogger.debug("ProcessHandle API failed: %s", e.getMessage());
            }
            
            // Fall back to system commands
            try {
                // Throws when the command can't run, which is caught just below; on Linux it
                // returns an empty set, so the method ends with false.
                Set<String> processNames = getProcessNamesUsingSystemCommands();
                if (!processNames.isEmpty()) {
                    DebugLogger.debug("Using system commands, found %d processes", processNames.size());
                    return checkForStreamingSoftware(processNames);
                }
            } catch (Exception e) {
                DebugLogger.debug("System commands failed: %s", e.getMessage());
            }
            
            DebugLogger.debug("All process detection methods failed");
            return false;
            
        } catch (Exception e) {
            DebugLogger.debug("Process detection failed completely: %s", e.getMessage());
            return false;
        }
    }
    
    /**
     * Tries four probes in order and stops at the first that reports recording, so the per-process
     * entitlement scan at the end only runs when the cheaper probes find nothing.
     */
    private static boolean detectMacOSRecording() {
        try {
            // Check for screen recording indicators on macOS
            // Method 1: Check system_profiler for displays
            if (checkMacOSScreenRecording()) {
                DebugLogger.debug("macOS screen recording detected via system_profiler");
                return true;
            }
            
            // Method 2: Check for recording-related media usage
            if (checkMacOSMediaUsage()) {
                DebugLogger.debug("macOS media recording detected via media usage");
                return true;
            }
            
            // Method 3: Check for QuickTime screen recording
            if (checkQuickTimeRecording()) {
                DebugLogger.debug("QuickTime screen recording detected");
                return true;
            }
            
            // Method 4: Check for screen capture framework usage
            if (checkScreenCaptureFramework()) {
                DebugLogger.debug("ScreenCapture framework usage detected");
                return true;
            }
            
            return false;
        } catch (Exception e) {
            DebugLogger.debug("macOS recording detection error: %s", e.getMessage());
            return false;
        }
    }
    
    /**
     * Joins all lines of the display report into one lowercased string and reports true if
     * 'recording' or 'capture' appears anywhere in it, including inside JSON key names.
     */
    private static boolean checkMacOSScreenRecording() {
        try {
            // Use system_profiler to check for screen capture activity
            ProcessBuilder pb = new ProcessBuilder("system_profiler", "SPDisplaysDataType", "-json");
            Process process = pb.start();
            
            // Read output and look for recording indicators
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            StringBuilder output = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            
            String result = output.toString().toLowerCase();
            return result.contains("recording") || result.contains("capture");
        } catch (Exception e) {
            DebugLogger.debug("system_profiler check failed: %s", e.getMessage());
            return false;
        }
    }
    
    /**
     * Runs two checks. The first passes on any lsof line for open files under /dev that mentions
     * video, camera, audio or microphone. The second passes on a power-assertion line naming the
     * user-idle sleep prevention together with camera, recording or capture. Either match returns
     * true at once.
     */
    private static boolean checkMacOSMediaUsage() {
        try {
            // Check for media recording using lsof
            ProcessBuilder pb = new ProcessBuilder("lsof", "-n", "+D", "/dev");
            Process process = pb.start();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                // Look for media-related processes that might indicate recording
                if (line.contains("video") || line.contains("camera") || 
                    line.contains("audio") || line.contains("microphone")) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            
            // Alternative: check for recording-related system activities
            pb = new ProcessBuilder("pmset", "-g", "assertions");
            process = pb.start();
            
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains("preventuseridlesystemsleep") && 
                    (line.contains("camera") || line.contains("recording") || line.contains("capture"))) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            
            return false;
        } catch (Exception e) {
            DebugLogger.debug("Media usage check failed: %s", e.getMessage());
            return false;
        }
    }
    
    private static boolean checkQuickTimeRecording() {
        try {
            // Check if QuickTime is recording screen
            ProcessBuilder pb = new ProcessBuilder("ps", "-axo", "args");
            Process process = pb.start();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.toLowerCase();
                if (line.contains("quicktime") && 
                    (line.contains("screen") || line.contains("record") || line.contains("capture"))) {
                    reader.close();
                    return true;
                }
            }
            reader.close();
            return false;
        } catch (Exception e) {
            DebugLogger.debug("QuickTime recording check failed: %s", e.getMessage());
            return false;
        }
    }
    
    /**
     * Lists the pid and executable path of every process and runs codesign on each path, returning
     * true at the first whose entitlement dump mentions screencapture or screen-recording. It
     * starts one codesign process per running process, which makes it the slowest probe.
     */
    private static boolean checkScreenCaptureFramework() {
        try {
            // Check running processes for screen capture entitlements
            // This looks for framework usage that might indicate recording
            ProcessBuilder pb = new ProcessBuilder("ps", "-axo", "pid,comm");
            Process process = pb.start();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) continue;
                
                // Splits into at most two parts so that a path containing spaces stays whole in
                // parts[1].
                String[] parts = line.trim().split("\\s+", 2);
                if (parts.length < 2) continue;
                
                String pid = parts[0];
                try {
                    // The header row's first token 'PID' fails parseInt, so only rows with a
                    // numeric pid reach codesign.
                    Integer.parseInt(pid); // Validate PID
                } catch (NumberFormatException ignored) {
                    continue;
                }
                
                try {
                    // Use codesign to check entitlements for screen recording; without -c, ps
                    // gives the executable's full path as comm
                    ProcessBuilder entitlementsPb = new ProcessBuilder("codesign", "-d", "--entitlements", "-", parts[1]);
                    Process entitlementsProcess = entitlementsPb.start();
                    
                    BufferedReader entitlementsReader = new BufferedReader(new InputStreamReader(entitlementsProcess.getInputStream()));
                    String entitlementLine;
                    while ((entitlementLine = entitlementsReader.readLine()) != null) {
                        if (entitlementLine.toLowerCase().contains("screencapture") || 
                            entitlementLine.toLowerCase().contains("screen-recording")) {
                            entitlementsReader.close();
                            reader.close();
                            return true;
                        }
                    }
                    entitlementsReader.close();
                } catch (Exception ignored) {
                    // Continue with next process
                }
            }
            reader.close();
            return false;
        } catch (Exception e) {
            DebugLogger.debug("ScreenCapture framework check failed: %s", e.getMessage());
            return false;
        }
    }

    /**
     * Adds up to two lowercase names per process, one from the executable path and one from the
     * first argument, and the set drops duplicates. A process whose info can't be read adds
     * nothing.
     */
    private static Set<String> getProcessNamesUsingProcessHandle() {
        Set<String> processNames = new HashSet<>();
        
        ProcessHandle.allProcesses()
            .forEach(process -> {
                try {
                    // Add the executable name from the command
                    process.info().command().ifPresent(command -> {
                        String processName = extractProcessName(command).toLowerCase();
                        if (!processName.isEmpty()) {
                            processNames.add(processName);
                        }
                    });
                    
                    // Also add command arguments as potential process names
                    process.info().arguments().ifPresent(args -> {
                        // The first argument goes through the same trimming, so a launcher given a
                        // program path as its first argument also contributes that program's name.
                        if (args.length > 0) {
                            String processName = extractProcessName(args[0]).toLowerCase();
                            if (!processName.isEmpty()) {
                                processNames.add(processName);
                            }
                        }
                    });
                } catch (Exception ignored) {
                    // Skip processes we can't access the command for
                }
            });
        
        DebugLogger.debug("ProcessHandle found %d unique process names", processNames.size());
        return processNames;
    }

    /**
     * Runs tasklist as headerless CSV on Windows or ps listing bare command names on macOS; any
     * other OS gets an empty set without running a command. Every exception, including the
     * IOException when a command is missing, is wrapped and rethrown to the caller's catch.
     */
    private static Set<String> getProcessNamesUsingSystemCommands() {
        Set<String> processNames = new HashSet<>();
        
        String os = System.getProperty("os.name").toLowerCase();
        
        try {
            ProcessBuilder processBuilder;
            if (os.contains("win")) {
                // Windows: use tasklist with CSV format
                processBuilder = new ProcessBuilder("tasklist", "/fo", "csv", "/nh");
            } else if (os.contains("mac")) {
                // macOS: use ps to get process names
                processBuilder = new ProcessBuilder("ps", "-axco", "comm");
            } else {
                // Linux and other Unix-like systems
                DebugLogger.debug("Unsupported operating system for streaming detection: %s", os);
                return processNames;
            }
            
            Process process = processBuilder.start();
            
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;
                
                if (os.contains("win")) {
                    // Parse CSV format from Windows tasklist
                    if (line.startsWith("\"") && line.contains("\",")) {
                        String processName = line.substring(1, line.indexOf("\",")).toLowerCase();
                        if (!processName.isEmpty()) {
                            processNames.add(processName);
                        }
                    }
                } else if (os.contains("mac")) {
                    // macOS ps command returns just the process names
                    processNames.add(line.toLowerCase());
                }
            }
            
            reader.close();
            // waitFor is called after the output has been read to the end; a nonzero exit is only
            // logged, and the names read so far are still returned.
            int exitCode = process.waitFor();
            
            if (exitCode != 0) {
                DebugLogger.debug("System command exited with code: %d", exitCode);
            }
            
        } catch (Exception e) {
            DebugLogger.debug("System command process detection failed: %s", e.getMessage());
            // Rethrow so the caller can catch it
            throw new RuntimeException("System command failed", e);
        }
        
        DebugLogger.debug("System commands found %d unique process names on %s", processNames.size(), os);
        return processNames;
    }

    /**
     * Reports true when any process name contains any configured name as a substring: configured
     * 'rec' matches 'rec', 'rec64' and also 'prerecorder'. Every matching pair is collected so
     * that one info line lists them all, instead of stopping at the first match.
     */
    private static boolean checkForStreamingSoftware(Set<String> processNames) {
        // Read once, as clearCache may set the field to null while this runs.
        Set<String> streamingSoftwareSet = StreamingDetector.streamingSoftwareSet;
        if (streamingSoftwareSet == null || streamingSoftwareSet.isEmpty()) {
            DebugLogger.debug("No streaming software configured to detect");
            return false;
        }
        
        Set<String> detectedApps = new HashSet<>();
        boolean foundAny = false;
        
        // Debug: show what processes we found vs what we're looking for
        if (DebugLogger.isDebugEnabled()) {
            DebugLogger.debug("Checking %d running processes against %d streaming software entries", 
                             processNames.size(), streamingSoftwareSet.size());
            DebugLogger.debug("Running processes: %s", processNames);
            DebugLogger.debug("Streaming software to detect: %s", streamingSoftwareSet);
        }
        
        for (String processName : processNames) {
            for (String streamingSoftware : streamingSoftwareSet) {
                if (processName.contains(streamingSoftware)) {
                    detectedApps.add(streamingSoftware + " (as " + processName + ")");
                    foundAny = true;
                    DebugLogger.debug("MATCH: Found streaming software '%s' running as process '%s'", 
                                     streamingSoftware, processName);
                }
            }
        }
        
        if (foundAny) {
            Noipleak.LOGGER.info("Detected streaming applications: {}", String.join(", ", detectedApps));
        } else {
            DebugLogger.debug("No streaming software detected in running processes");
        }
        
        return foundAny;
    }
    
    /**
     * Strips directories for either slash style, then surrounding quotes, then the last extension:
     * 'C:\Apps\Rec\rec64.exe' gives 'rec64' and '/usr/bin/tool.sh' gives 'tool'. A name starting
     * with a dot, like '.hidden', keeps it because a dot at index 0 is not removed, and a path
     * ending in a slash yields an empty string, which callers drop.
     */
    private static String extractProcessName(String command) {
        // Handle null or empty command
        if (command == null || command.isEmpty()) {
            return "";
        }
        
        // Extract just the executable name from the full path
        int lastSlash = Math.max(command.lastIndexOf('/'), command.lastIndexOf('\\'));
        String fileName = (lastSlash >= 0) ? command.substring(lastSlash + 1) : command;
        
        // Remove quotes if present
        if (fileName.startsWith("\"") && fileName.endsWith("\"")) {
            fileName = fileName.substring(1, fileName.length() - 1);
        }
        
        // Remove extension (like .exe)
        int dotIndex = fileName.lastIndexOf('.');
        if (dotIndex > 0) {
            fileName = fileName.substring(0, dotIndex);
        }
        
        return fileName;
    }

    /**
     * Reloads when more than 30 s have passed or the set is null. The new set is built in full
     * before it is assigned, so a reader holds either the old set or the new one. Only the literal
     * '.exe' is removed, wherever it appears: 'Rec.EXE' becomes 'rec' and 'a.exe.tool' becomes
     * 'a.tool'.
     */
    private static void updateStreamingSoftwareCache() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastConfigCheck > CONFIG_CACHE_DURATION || streamingSoftwareSet == null) {
            ModConfig config = ModConfig.getInstance();
            Set<String> softwareSet = Arrays.stream(config.getStreamingSoftware())
                    .map(String::toLowerCase)
                    .map(s -> s.replace(".exe", "")) // Remove .exe extension for comparison
                    .collect(Collectors.toSet());
            streamingSoftwareSet = softwareSet;
            lastConfigCheck = currentTime;
            
            DebugLogger.debug("Updated streaming software cache with %d entries: %s", 
                             softwareSet.size(), softwareSet);
        }
    }

    // --- Cache & Test Utilities ---
    public static boolean getCachedStreamingStatus() {
        // Gives the same value as isStreamingActive with the operands swapped; neither one starts
        // a check.
        return isStreamingDetected && ModConfig.getInstance().enableStreamingDetection;
    }

    /**
     * Resets the timers to zero and the name set to null, so the next checkStreamingStatus starts
     * a run and the next detection reloads the config list. A background run already in progress
     * can still write its result after this.
     */
    public static void clearCache() {
        isStreamingDetected = false;
        lastCheck = 0;
        cachedProcessNames.clear();
        lastProcessCacheUpdate = 0;
        streamingSoftwareSet = null;
        lastConfigCheck = 0;
    }

    /**
     * CacheAge is measured from lastCheck, so after clearCache it equals the current epoch time in
     * milliseconds.
     */
    public static String getCacheStats() {
        return String.format("StreamingDetected: %s, CacheAge: %dms, StreamingSoftwareCache: %d entries", 
            isStreamingDetected, System.currentTimeMillis() - lastCheck, 
            streamingSoftwareSet != null ? streamingSoftwareSet.size() : 0);
    }

    /**
     * Goes straight to the command listing, bypassing ProcessHandle and the macOS probes, so on
     * Linux it reports zero processes. It logs the match result without writing
     * isStreamingDetected, and it catches the rethrown command failure itself.
     */
    public static void testDetection() {
        DebugLogger.debug("=== Manual Detection Test ===");
        DebugLogger.debug("Config enabled: %s", ModConfig.getInstance().enableStreamingDetection);
        
        try {
            Set<String> processes = getProcessNamesUsingSystemCommands();
            DebugLogger.debug("Found %d processes via system commands", processes.size());
            
            updateStreamingSoftwareCache();
            DebugLogger.debug("Looking for streaming software: %s", streamingSoftwareSet);
            
            boolean detected = checkForStreamingSoftware(processes);
            DebugLogger.debug("Detection result: %s", detected);
            
        } catch (Exception e) {
            DebugLogger.debug("Test detection failed: %s", e.getMessage());
        }
    }
}
