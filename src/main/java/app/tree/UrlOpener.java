package app.tree;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public class UrlOpener {

    private static Set<String> attempted = new HashSet<>();


    /**
     * Clears the cached base directory and the loaded mapping files.
     */
    public static void reset() {
        baseDir = null;
        mappings = null;
        mappingCache.clear();
    }
    // ── Mappings ─────────────────────────────────────────────────────────────────

    // Mapping loaded from the base directory or from the remote server
    private static MappingTable mappings = null;

    // ── Known file candidates ────────────────────────────────────────────────────

    /** Candidate files per key: the first entry is the key, the rest are file names tried in order. */
    private static final String[][] candidateGroups;

    // Base directory for relative paths
    private static File baseDir = null;

    // ── Mapping cache ────────────────────────────────────────────────────────────

    /** Cache of parsed mapping files per subdirectory, to avoid re-parsing. */
    private static final Map<String, MappingTable> mappingCache = new HashMap<>();

    // ── Core logic ───────────────────────────────────────────────────────────────

    /** Parse mappings and choose the best matching file. */
    private static ResolvedFile resolveFile(String subDir, String urlFile) {

        // Load the mapping file once
        if (mappings == null) {
            try {
                File mappingFile = new File(baseDir, strings[128]);
                if (mappingFile.isFile()) {
                    mappings = MappingTable.loadFile(mappingFile);
                }
            } catch (IOException e) {
                DialogReporter.reportError(TextUtil.getText(strings[144]), e);
            }
        }

        // Look up the explicit entry, falling back to the default entry
        if (mappings != null) {
            String name = mappings.get(subDir);
            if (name == null) {
                name = strings[37];
            }
            // Handle a '#' suffix on the mapped name
            String rawName = name;
            int hashPos = name.lastIndexOf('#');
            if (hashPos > 0) {
                rawName = name.substring(0, hashPos);
            }
            File f = new File(baseDir, rawName);
            if (f.isFile()) {
                if (hashPos > 0) {
                    return new ResolvedFile(f, name.substring(hashPos));
                }
                return new ResolvedFile(f);
            }
        }

        // Check files named after the subdirectory
        File candidate = new File(baseDir, String.format(strings[89], subDir));
        if (candidate.isFile()) {
            return new ResolvedFile(candidate);
        }

        candidate = new File(baseDir, String.format(strings[21], subDir));
        if (candidate.isFile()) {
            return new ResolvedFile(candidate);
        }

        if (urlFile == null) {
            return null;
        }

        // Try mapped name (may be a full path with slashes)
        if (mappings != null) {
            String mappedName = mappings.get(urlFile);
            if (mappedName != null) {
                candidate = new File(baseDir, String.format(strings[155], mappedName));
                if (candidate.isFile()) {
                    return new ResolvedFile(candidate);
                }
            }
        }

        // Known candidate files for the given key
        for (String[] group : candidateGroups) {
            if (group[0].equals(urlFile)) {
                for (int j = 1; j < group.length; j++) {
                    File f = new File(baseDir, group[j]);
                    if (f.isFile()) {
                        return new ResolvedFile(f);
                    }
                }
            }
        }

        return null;
    }

    /** Find the first existing launcher file. */
    private static File findLauncherFile() {
        File launcher = new File(baseDir, strings[47]);
        if (launcher.isFile()) {
            return launcher;
        }
        launcher = new File(baseDir, strings[86]);
        if (launcher.isFile()) {
            return launcher;
        }
        launcher = new File(baseDir, strings[32]);
        if (launcher.isFile()) {
            return launcher;
        }
        launcher = new File(baseDir, strings[123]);
        if (launcher.isFile()) {
            return launcher;
        }
        return null;
    }

    /** Returns the default file if it exists. */
    private static File findFallbackFile() {
        String[] fallbacks = {strings[77]};
        for (String fb : fallbacks) {
            File f = new File(baseDir, fb);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    // ── Check once ───────────────────────────────────────────────────────────────

    /**
     * Checks once per name pair that a file can be resolved,
     * and logs when none is found.
     */
    public static void launchOnce(String subDir, String urlFile) {
        try {
            String key = subDir + urlFile;
            if (attempted.contains(key)) return;
            attempted.add(key);
            baseDir = TextUtil.getBaseDir();
            ResolvedFile resolved = resolveFile(subDir, urlFile);
            if (resolved.file != null) return;
        } catch (Exception ex) {
            // Silent on exception
        }
        DebugLog.logf(strings[163], TextUtil.getText(strings[65]), subDir);
    }

    // ── Public API ───────────────────────────────────────────────────────────────

    /**
     * Opens the file resolved for the given names, falling back to the
     * remote page and then to the default file.
     */
    public static boolean launch(String subDir, String urlFile) {
        try {
            baseDir = TextUtil.getBaseDir();

            // Try to resolve and open a local file
            if (tryOpenResolved(subDir, urlFile)) {
                return true;
            }

            // Remote fallback
            if (tryOpenRemote(subDir, urlFile)) {
                return true;
            }

            File fallback = findFallbackFile();
            if (fallback == null) {
                return false;
            }
            openFile(fallback, subDir);
            return true;
        } catch (Exception e) {
            DebugLog.unwrap(e);
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[116] + e);
            return false;
        }
    }

    /** Try opening a locally resolved file. */
    private static boolean tryOpenResolved(String subDir, String urlFile) throws IOException {
        ResolvedFile entry = resolveFile(subDir, urlFile);
        File file = entry != null ? entry.file : null;

        // Fall back to launcher file if not explicitly resolved
        if (file == null) {
            file = findLauncherFile();
        }

        if (file == null) {
            if (subDir == null) {
                LogConsole.logThrowable(new FileNotFoundException(baseDir.getAbsolutePath()));
                return false;
            }
            LogConsole.logFormatted(LogLevel.WARNING, strings[61],
                TextUtil.getText(strings[18]), subDir);
            return false;
        }

        // Suffix from the mapping entry
        String fallbackHint = entry == null ? null : entry.suffix;

        return openFileWith(file, fallbackHint, subDir);
    }

    /** Try opening the page on the remote server. */
    private static boolean tryOpenRemote(String subDir, String urlFile) {
        String baseUrl = reachableUrl(TextUtil.getSetting(strings[98]));
        if (baseUrl == null) {
            return false;
        }

        // Load remote mapping if no local mappings
        if (mappings == null) {
            try {
                mappings = MappingTable.loadUrl(
                    new URL(baseUrl + strings[44]));
            } catch (IOException e) {
                // no mapping available
            }
        }

        // Build the URL
        String url = baseUrl + "" + strings[33];
        if (mappings != null) {
            String mapped = mappings.get(subDir);
            if (mapped == null) {
                mapped = strings[33];
            }
            url = String.format(strings[55], baseUrl, mapped);
        }

        return browseUrl(url);
    }

    /** Returns the URL if it answers, otherwise tries it once with one part replaced. */
    private static String reachableUrl(String primary) {
        if (primary == null || primary.isEmpty()) {
            return null;
        }

        String url = probeUrl(primary);
        if (url != null) return url;

        return probeUrl(primary.replace(strings[97], strings[11]));
    }

    /** Returns the URL if a connection to it gives a response, otherwise null. */
    private static String probeUrl(String url) {
        HttpURLConnection hc = null;
        try {
            URL testUrl = new URL(url);
            hc = (HttpURLConnection) testUrl.openConnection();
            hc.getResponseCode();
            return url;
        } catch (Exception e) {
            return null;
        } finally {
            if (hc != null) {
                hc.disconnect();
            }
        }
    }

    // ── Open in a specific subdirectory (for dependencies not in the main tree) ──

    /**
     * Find a file in the library directory and open it.
     * The name is shortened at each '.' until a matching entry exists.
     */
    public static boolean findInDirectory(String shortName, String archFilename) {
        try {
            File folder = TextUtil.getLibraryDir();
            if (!folder.exists() || !folder.isDirectory()) {
                return false;
            }

            String filename = archFilename;
            while (true) {
                String sanitized = sanitizeName(filename);
                String folderName = String.format(strings[84],
                    shortName, sanitized);
                File objectDir = new File(folder, folderName);
                if (objectDir.exists()) {
                    return openFile(objectDir, archFilename);
                }
                // Shorten the name at its last '.'
                int dotPos = filename.lastIndexOf('.');
                if (dotPos < 0) {
                    break;
                }
                filename = filename.substring(0, dotPos);
            }
            File allDir = new File(folder, strings[136]);
            if (!allDir.exists()) {
                LogConsole.logFormatted(LogLevel.WARNING,
                    strings[160],
                    shortName, archFilename);
                return false;
            }
            return openFile(allDir, archFilename);
        } catch (Exception ex) {
            LogConsole.refreshMenuAndLog(LogLevel.ERROR, strings[26] + ex);
            return false;
        }
    }

    // ── Name sanitization ────────────────────────────────────────────────────────

    /** Keeps letters, digits, '_' and '-', and replaces '*' with a fixed text. */
    private static String sanitizeName(String filename) {
        StringBuilder sb = new StringBuilder();
        for (char c : filename.toCharArray()) {
            if (c == '*') {
                sb.append(strings[138]);
            }
            if (c == '_') {
                sb.append(c);
            }
            if (c == '-') {
                sb.append(c);
            }
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // ── Open URL ─────────────────────────────────────────────────────────────────

    public static boolean open(String url) {
        return openLocation(url, null);
    }

    public static boolean openLocation(String url, String fallback) {
        DebugLog.logPair(strings[58], (Object) (url + strings[82] + fallback));
        boolean opened = false;

        try {
            // Step 1: try Desktop API (unless disabled)
            if (!TextUtil.hasFlag(strings[30])) {
                URI uri = new URI(url);
                opened = browseDesktop(uri);
            }

            // Step 2: fall back to the platform command
            if (!opened) {
                opened = browseUrl(url);
            }
        } catch (Exception ex) {
            DialogReporter.reportError(url, ex);
        }
        return opened;
    }

    /** Open a local file. */
    private static boolean openFile(File file, String fallbackHint) throws IOException {
        return openFileWith(file, null, fallbackHint);
    }
    // Open a local file, wrapping it first when the suffix needs it
    private static boolean openFileWith(File file, String fallbackHint, String assetName) throws IOException {

        if (TextUtil.isLogEnabled(strings[52])) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO,
                strings[118] + file.getAbsolutePath());
        }

        if (needsWrapper(fallbackHint)) {
            try {
                file = writeRedirectPage(file, fallbackHint, assetName);
            } catch (IOException ex) {
                DebugLog.unwrap(ex);
                // fall back to opening original file
            }
        }

        // Try Desktop.browse first
        boolean browsed = false;
        if (!TextUtil.hasFlag(strings[122])) {
            browsed = browseDesktop(file.toURI());
        }

        // Fall back to the platform command
        if (!browsed) {
            browsed = browseUrl(file.toURI().toString());
        }
        return browsed;
    }

    /** Returns true if the suffix indicates the file wrapper is needed. */
    private static boolean needsWrapper(String fallbackHint) {
        if (fallbackHint == null) return false;
        return fallbackHint.contains(strings[120])
            || fallbackHint.contains(strings[2]);
    }

    /** Write a temporary file that wraps the file's URL with the given suffix. */
    private static File writeRedirectPage(File file, String fallbackPath, String assetHint)
        throws IOException {
        String url = file.toURI().toString();
        if (fallbackPath != null) {
            url = url + fallbackPath; 
        }

        File htmlFile = File.createTempFile(strings[168], strings[141]);
        htmlFile.deleteOnExit();
        PrintWriter writer = new PrintWriter(htmlFile);

        writer.println(strings[20]);
        writer.println(strings[76]);
        writer.println(strings[57] + url + strings[1]);
        writer.println(strings[139]);
        writer.println(strings[132]);
        writer.printf(strings[131],
            strings[56]);
        writer.printf(strings[135],
            url, assetHint);
        writer.println(strings[106]);
        writer.println(strings[25]);

        writer.close();
        return htmlFile;
    }

    /** Desktop.browse — may throw. */
    private static boolean browseDesktop(URI uri) throws IOException {
        if (!Desktop.isDesktopSupported()) {
            return false;
        }
        Desktop desktop = Desktop.getDesktop();

        if (!desktop.isSupported(Desktop.Action.BROWSE)) {
            return false;
        }

        if (TextUtil.isLogEnabled(strings[52])) {
            LogConsole.refreshMenuAndLog(LogLevel.INFO, strings[49] + uri);
        }

        desktop.browse(uri);
        return true;
    }

    /** Checks the URL answers with 200, then opens it with a platform-specific strategy. */
    static boolean browseUrl(String urlString) {
        try {
            try {
                URL url = new URL(urlString);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod(strings[63]);
                conn.connect();
                int responseCode = conn.getResponseCode();
                // Return false if the response is not 200
                if (responseCode != 200) {
                    if (TextUtil.isLogEnabled(strings[96])) {
                        LogConsole.refreshMenuAndLog(LogLevel.INFO,
                            strings[22] + responseCode);
                    }
                    return false;
                }
            } catch (Exception ex) {
                LogConsole.logFormatted(LogLevel.ERROR,
                    strings[40],
                    urlString, ex);
                if (TextUtil.getSession() != null) {
                    setArgs(new String[3]);
                }
                return false;
            }

            if (TextUtil.isLogEnabled(strings[52])) {
                LogConsole.refreshMenuAndLog(LogLevel.INFO,
                    strings[156] + SystemProperties.getPropertyValue());
            }

            if (SystemProperties.isPrefixMatchB()) {
                Class<?> targetClass = Class.forName(strings[14]);
                Method openMethod = targetClass.getDeclaredMethod(strings[95], String.class);
                openMethod.invoke(null, urlString);
                return true;
            }

            if (SystemProperties.isPrefixMatchA()) {
                Runtime.getRuntime().exec(commandWithArgument(strings[69], urlString));
                return true;
            }

            // Otherwise look for an available command
            String browserCommand = findAvailableCommand();
            if (browserCommand == null) {
                throw new Exception(strings[4]);
            }

            Runtime.getRuntime().exec(new String[]{browserCommand, urlString});
            return true;
        } catch (Exception ex) {
            LogConsole.logFormatted(
                LogLevel.ERROR,
                strings[40],
                urlString, ex);
            if (TextUtil.getSession() != null) {
                setArgs(new String[3]);
            }
            return false;
        }
    }

    /** Splits the command prefix into words and adds the argument as one word. */
    private static String[] commandWithArgument(String prefix, String argument) {
        List<String> parts = new ArrayList<>();
        StringTokenizer st = new StringTokenizer(prefix);
        while (st.hasMoreTokens()) {
            parts.add(st.nextToken());
        }
        if (!parts.isEmpty() && !Character.isWhitespace(prefix.charAt(prefix.length() - 1))) {
            int last = parts.size() - 1;
            parts.set(last, parts.get(last) + argument);
        } else {
            parts.add(argument);
        }
        return parts.toArray(new String[0]);
    }

    /** Returns the first command that the lookup command finds, or null. */
    private static String findAvailableCommand() throws IOException, InterruptedException {
        String[] browsers = {
            strings[129], strings[117], strings[23],
            strings[80], strings[53], strings[0]
        };
        for (String browser : browsers) {
            int exitCode = Runtime.getRuntime().exec(new String[]{strings[124], browser}).waitFor();
            // Exit code 0 means the command exists
            if (exitCode == 0) {
                return browser;
            }
        }
        return null;
    }

    // ── Launch from parsed spec ──────────────────────────────────────────────────

    /**
     * Launch a viewer from a pre-parsed spec array.
     * spec[0] = path, spec[1] = URL or suffix (may be null)
     */
    public static void launchSpec(String[] spec, String preAlphaLabel, String options) {
        try {
            String optsStr = "";
            if (preAlphaLabel != null) {
                optsStr += preAlphaLabel + strings[153];
            }
            if (options != null) {
                optsStr += options;
            }

            String subDir = spec[0];
            String urlFile = spec[1];

            // If spec[1] is a URL, open it as URL
            if (urlFile != null && (urlFile.startsWith(strings[133])
                || urlFile.startsWith(strings[134]))) {
                openLocation(urlFile, optsStr);
                return;
            }

            if (subDir == null) {
                return;
            }

            // Try the service form of the spec
            if (launchFromSpec(spec, optsStr)) {
                return;
            }

            File dir = new File(subDir);
            if (!dir.isAbsolute()) {
                dir = new File(TextUtil.getWorkDir(), subDir);
            }
            if (!dir.exists()) {
                return;
            }
            if (dir.isFile()) {
                if (urlFile == null) {
                    openFile(dir, optsStr);
                } else {
                    openFileWith(dir, urlFile, optsStr);
                }
                return;
            }

            // Read the mapping file from the directory
            // Caches per subdirectory to avoid re-parsing
            MappingTable rd = mappingCache.get(subDir);
            if (rd == null) {
                try {
                    rd = MappingTable.loadFile(new File(dir, strings[31]));
                    mappingCache.put(subDir, rd);
                } catch (Exception ex) {
                    DialogReporter.reportError(strings[31], ex);
                }
            }

            // Look up the label in the mapping
            String entryName = preAlphaLabel;
            if (rd != null) {
                entryName = lookupMapped(preAlphaLabel, rd);
            }

            // If no mapped name, try the default entry files
            if (entryName == null || entryName.length() == 0) {
                File entryFile = new File(dir, strings[110]);
                if (!entryFile.exists()) {
                    entryFile = new File(dir, strings[123]);
                }
                if (entryFile.exists()) {
                    openFile(entryFile, optsStr);
                }
                return;
            }

            File target = new File(dir, entryName);
            openFile(target, optsStr);
        } catch (Exception ex) {
            DebugLog.unwrap(ex);
        }
    }

    // ── Service launch spec ──────────────────────────────────────────────────

    /**
     * Parse and launch a spec of the form "service:path" through the service's port.
     */
    private static boolean launchFromSpec(String[] spec, String optsStr) {
        try {
            if (!spec[0].startsWith(strings[71])) {
                return false;
            }
            String rest = spec[0];
            int colonParts = rest.indexOf(58); // ':'
            if (colonParts < 0) {
                return false;
            }
            String portName = rest.substring(0, colonParts);
            String path = rest.substring(colonParts + 1);
            String javaBinary = TextUtil.resolve(portName);
            if (javaBinary == null || javaBinary.length() == 0) {
                return false;
            }
            // Look up service port
            int port = PortRegistry.getPort(javaBinary);
            if (port < 0) {
                return false;
            }
            String url = String.format(strings[90], port, path);
            // Append spec[1] if present
            if (spec[1] != null) {
                url += spec[1];
            }
            openLocation(url, optsStr);
            return true;
        } catch (Exception ex) {
            DebugLog.unwrap(ex);
            return false;
        }
    }

    // ── Recursive mapping lookup ─────────────────────────────────────────────

    /**
     * Looks the name up in the mapping, stripping extensions until a match is found.
     * Returns the mapped value with '/' separators, or null if nothing matches.
     */
    private static String lookupMapped(String name, MappingTable mappings) {
        String v = mappings.get(name);
        if (v != null && v.length() > 0) {
            return v.replace('\\', '/');
        }
        int rec = name.lastIndexOf('.');
        if (rec > 0) {
            return lookupMapped(name.substring(0, rec), mappings);
        }
        return null;
    }

    public static void setArgs(String[] newArgs) {
        args = newArgs;
    }

    public static String[] getArgs() {
        return args;
    }

    private static String[] args;

    private static final String[] strings;
    static {
        String[] targetStrings = new String[169];
        Arrays.fill(targetStrings, "");
        int nextStringIndex = 0;
        String sEncoded = "";
        int sLen = "".length();
        setArgs(new String[5]);
        char keyOffset = 8;
        int index = -1;
        int key = 15;
        boolean lastPart = false;
        while (sLen > 0) {
            index++;
            char[] chars = sEncoded.substring(index, index + keyOffset).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 82;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 8;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    case 4:
                        mask = 50;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            targetStrings[nextStringIndex++] = new String(chars).intern();
            index += keyOffset;
            if (index < sLen) {
                // The next segment's length is stored before it
                keyOffset = sEncoded.charAt(index);
                continue;
            }
            if (lastPart) {
                break;
            }
            // Switch to the second encoded part
            lastPart = true;
            sEncoded = "";
            sLen = "".length();
            keyOffset = 25;
            index = -1;
            key = 96;
        }
        strings = targetStrings;
        candidateGroups = new String[][] {
            {strings[72], strings[92]},
            {strings[73], strings[68]},
            {strings[28], strings[50]},
            {strings[157], strings[12], strings[127]},
            {strings[34], strings[51], strings[85]},
            {strings[13], strings[161], strings[145]},
            {strings[45], strings[107], strings[99]},
            {strings[87], strings[93]},
            {strings[91], strings[147], strings[38]},
            {strings[75], strings[125], strings[59]},
            {strings[5], strings[48], strings[148]},
            {strings[39], strings[81], strings[74]},
            {strings[146], strings[151], strings[150]},
            {strings[60], strings[9]},
            {strings[83], strings[112]},
            {strings[149], strings[94], strings[158]},
            {strings[140], strings[130]},
            {strings[6], strings[15]},
            {strings[24], strings[104], strings[41]},
            {strings[8], strings[121]},
            {strings[62], strings[103]},
            {strings[102], strings[88]},
            {strings[35], strings[3]},
            {strings[16], strings[70]},
            {strings[111], strings[66]},
            {strings[42], strings[54]},
            {strings[137], strings[100]},
            {strings[126], strings[17]},
            {strings[27], strings[142]},
            {strings[154], strings[159]},
            {strings[143], strings[162]},
            {strings[166], strings[152]},
            {strings[64], strings[46]},
            {strings[101], strings[43]},
            {strings[109], strings[119]},
            {strings[7], strings[67]},
            {strings[79], strings[29]},
            {strings[108], strings[115]},
            {strings[113], strings[167]},
            {strings[10], strings[105]},
            {strings[165], strings[36]},
            {strings[78], strings[164]},
            {strings[114], strings[19]},
        };
    }
}
