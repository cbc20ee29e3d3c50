/*
 * Builds a start-up profile from a settings tree. The constructor loads a document and finds its
 * settings node. It then checks, in order, the base folder, an optional log file, the data file
 * and the configuration file. Next it computes feature bits and stops unless they are non-zero.
 * After that it sets the working directory, loads the data file chosen by findDataFile, connects
 * listed sources through connectEntry, loads extra data files and finally opens a workspace from a
 * local file or a server; failures leave through sneakyThrow as thrown, except in the server step,
 * which wraps them in RuntimeException.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Iterator;

class ProfileLoader {

    /**
     * First node tagged STRINGS[51] in the loaded document; every later tag and attribute lookup
     * searches under it, so it must be set before anything else is read.
     */
    private final Node2 settings;
    /**
     * <p>getSettings.</p>
     *
     * @return a {@link Node2} object
     */
    Node2 getSettings() {
        return settings;
    }

    private final File baseDir;
    /**
     * Starts as the home directory and is replaced only by a configured folder that exists, is a
     * directory and is readable; data and extra files resolve against it.
     */
    private File workDir;
    /**
     * Set only from the STRINGS[39] tag; when that tag is absent it stays null, and connectEntry
     * and the server workspace branch then throw.
     */
    private String userName;
    /**
     * Set only from the STRINGS[4] tag; null has the same effect as for userName.
     */
    private String serverUrl;
    /**
     * Must exist and be readable; it is built straight from the tag text, so a relative path
     * resolves against the process's current directory, not baseDir.
     */
    public final File dataFile;
    /**
     * Stays null when neither workspace branch runs; when both run, the server workspace replaces
     * the local one.
     */
    public Workspace connection = null;
    // Feature bits; stays zero when no license check passes.
    private int flags;

    /**
     * Lookup table of tag, attribute and message text indexed by the constructor and helpers;
     * filled once when the class loads.
     */
    private static final String[] STRINGS;

    static {
        // Decoded chunks fill slots from 0 upward in order; any slot not reached keeps the value
        // set by Arrays.fill.
        final String[] decoded = new String[53];
        Arrays.fill(decoded, "");
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        int chunkLength = 8;
        // Starts at -1 because the loop increments before reading: the first chunk starts at 0,
        // and later the increment skips the length character, e.g. an 8-char chunk at 0..7, length
        // char at 8, next chunk from 9.
        int position = -1;
        int key = 51;
        boolean secondPart = false;
        while (packedLength > 0) {
            position++;
            final char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            // A chunk is always decoded at least once.
            do {
                // Each character is XORed with key ^ mask(index); since XOR undoes itself,
                // applying the same formula twice gives back the input.
                chars[index] = (char) (chars[index] ^ (key ^ mask(index)));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                // The character right after a chunk is read as a number and gives the next chunk's
                // length.
                chunkLength = packed.charAt(position);
            } else if (!secondPart) {
                secondPart = true;
                packed = "";
                packedLength = packed.length();
                chunkLength = 11;
                position = -1;
                key = 7;
            } else {
                break;
            }
        }
        STRINGS = decoded;
    }

    /**
     * Values repeat every seven positions, so index 7 uses the same value as index 0 and index 8
     * the same as index 1.
     */
    private static int mask(final int index) {
        switch (index % 7) {
            case 0:
                return 80;
            case 1:
                return 114;
            case 2:
                return 122;
            case 3:
                return 9;
            case 4:
                return 80;
            case 5:
                return 84;
            default:
                return 2;
        }
    }

    /**
     * <p>Getter for the field <code>workDir</code>.</p>
     *
     * @return a {@link File} object
     */
    File getWorkDir() {
        return workDir;
    }

    /**
     * <p>Getter for the field <code>baseDir</code>.</p>
     *
     * @return a {@link File} object
     */
    File getBaseDir() {
        return baseDir;
    }

    /**
     * <p>Getter for the field <code>userName</code>.</p>
     *
     * @return a {@link String} object
     */
    String getUserName() {
        return userName;
    }

    /**
     * <p>Getter for the field <code>serverUrl</code>.</p>
     *
     * @return a {@link String} object
     */
    String getServerUrl() {
        return serverUrl;
    }

    /**
     * <p>Constructor for ProfileLoader.</p>
     *
     * @param resourcePathRef a {@link String} object
     * @param gfxConfig       a {@link GraphicsConfiguration} object
     * @throws IOException           if any.
     * @throws BaseKey               if any.
     * @throws SQLException          if any.
     * @throws LocalizedException    if any.
     */
    ProfileLoader(final String resourcePathRef,
                  final GraphicsConfiguration gfxConfig)
            throws IOException, BaseKey, SQLException, LocalizedException {
    try {
        // Read once and reused for several later branches: reloading the resource path, features C
        // and D in the basic edition, how many list entries are connected, and the early return
        // after a local workspace.
        final boolean acs = LayerLookup.isReady();

        // Value named by STRINGS[52], with STRINGS[11] as the fallback; it is logged with the
        // current time in milliseconds.
        final String systemProperty = TextUtil.lookupOrDefault(STRINGS[52], STRINGS[11]);
        LogConsole.logFormatted(LogLevel.INFO, STRINGS[46], systemProperty, System.currentTimeMillis());

        Node2 source;
        // Matching ignores case; when LayerLookup is not ready, the NodeLoader root is replaced by
        // loading that same string as a document path.
        if (resourcePathRef.equalsIgnoreCase(STRINGS[18])) {
            source = NodeLoader.loadRoot(null);
            if (!acs) {
                TextUtil.prepare(new TextUtil[4]);
                source = DocumentLoader.loadPath(resourcePathRef);
            }
        } else {
            source = DocumentLoader.loadPath(resourcePathRef);
        }

        try {
            settings = source.findFirstByTag(STRINGS[51]);
            if (settings == null) {
                throw new ArchiveException(STRINGS[49]);
            }
        } catch (final ArchiveException error) {
            // asChecked returns the error itself, so the same exception is rethrown; the outer
            // catch then passes it through sneakyThrow unchanged.
            throw asChecked(error);
        }
        // Getting the base folder path.
        final String $baseDir = settings.putAttr(STRINGS[3], "");

        try {
            // The base folder must exist, be a directory and be writable.
            baseDir = new File($baseDir);
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[35] + baseDir.getPath());
            if (!baseDir.exists() || !baseDir.isDirectory() || !baseDir.canWrite()) {
                throw new LoadException($baseDir);
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        // Opening a log file (relative paths resolve against the base folder).
        final Node2 logNode = settings.findFirstByTag(STRINGS[2]);
        if (logNode != null) {
            final String logPath = logNode.getText();
            // A relative log path goes under baseDir, e.g. baseDir /srv/app and "logs/run.log"
            // give /srv/app/logs/run.log; an absolute path is kept as is.
            final File $logfile = resolvePath(baseDir, logPath);
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[25] + $logfile.getPath());
            LogConsole.openLogFile($logfile);
            Notifier.show(STRINGS[20] + $logfile.getPath());
        }
        // The data file is required; it must exist and be readable.
        final Node2 dataNode = settings.findFirstByTag(STRINGS[13]);
        try {
            if (dataNode == null) {
                throw new ArchiveException(STRINGS[10]);
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        final String $dataFile = dataNode.getText();
        try {
            dataFile = new File($dataFile);
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[30] + dataFile.getPath());
            if (!dataFile.exists() || !dataFile.canRead()) {
                throw new LoadException($dataFile);
            } else {
                // Runs only after both checks pass.
                TextUtil.ensureFile(dataFile, gfxConfig);
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        // The configuration file is required; it must exist and be readable.
        final Node2 fileNode = settings.findFirstByTag(STRINGS[27]);
        String _fileNode;
        try {
            if (fileNode == null) {
                throw new ArchiveException(STRINGS[32]);
            } else {
                _fileNode = fileNode.getText();
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[40] + _fileNode);
        final File _fN = new File(_fileNode);
        try {
            if (!_fN.exists()) {
                throw new LoadException(_fileNode);
            }
            if (!_fN.canRead()) {
                throw new LoadException(_fileNode);
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        // Parsing the configuration.
        ConfigReader.apply(_fileNode);
        // 2 when the boolean attribute is set, otherwise 1; applied later to whichever workspace
        // is opened.
        final int searchFlags = settings.getBooleanAttr(STRINGS[33])
                ? 2
                : 1;
        // Feature bits depend on the edition and the current version.
        if (Display.isBasic()) {
            // Worked example: basic edition, ready, features A and B present gives 64 + 128 = 192;
            // outside the basic edition only features C and D count.
            flags += ConfigReader.hasFeatureA(Versions.getVersion())
                    ? 64
                    : 0;
            flags += ConfigReader.hasFeatureB(Versions.getVersion())
                    ? 128
                    : 0;
            if (!acs) {
                flags += ConfigReader.hasFeatureC(Versions.getVersion())
                        ? 64
                        : 0;
                flags += ConfigReader.hasFeatureD(Versions.getVersion())
                        ? 128
                        : 0;
            }
        } else {
            flags += ConfigReader.hasFeatureC(Versions.getVersion())
                    ? 64
                    : 0;
            flags += ConfigReader.hasFeatureD(Versions.getVersion())
                    ? 128
                    : 0;
        }
        // License check; without it all feature bits are cleared and start-up stops.
        flags *= ConfigReader.isActive()
                ? ConfigReader.hasOverride()
                && ConfigReader.getValue(STRINGS[37]).equals(STRINGS[31])
                ? 1
                : 0
                : 0;
        if (flags == 0) {
            LogConsole.refreshMenuAndLog(
                    LogLevel.ERROR,
                    TextUtil.format(STRINGS[23], TextCase.Upper));
            throw new ConnectionException();
        }
        // Reached only with non-zero flags.
        Display.setLicensed(true);
        // Working directory: the home directory unless one is configured.
        workDir = TextUtil.getHomeDir();
        // Presence is tested on STRINGS[17], while the path is read from STRINGS[7].
        if (settings.hasAttr(STRINGS[17])) {
            final String workDirPath = settings.putAttr(STRINGS[7], "");
            try {
                workDir = new File(workDirPath);
                if (!workDir.exists() || !workDir.isDirectory() || !workDir.canRead()) {
                    throw new LoadException(workDirPath);
                }
            } catch (final ArchiveException error) {
                throw asChecked(error);
            }
        }
        LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[43] + workDir.getPath());
        LogConsole.logFormatted(LogLevel.INFO, STRINGS[42], Display.getTitle(), Versions.getVersion());
        // A null result means no data file was named and the home directory did not hold exactly
        // one match; that ends start-up.
        final File file = findDataFile();
        try {
            if (file == null) {
                throw new ArchiveException(STRINGS[29]);
            }
        } catch (final ArchiveException error) {
            throw asChecked(error);
        }
        LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[0]
                + file.getCanonicalPath());
        // Loads the file and then stores it, both with the same graphics configuration.
        ResourceHub.loadFile(file, gfxConfig);
        ResourceHub.storeFile(file, gfxConfig);
        // Without the ready flag each list stops after its first entry and the next list is skipped.
        Iterator<?> iterator;
        // When ready: with bulk enabled every STRINGS[44] entry is connected and then the iterator
        // moves to STRINGS[47]; with bulk disabled only the STRINGS[47] list is used.
        sources:
        {
            if (FeatureFlags.isBulkEnabled()) {
                iterator = settings.getElementsByTag(STRINGS[44]).iterator();
                while (iterator.hasNext()) {
                    connectEntry((Node2) iterator.next(), gfxConfig);
                    // The break keeps iterator on the same list, so the next loop resumes from
                    // that list's next entry.
                    if (!acs) {
                        break sources;
                    }
                }
            }
            iterator = settings.getElementsByTag(STRINGS[47]).iterator();
        }
        entries:
        {
            while (iterator.hasNext()) {
                connectEntry((Node2) iterator.next(), gfxConfig);
                // Same effect here: the extra-file loop below continues on the current iterator
                // instead of the STRINGS[48] list.
                if (!acs) {
                    break entries;
                }
            }
            // check for additional data file.
            iterator = settings.getElementsByTag(STRINGS[48]).iterator();
        }
        // When ready, each extra path resolves against workDir and is added to the recent list;
        // when not, one entry is consumed by next() and nothing is loaded.
        while (iterator.hasNext()) {
            final Node2 dataPathNode = (Node2) iterator.next();
            if (!acs) {
                break;
            }
            final File extraFile = resolvePath(workDir, dataPathNode.getText());
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[24] + extraFile);
            ResourceHub.addRecent(Catalog.loadFromFile(extraFile, gfxConfig));
        }
        // Server address and user name.
        final Node2 _dbConn = settings.findFirstByTag(STRINGS[4]);
        if (_dbConn != null) {
            this.serverUrl = _dbConn.getText();
        }
        final Node2 _dbUser = settings.findFirstByTag(STRINGS[39]);
        if (_dbUser != null) {
            this.userName = _dbUser.getText();
        }
        // Open either a local database file or a server connection.
        final Node2 _workspaceUrl = settings.findFirstByTag(STRINGS[38]);
        final Node2 _workspace = settings.findFirstByTag(STRINGS[14]);
        // Local workspace: the name resolves against baseDir and the password comes from
        // STRINGS[36]; when ready, the constructor returns here, so no server workspace is opened.
        if (_workspaceUrl != null && FeatureFlags.isFilterEnabled()) {
            final String $dbName = _workspaceUrl.getText();
            final File dbPath = resolvePath(baseDir, $dbName);
            final String dbPassword = _workspaceUrl.putAttr(STRINGS[36], "");
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[0] + dbPath.getCanonicalPath());
            connection = new Workspace(new FileDocument(dbPath, dbPassword.toCharArray()), false, gfxConfig);
            connection.getPreferencesEditor().setFlags(searchFlags);
            if (acs) {
                return;
            }
        }
        // Without the tag or with bulk disabled the constructor ends, keeping whatever connection
        // is already set.
        if (_workspace == null || !FeatureFlags.isBulkEnabled()) {
            return;
        }
        try {
            final String $tables = _workspace.getText();
            final String $user = _workspace.putAttr(STRINGS[41], "");
            final String $_pass = _workspace.putAttr(STRINGS[36], "");
            // Unlike the other attributes, the schema defaults to null rather than an empty
            // string.
            final String schema = _workspace.putAttr(STRINGS[5], (String) null);
            final String $db = _workspace.putAttr(STRINGS[16], "");
            // A server workspace needs both server URL and user name.
            if (serverUrl == null) {
                throw new ArchiveException(STRINGS[8]);
            }
            if (userName == null) {
                throw new ArchiveException(STRINGS[26]);
            }
            final ConnectionBuilder bld =
                    new ConnectionBuilder(serverUrl, userName, $tables, $user, $_pass.toCharArray(), $db);
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[0] + $tables);
            final SqlDocument schemaSource = new SqlDocument(bld, schema);
            this.connection = new Workspace(schemaSource, false, gfxConfig);
            StatusLog.log(LogLevel.INFO, STRINGS[21] + $tables);
            connection.getPreferencesEditor().setFlags(searchFlags);
            StatusLog.log(LogLevel.INFO, STRINGS[50]
                    + $tables);
        } catch (final ArchiveException
                archiveError) {
            throw new RuntimeException(archiveError);
        } catch (final ConnectionException
                connectionError) {
            throw new RuntimeException(connectionError);
        } catch (final Exception error) {
            throw new RuntimeException(error);
        }
    } catch (final Throwable error) {
        throw sneakyThrow(error);
    }
}

    /**
     * Returns its argument unchanged, so a throw statement rethrows the same exception object.
     */
    private static Exception asChecked(final Exception error) {
        return error;
    }

    /**
     * At each call site T is inferred as RuntimeException and the cast is erased, so the original
     * throwable, checked or not, is thrown as is; the return type only lets callers write "throw
     * sneakyThrow(...)", and nothing is ever returned.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable error) throws T {
        throw (T) error;
    }

    private void connectEntry(final Node2 entry,
                              final GraphicsConfiguration gfxConfig)
            throws BaseKey {
        try {
            // Read before the tag test; an export entry returns after exporting unless this is
            // true, in which case it is also connected as a source.
            final boolean checkAreaLogic = LayerLookup.needsInit();
            if (entry.getTagName().equals(STRINGS[28])) {
                final String exportPath = entry.getText();
                // Exports into workDir using the STRINGS[34] label and a null argument.
                ResourceHub.exportFile(workDir, STRINGS[34], exportPath, null, gfxConfig);
                if (!checkAreaLogic) {
                    return;
                }
            }
            final String sourcePathEntry = entry.getText();
            final String entryUser = entry.putAttr(STRINGS[12], "");
            final String entryPassword = entry.putAttr(STRINGS[22], "");
            final String entryDatabase = entry.putAttr(STRINGS[1], "");
            try {
                // Precondition: serverUrl and userName must already be set, otherwise
                // ArchiveException is thrown.
                if (serverUrl == null) {
                    throw new ArchiveException(STRINGS[19]);
                }
            } catch (final BaseKey error) {
                throw asChecked(error);
            }
            try {
                if (userName == null) {
                    throw new ArchiveException(STRINGS[6]);
                }
            } catch (final BaseKey error) {
                throw asChecked(error);
            }
            final ConnectionBuilder bld =
                    new ConnectionBuilder(serverUrl, userName, sourcePathEntry, entryUser,
                            entryPassword.toCharArray(), entryDatabase);
            LogConsole.refreshMenuAndLog(LogLevel.INFO, STRINGS[9] + sourcePathEntry);
            // Hands the builder to SchemaLoader with false as the second argument.
            SchemaLoader.bootstrap(bld, false);
        } catch (final Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * Uses tag STRINGS[15], falling back to STRINGS[45], resolved against workDir; without either
     * tag it scans the home directory, not workDir, and returns a file only when exactly one
     * matches, so zero, several or a failed listing give null.
     */
    private File findDataFile() {
        try {
            String fileName;
            Node2 dNode = settings.findFirstByTag(STRINGS[15]);
            dNode = dNode == null ? settings.findFirstByTag(STRINGS[45]) : dNode;
            if (dNode != null) {
                fileName = dNode.getText();
                return this.resolvePath(workDir, fileName);
            }
            final File workPath = TextUtil.getHomeDir();
            final File[] files = workPath.listFiles(new ExtensionFilter(null));
            try {
                return files != null && files.length == 1
                        ? files[0]
                        : null;
            } catch (RuntimeException e) {
                throw asChecked(e);
            }
        } catch (final Throwable error) {
            throw sneakyThrow(error);
        }
    }

    /**
     * An absolute name is returned as is; a relative one is joined onto workPath, e.g. workPath
     * /home/u and "d/a.dat" give /home/u/d/a.dat.
     */
    private File resolvePath(File workPath, String fNode) {
        try {
            final File output = new File(fNode);
            try {
                if (output.isAbsolute()) {
                    return output;
                }
            } catch (RuntimeException e) {
                throw asChecked(e);
            }
            return new File(workPath, fNode);
        } catch (final Throwable error) {
            throw sneakyThrow(error);
        }
    }

}
