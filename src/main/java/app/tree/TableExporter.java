/*
 * Exports four kinds of selection (points, routes, waypoints and tracks) from a Workspace into SQL
 * tables. Each selection gets one main row per item and one detail row per record, and points also
 * get a tag table when a configuration flag is on. Each public static export method fills in
 * defaults for a null selection or an empty record list and takes the caller's connection or opens
 * one through a dialog in openConnection. It then turns auto-commit off and hands the work to a
 * private write method on a new instance that shares the connection and the session. The write
 * methods prepare tables through DbFactory, write rows through SqlWriter objects and close them,
 * after which the export method commits, or rolls back if writing failed, and closes the
 * connection. Column names, SQL commands and message keys all come from the static strings table,
 * which is built when the class loads.
 */
package app.tree;

import java.awt.GraphicsConfiguration;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Helper class for writing data points to SQL tables
 * 
 */
public class TableExporter {

    /**
     * Connection shared by the write methods of one instance; the static export methods that
     * create the instance own enabling, committing, rolling back and closing it.
     */
    private final SqlConnection connection;
    /**
     * Read by every write method through isEditable, which decides how value and confidence go
     * into each detail row; writePoints also uses its tree holder to decide which tags are marked.
     */
    private final Workspace session;

    /** 
	 * Creates a instance of TableExporter
	 * @param connection Database Connection
	 * @param session Workspace-Functionality
	 */
    public TableExporter ( SqlConnection connection, Workspace session ) {
        this.connection = connection;
        this.session = session;
    }

    /**
	 * Writes data points to the database
	 * @param session Workspace-Functionality
	 * @param iterable Selection of data points to be saved
	 * @param records selected records
     * @param config Graphics configuration
	 */
    public static void exportPoints( SqlConnection connection, Workspace session,
                                    Iterable<Item> iterable,
                                    List<Record> records,
                                    GraphicsConfiguration config ) {
        // A null selection means all candidates of the session's renderer, while a non-null but
        // empty Iterable is kept and simply yields no rows.
        if (iterable == null) {
            iterable = Arrays.asList (session.getRenderer().getCandidates());
        }

        // Null or empty records are replaced by a list with a null entry first and then every
        // buffer item, so with two buffer items each point gets three detail rows.
        if (records == null || records.size() == 0) {
            records = new ArrayList<>();
            records.add (null);
            records.addAll(session.getBuffers().getItems());
        }

        // ok is true only from the moment auto-commit is disabled until the commit succeeds, so
        // the cleanup below rolls back exactly when writing or committing threw.
        boolean ok = false;
        try {
            // Establish the connection 
            // If it is not handed over and is therefore null
            if ( connection == null ) {
                
                // Open a selection dialog if necessary
                connection = openConnection( session, TextUtil.getText( strings[21] ), config );

            }

            // You don't have to continue
            if ( connection == null ) return;

            // Set table name and initialize connection for table
            connection.setTableName( session.getName2() );

            // Start block with all invalid inputs
            ExportLog.startBlock();

            // Establish connection with autoComit = false
            connection.setAutoCommit(false);

            // Connection is open and ready
            ok = true;

            // Write the actual data
            ( new TableExporter( connection, session ) ).writePoints( iterable, records );

            // Logged once all rows are written, before the commit.
            DebugLog.info( strings[52] );

            // Commit data record
            connection.commit();
            // Cleared right after the commit so that the cleanup block does not roll back data
            // that is already committed.
            ok = false;

            DialogReporter.showInfo( session, TextUtil.getText( strings[15] ), connection.toString() );

        } catch ( SQLException e ) {
            // SQL failures go to DbFactory's error display, and any other exception is logged and
            // reported in a dialog with its message; neither is rethrown, so control always
            // reaches the cleanup below.
            DbFactory.showError(e);
        } catch ( Exception e ) {
            DebugLog.unwrap(e);
            DialogReporter.reportFault( strings[14], session, e.getMessage() );
        }

        // Reached after success and after any caught failure; only the early return for a missing
        // connection skips it.
        ExportLog.endBlock();

        // Rollback and close share one try block, so an exception from rollback also skips close;
        // anything thrown here is only logged.
        try {
            if ( ok ) connection.rollback();
            connection.close();
        } catch ( Exception e2 ) {
            DebugLog.unwrap( e2 );
        }
    }

    /**
	 * Writes routes to the database
	 * @param session Workspace-Functionality
	 * @param iterator Collection of selected routes
	 * @param records selected records
     * @param config Graphics configuration
	 */
    public static void exportRoutes( SqlConnection connection, Workspace session, 
            Collection<Valuation> iterator, List<Record> records, 
            GraphicsConfiguration config ) {
        // A null selection defaults to every valuation of the session's renderer context.
        if (iterator == null) {
            iterator = session.getRendererContext().getValuations();
        }
        // Same record default as exportPoints: a null entry first, then all buffer items.
        if (records == null || records.size() == 0) {
            records = new ArrayList<>();
            records.add (null);
            records.addAll(session.getBuffers().getItems());
        }

        // Same rollback flag as in exportPoints, true only while uncommitted rows may exist.
        boolean ok = false;
        try {
            if ( connection == null ) {
                connection = openConnection( session, TextUtil.getText( strings[32] ), config );
            }

            // When the dialog is cancelled or fails, the export ends here, before ExportLog is
            // touched and before the cleanup block.
            if ( connection == null ) return;
            connection.setTableName( session.getName2() );

            ExportLog.startBlock();
            connection.setAutoCommit(false);
            ok = true;

            ( new TableExporter( connection, session ) ).writeRoutes( iterator, records );

            DebugLog.info( strings[8] );
            connection.commit();
            ok = false;

            DialogReporter.showInfo( session, TextUtil.getText( strings[43] ), connection.toString() );

        } catch ( SQLException e ) {
            DbFactory.showError(e);
        } catch ( Exception e ) {
            DebugLog.unwrap(e);
            DialogReporter.reportFault( strings[58], session, e.getMessage() );
        }

        ExportLog.endBlock();

        // Unlike exportPoints, failures during rollback or close are dropped without logging.
        try {
            if ( ok ) connection.rollback();
            connection.close();
        } catch ( Exception e2 ) {}
    }

    /**
	 * Saves waypoints to the database
	 * @param session Workspace-Functionality
	 * @param iterable Selected waypoints
	 * @param records selected records
     * @param config Graphics configuration
	 */
    public static void exportWaypoints( SqlConnection connection, Workspace session, 
        Iterable<Item> iterable,
        List<Record> records,
        GraphicsConfiguration config ) {
        // A null selection defaults to the candidates of the session's printer rather than its
        // renderer.
        if (iterable == null) {
            iterable = Arrays.asList (session.getPrinter().getCandidates());
        }
        // Same record default as the other exports: a null entry followed by all buffer items.
        if (records == null || records.size() == 0) {
            records = new ArrayList<>();
            records.add (null);
            records.addAll (session.getBuffers().getItems());
        }

        // Rollback flag, set after auto-commit is disabled and cleared after commit.
        boolean ok = false;
        try {
            if ( connection == null ) {
                connection = openConnection( session, TextUtil.getText( strings[38] ), config );
            }
    
            if ( connection == null ) return;
            connection.setTableName( session.getName2() );

            ExportLog.startBlock();
            connection.setAutoCommit(false);
            ok = true;
    
            (new TableExporter(connection, session)).writeWaypoints( iterable, records );
    
            DebugLog.info( strings[52] );
            connection.commit();
            ok = false;
    
            DialogReporter.showInfo( session, TextUtil.getText( strings[15] ), connection.toString() );

        } catch ( SQLException e ) {
            DbFactory.showError(e);
        } catch ( Exception e ) {
            DebugLog.unwrap(e);
            DialogReporter.reportFault( strings[14], session, e.getMessage() );
        }
    
        ExportLog.endBlock();

        try {
            // Rolls back only when the flag is still set, that is when writing or committing
            // failed.
            if ( ok ) connection.rollback();
            connection.close();
        } catch ( Exception e2 ) {}
    }

    /**
	 * Writes tracks to the database
	 * @param session Workspace-Functionality
	 * @param iterator Collection of selected tracks
	 * @param records selected records
     * @param config Graphics configuration
	 */
    public static void exportTracks( SqlConnection connection, Workspace session, 
        Collection<Valuation> iterator,
        List<Record> records, 
        GraphicsConfiguration config ) {
        
        // A null selection defaults to the valuations of the session's printer context.
        if (iterator == null) {
            iterator = session.getPrinterContext().getValuations();
        }
        if (records == null || records.size() == 0) {
            records = new ArrayList<>();
            records.add (null);
            records.addAll(session.getBuffers().getItems());
        }
        // Rollback flag, with the same rules as in the other three exports.
        boolean ok = false;
        try {
            if ( connection == null ) {
                connection = openConnection( session, TextUtil.getText( strings[11] ), config );
            }
    
            if ( connection == null ) return;
            connection.setTableName( session.getName2() );

            ExportLog.startBlock();
            connection.setAutoCommit(false);
            ok = true;
    
            (new TableExporter( connection, session)).writeTracks( iterator, records );
    
            DebugLog.info(strings[52]);
            connection.commit();
            ok = false;
    
            DialogReporter.showInfo( session, TextUtil.getText( strings[15] ), connection.toString() );

        } catch (SQLException e) {
            DbFactory.showError(e);
        } catch (Exception e) {
            DebugLog.unwrap(e);
            DialogReporter.reportFault(strings[14], session, e.getMessage() );
        }
    
        ExportLog.endBlock();
        try {
            // Errors from rollback or close are ignored.
            if (ok) connection.rollback();
            connection.close();
        } catch (Exception ignore) {}
    }

    /*
     * Writes data points to table and appendant data items to detail table
	 * @param iterable selected data points
	 * @param records selected records
     */
    private void writePoints( Iterable<Item> iterable, List<Record> records ) 
        throws SQLException  
    {
        // writerTags stays null unless the tag option is enabled, and every later use and the
        // close step check for that.
        SqlWriter writerMain, writerDetails, writerTags = null;

        // A single Statement runs every table-preparation command before the matching writer is
        // created.
        Statement statement = connection.createStatement();
        
        // Prepare tables and their writers
        DbFactory.execute(connection, statement, strings[54] );
        // Each table is prepared before its writer is built, in the order main, details, tags.
        writerMain = new SqlWriter( connection, strings[33] );
        DbFactory.execute(connection, statement, strings[61] );
        writerDetails = new SqlWriter( connection, strings[45] );

        // Tags are only written if enabled in the configuration
        if ( ConfigReader.getBoolean( strings[23] ) ) {
            DbFactory.execute( connection, statement, strings[50] );
            writerTags = new SqlWriter(connection, strings[41]);
        }

        // ix counts points from 0 and goes into the main, detail and tag rows, so it is the key
        // that joins the three tables within one export.
        int ix = 0;
        for ( Item point : iterable ) {

            // ----------------------------------
            // Writing data points to main table
            // ----------------------------------

            writerMain.set( strings[18], point.getModule().getKey() );
            writerMain.set( strings[10], point.getTimestamp().getValue() );

            // The module's quantity for the point's own axis supplies both the rank and the
            // numeric value in the main row.
            CatalogKey axis = point.getAxis();
            writerMain.set( strings[56], axis.getFirstAlias() );
            Quantity dwn = point.getModule().getQuantity( axis );
            writerMain.set( strings[34], dwn.getRank() );
            writerMain.set( strings[3], (float) dwn.getDoubleValue() );

            DayCount eds = point.getDayCount();
            // A missing day count is written as 100.
            writerMain.set( strings[57], eds == null ? 100 : eds.getValue() );
            
            writerMain.set( strings[36], (float) point.getZone().getValue() );
            // Writes the running index that links main and detail rows
            writerMain.set( strings[1], ix );
            // Run sql
            writerMain.execute();

            // ----------------------------------
            // Writing data points to detail table
            // ----------------------------------

            writerDetails.set( strings[1], ix );

            // Writes one detail row per record
            for (Record record : records) {
                // The null record from the default list is written under the fixed label
                // strings[20] and is still passed as is to the point's getters.
                String recName = record == null ? strings[20] : record.getTitle();
                writerDetails.set( strings[49], recName );
                Quantity value = point.getQuantity(record);
                
                // Check if value is calculated
                if ( session.isEditable()) {
                    // Editable sessions store the rank as the value and scale the estimate percent
                    // to a fraction, for example 85 becomes 0.85.
                    writerDetails.set( strings[29], (float) value.getRank() );
                    float confidence = (float) point.getEstimate(record).getPercent();
                    writerDetails.set( strings[15], confidence / 100f );
                } else {
                    // Non-editable sessions store the raw double value and the confidence value
                    // unscaled.
                    writerDetails.set( strings[29], (float) value.getDoubleValue());
                    writerDetails.set( strings[15], (float) point.getConfidence( record ).getDoubleValue() );
                }

                writerDetails.execute(); // Run sql
            }

            // ----------------------------------
            // Writing data points to table of tags
            // ----------------------------------

            if ( writerTags != null ) {
                writerTags.set( strings[1], ix );

                // The point is wrapped in a one-element ItemList so that NodeValueIndex rates tree
                // items against this point alone, using the default catalog and the module's
                // profile.
                Collection<Item> col = new ArrayList<>();
                col.add( point );
                ItemList pointList = new ItemList( col );

                NodeValueIndex nodeValueIndex = new NodeValueIndex( ResourceHub.getDefaultCatalog(), point.getModule().getProfile(), pointList );
                // Every cached tree item is checked, but only items marked in the session's tree
                // holder that have a rating above level 0 produce a tag row with the level and the
                // item name.
                Collection<TreeItem2> treeItems = ResourceHub.getCachedItems();

                for ( TreeItem2 item : treeItems ) {
                    // Only if tag is activated
                    if ( session.getTreeHolder().isMarked(item) ) {
                        // Loading the matches
                        Rating rating = nodeValueIndex.get( item );
                        if ( rating != null && rating.getLevel() > 0 ) {
                            writerTags.set( strings[6], rating.getLevel() );
                            writerTags.set( strings[12], item.getName() );
                            writerTags.execute(); // Run sql
                        }
                    }
                }
            }

            // Incremented only after all rows for this point are written, so the first point uses
            // index 0.
            ix++;
        }

        // The writers are closed only after the loop completes; an exception inside the loop skips
        // these closes and leaves the caller to roll back.
        writerMain.close();
        writerDetails.close();
        if ( writerTags != null ) 
            writerTags.close();

        // writerTags is passed as it is, so it is null when tags are disabled.
        LogConsole.logTotal( strings[13], writerMain, writerDetails, writerTags );
    }

    /*
     * Writes routes to table and appendant data items to detail table
	 * @param iterator selected routes
	 * @param records selected records
     */
    private void writeRoutes( Collection<Valuation> iterator, List<Record> records ) 
        throws SQLException  
    {
        // Running index per route, written to both the main and the detail row.
        int ix = 0;

        Statement statement = connection.createStatement();
        
        // The main table is prepared and its writer created before the detail table and its
        // writer.
        DbFactory.execute( connection, statement, strings[31] );
        SqlWriter writerMain = new SqlWriter(connection, strings[39]);

        DbFactory.execute( connection, statement, strings[55] );
        SqlWriter writerDetail = new SqlWriter(connection, strings[30]);

        for ( Valuation track : iterator ) {

            // Start and end keys come from the route's first and last elements.
            writerMain.set( strings[37], track.getFirst().getKey() );
            writerMain.set( strings[59], track.getLast().getKey() );
            
            writerMain.set( strings[10], track.getId().getValue() );
            CatalogKey state1 = track.getFirstKey();
            CatalogKey state2 = track.getLastKey();
            writerMain.set( strings[60], state1.getKey() );
            writerMain.set( strings[17], state2.getKey() );
            // The quantity is read from the first element for the first catalog key and supplies
            // the rank and the value.
            Quantity list = track.getFirst().getQuantity( state1 );
            writerMain.set( strings[63], list.getRank() );
            writerMain.set( strings[27], (float) list.getDoubleValue() );

            DayCount eds = track.getDayCount();
            // A missing day count is written as 100, as for points.
            writerMain.set( strings[7], eds == null ? 100 : eds.getValue() );

            // The main row's zone is read with a null record, not per record.
            writerMain.set( strings[36], (float) track.getZone( null ).getValue() );
            // Writes the running index that links main and detail rows
            writerMain.set( strings[1], ix );
            // Run sql
            writerMain.execute();

            // Set once per route before the record loop, not for each detail row.
            writerDetail.set( strings[1], ix );

            // Writes one detail row per record
            for (Record record : records) {
                // The null record is labelled strings[20], the same label writePoints uses.
                String recName = record == null ? strings[20] : record.getTitle();
                writerDetail.set( strings[49], recName );
                Quantity value = track.getQuantity(record);
                
                // Check if value is calculated
                if (session.isEditable()) {
                    // Editable sessions again store the rank and the percent divided by 100, for
                    // example 40 becomes 0.4.
                    writerDetail.set( strings[29], (float) value.getRank() );
                    float confidence = (float) track.getEstimate(record).getPercent();
                    writerDetail.set( strings[15], confidence / 100f );
                } else {
                    writerDetail.set( strings[29], (float) value.getDoubleValue());
                    writerDetail.set( strings[15], (float) track.getConfidence(record).getDoubleValue() );
                }

                writerDetail.execute(); // Run sql
            }

            // Advanced after the route's detail rows, keeping main and detail indices in step.
            ix++;
        }

        // Reached only when every route was written without an exception.
        writerMain.close();
        writerDetail.close();

        LogConsole.logTotal( strings[51], writerMain, writerDetail );
    }

    /*
     * Writes WayPoints to table and appendant data items to detail table
	 * @param iterable selected waypoints
	 * @param records selected records
     */
    private void writeWaypoints( Iterable<Item> iterable, 
        List<Record> records ) throws SQLException 
    {  
        // Waypoints use their own pair of preparation commands and insert targets.
        Statement statement = connection.createStatement();
        
        DbFactory.execute( connection, statement, strings[4] );
        SqlWriter writerMain = new SqlWriter(connection, strings[53]);
        DbFactory.execute( connection, statement, strings[24] );
        SqlWriter writerDetail = new SqlWriter(connection, strings[62]);
            
        int i = 0;
        for ( Item item : iterable ) {

            // Waypoint main rows hold only the module key, the timestamp and the index; counts,
            // times, values and confidence all go into the per-record detail rows.
            writerMain.set( strings[25], item.getModule().getKey() );
            writerMain.set( strings[10], item.getTimestamp().getValue() );
            writerMain.set( strings[1], i );
            // Run sql
            writerMain.execute();

            // ----------------------------------
            // Writing data points to detail table
            // ----------------------------------

            // Writes the running index that links main and detail rows
            writerDetail.set( strings[1], i );

            // Writes one detail row per record
            for (Record record : records) {
                String recName = record == null ? strings[20] : record.getTitle();
                writerDetail.set( strings[49], recName );

                // Count and time are read per record, so each record's detail row can differ in
                // both.
                writerDetail.set( strings[47], item.getCount(record).getValue() );
                writerDetail.set( strings[36], (float) item.getTime(record).getValue() );
                Quantity value = item.getQuantity(record);
                
                // Check if value is calculated
                if ( session.isEditable() ) {
                    // Same editable rule as the other exports: rank and scaled estimate percent
                    // instead of raw value and confidence.
                    writerDetail.set( strings[29], (float) value.getRank() );
                    float confidence = (float) item.getEstimate(record).getPercent();
                    writerDetail.set( strings[15], confidence / 100f );
                } else {
                    writerDetail.set( strings[29], (float) value.getDoubleValue());
                    writerDetail.set( strings[15], (float) item.getConfidence( record ).getDoubleValue() );
                }
    
                writerDetail.execute(); // Run sql
            }
            // i plays the same role as ix in the other write methods.
            i++;
        }

        // Closed after the loop; the totals below are logged for both writers.
        writerMain.close();
        writerDetail.close();

        LogConsole.logTotal( strings[28], writerMain, writerDetail );
    }

    /*
     * Writes tracks to table and appendant data items to detail table
	 * @param iterator selected tracks
	 * @param records selected records
     */
    private void writeTracks( Collection<Valuation> iterator, List<Record> records ) 
        throws SQLException 
    { 
        // Tracks use their own preparation commands and insert targets for main and detail.
        Statement statement = connection.createStatement();
        
        DbFactory.execute( connection, statement, strings[19]);
        SqlWriter writerMain = new SqlWriter(connection, strings[16]);
        DbFactory.execute( connection, statement, strings[35] );
        SqlWriter writerDetail = new SqlWriter(connection, strings[9]);
        
        int ix = 0;
        for ( Valuation track : iterator ) {

            // Start and end keys come from the track's first and last elements, as for routes.
            writerMain.set( strings[46], track.getFirst().getKey() );
            writerMain.set( strings[2], track.getLast().getKey() );
            
            // Id and index here go to strings[0] and strings[42] rather than the slots used by the
            // other main tables.
            writerMain.set( strings[0], track.getId().getValue() );
            // Writes the running index that links main and detail rows
            writerMain.set( strings[42], ix );
            // Run sql
            writerMain.execute();

            // ----------------------------------
            // Writing data points to detail table
            // ----------------------------------

            writerDetail.set( strings[1], ix );

            // Writes one detail row per record
            for (Record record : records) {
                // The null record gets label strings[5] in column strings[40], separate from the
                // label and column used by the other exports.
                String recName = record == null ? strings[5] : record.getTitle();
                writerDetail.set( strings[40], recName );
                // Category and zone are read per record, so unlike the route export the zone goes
                // into the detail rows.
                writerDetail.set( strings[26], track.getCategory(record).getValue() );
                writerDetail.set( strings[48], (float) track.getZone(record).getValue() );
                Quantity value = track.getQuantity(record);
                
                // Check if value is calculated
                if ( session.isEditable() ) {
                    writerDetail.set( strings[22], (float) value.getRank() );
                    float confidence = (float) track.getEstimate(record).getPercent();
                    writerDetail.set( strings[15], confidence / 100f );
                } else {
                    writerDetail.set( strings[29], (float) value.getDoubleValue());
                    writerDetail.set( strings[15], (float) track.getConfidence(record).getDoubleValue() );
                }

                writerDetail.execute(); // Run sql
            }

            // Incremented once per track after its detail rows.
            ix++;
        }

        // Closed only on normal completion of the loop.
        writerMain.close();
        writerDetail.close();

        LogConsole.logTotal( strings[44], writerMain, writerDetail );
    }

    /**
     * Opens a connection dialog in Swing GUI and sets connection details
     * @param session Main session data
     * @param defaultPrefix Suggestion for the table name to name the database table
     * @param config Graphics configuration Swing interface
     * @return the opened connection, or null if none was chosen
     */
    private static SqlConnection openConnection( Workspace session, String defaultPrefix, GraphicsConfiguration config ) {
        ConnectionBuilder creator;

        try {
            // The dialog starts from a new ConnectionBuilder with the given table-name suggestion;
            // a ConnectionException is treated the same as cancelling, and both return null.
            creator = ConnectionPanel.showDialog( new ConnectionBuilder(), defaultPrefix, config );
        } catch (ConnectionException e) {
            return null;
        }
        if ( creator == null ) 
            return null;

        // build may itself return null, which is passed on; only a non-null connection gets the
        // session's table name here, and the export methods set it again afterwards.
        SqlConnection connection = creator.build();
        if ( connection != null ) 
            connection.setTableName( session.getName2() );
            
        return connection;
    }

    /** Extracted strings*/
    private static final String[] strings;
    static {
        // 64 slots, each prefilled by Arrays.fill so that no entry is null even if the loop fills
        // fewer of them.
        String[] decoded = new String[64];
        Arrays.fill(decoded, "");
        // stringsCount is the next slot to fill; offset is the length of the next segment, 6 for
        // the first one and afterwards read from the character just before each segment.
        int stringsCount = 0;
        String currentString = "";
        int currentStringLength = currentString.length();
        int offset = 6;
        int currentIndex = -1;
        // The loop runs only while the source text is non-empty; each pass cuts out a segment,
        // converts it with setPartialString and interns the result into the next slot.
        decrypt: while (currentStringLength > 0) {
            currentIndex++;
            String partial = currentString.substring(currentIndex, currentIndex + offset);
            // State -1 selects the default branch, which converts with key 45 and continues the
            // outer loop for each further segment of the first source.
            int decryptionState = -1;
            while (true) {
                switch (decryptionState) {
                default: {
                    decoded[stringsCount++] = new String(setPartialString(partial, 45)).intern();
                    currentIndex += offset;
                    if (currentIndex >= currentStringLength) {
                        // When the first source is used up, a second source is taken with a first
                        // segment length of 8, and falling out of the switch sets the state to 0.
                        currentString = "";
                        currentStringLength = currentString.length();
                        offset = 8;
                        currentIndex = -1;
                        break;
                    } else {
                        offset = currentString.charAt(currentIndex);
                        continue decrypt;
                    }
                }
                case 0: {
                    // State 0 converts with key 90 and ends the whole loop at the end of the
                    // second source; otherwise the next length is read and control drops to the
                    // increment below.
                    decoded[stringsCount++] = new String(setPartialString(partial, 90)).intern();
                    currentIndex += offset;
                    if (currentIndex >= currentStringLength) {
                        break decrypt;
                    } else {
                        offset = currentString.charAt(currentIndex);
                    }
                }
                }
                currentIndex++;
                partial = currentString.substring(currentIndex, currentIndex + offset);
                decryptionState = 0;
            }
        }
        // Assigned once after the loop; every method above reads from this array by fixed index.
        strings = decoded;
    }
    /**
     * Returns the segment's characters, each XORed with key XORed with a constant that repeats
     * every 7 positions; for example, position 7 uses the same constant as position 0.
     */
    private static char[] setPartialString(String partial, int key) {
        char[] accumulator = partial.toCharArray();
        for (int k = 0, n = accumulator.length; k < n; ++k) {
            // k is never negative, so k % 7 stays within 0 to 6 and the default arm is never
            // taken.
            accumulator[k] ^= (char) (key ^ switch (k % 7) {
                case 0 -> 103;
                case 1 -> 54;
                case 2 -> 106;
                case 3 -> 111;
                case 4 -> 7;
                case 5 -> 110;
                case 6 -> 26;
                default -> 0;
            });
        }
        return accumulator;
    }

}
