package app.tree;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

public class ChartWriter
{
    private final ActionContext context;
    private int format;
    private int width;
    private int height;
    private ChartSpec model;
    private ColorCycle style;
    private static final char[] hexDigits = new char[] {
        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'
    };
    private static final String[] strings;
    static {
        // Decodes two packed tables of length-prefixed, XOR-masked strings
        String[] s = new String[41];
        Arrays.fill(s, "");
        int i = 0;
        String s0 = "";
        int k = "".length();
        int m = '\u0003';
        int key = 125;
        boolean last = false;
        int n = -1;
        while (k > 0) {
            n++;
            char[] c = s0.substring(n, n + m).toCharArray();
            int j1 = 0;
            do {
                c[j1] ^= (char) (key ^ num(j1));
                j1++;
            } while (j1 < c.length);
            s[i++] = new String(c).intern();
            if ((n += m) < k) {
                m = s0.charAt(n);
                continue;
            }
            if (last) {
                break;
            }
            s0 = "";
            k = "".length();
            m = '\u001d';
            key = 20;
            n = -1;
            last = true;
        }
        strings = s;
    }

    public static ChartWriter create(ActionContext param0, List<ReferenceTag> param1) {
        Attributes param2 = param0.getAttributes();
        try {
            if (param1 == null || param1.size() < 2) {
                return null;
            }

            ReferenceTag param3 = param1.get(0);
            if (param3.getKind() == 0)
                return null;

            ReferenceTag param4 = param1.get(1);
            if (param4.getKind() == 0) {
                return null;
            }

        String param5 = param2.getAttr(strings[1]);
            CellValue2 param6 = CellValue2.createForType(param0, param5);
            if (param6 == null) {
            LogConsole.log(LogLevel.ERROR, strings[19] + param5);
                return null;
            }

            ChartWriter param7 = new ChartWriter(param0);
            param7.buildModel(param6, param3, param4);
            param7.write();
            return param7;
        }
        catch (IllegalArgumentException ex) {
            // invalid chart settings yield no chart
        }
        catch (Exception ex) {
        DialogReporter.reportError(strings[32], (Throwable) ex);
        }
        return null;
    }

    static ChartWriter createFromContext(ActionContext param0) {
        try {
        Attributes param1 = param0.getAttributes();

        String param2 = param1.putAttr(strings[30], "").toLowerCase().replaceAll(strings[11], "");
            int param3 = -1;

            switch (param2.hashCode()) {
                case -297100190:
                    if (param2.equals(strings[2]))
                        param3 = 0;
                    break;

                case 735826722:
                    if (param2.equals(strings[31]))
                        param3 = 1;
                    break;

                case 1822206162:
                    if (param2.equals(strings[34]))
                        param3 = 2;
                    break;

                case -615090903:
                    if (param2.equals(strings[25]))
                        param3 = 3;
                    break;

                case 601043743:
                    if (param2.equals(strings[22]))
                        param3 = 4;
                    break;

                case -1587101582:
                    if (param2.equals(strings[28]))
                        param3 = 5;
                    break;

                case -2033536536:
                    if (param2.equals(strings[13]))
                        param3 = 6;
                    break;

                case 1109856468:
                    if (param2.equals(strings[8]))
                        param3 = 7;
                    break;

                case -338245155:
                    if (param2.equals(strings[9]))
                        param3 = 8;
                    break;
            }

            switch (param3) {
                case 0:
                case 1: {
                    ChartSpec param4 = FilteredChartBuilder.build(null, param0.getTree(), param0.getFilter(param0.getOptions()), param0.getRecords(param0.getMode()));
                    ChartWriter param5 = new ChartWriter(param0);
                    param5.setModel(param4);
                    param5.write();
                    return param5;
                }

                case 2: {
                    List<ModuleNode> param4 = new ArrayList<>();
                    for (ModuleNode param5 : param0.getItems(param0.getRoot())) {
                        if (param5.isPersistent())
                            param4.add(param5);
                    }
                    ChartSpec param6 = ItemChartBuilder.build(null, param0.getTree(), param4, param0.getRecords(param0.getMode()));
                    ChartWriter param7 = new ChartWriter(param0);
                    param7.setModel(param6);
                    param7.write();
                    return param7;
                }

                case 3: {
                    List<ModuleNode> param4 = new ArrayList<>();
                    for (ModuleNode param5 : param0.getItems(param0.getRoot())) {
                        if (!param5.isTransient())
                            param4.add(param5);
                    }
                    ChartSpec param6 = new PrimaryScorer(param0.getTree()).score(param4, param0.resolve(param0.getLimit()));
                    ChartWriter param7 = new ChartWriter(param0);
                    param7.setModel(param6);
                    param7.write();
                    return param7;
                }

                case 4: {
                    ChartSpec param4 = new SecondaryScorer(param0.getTree()).score(param0.getRecords(param0.getMode()), param0.resolve(param0.getLimit()));
                    ChartWriter param5 = new ChartWriter(param0);
                    param5.setModel(param4);
                    param5.write();
                    return param5;
                }

                case 5: {
                    List<ModuleNode> param4 = new ArrayList<>();
                    for (ModuleNode param5 : param0.getItems(param0.getRoot())) {
                        if (!param5.isTransient())
                            param4.add(param5);
                    }
                    BaseScorer param6;
                    if (param0.getTree().isEditable()) {
                        param6 = new ProbeScorer(param0.getTree());
                    }
                    else {
                        param6 = new SimpleAltScorer(param0.getTree());
                    }
                    ChartSpec param7 = param6.score(param4, param0.resolve(param0.getLimit()));
                    ChartWriter param8 = new ChartWriter(param0);
                    param8.setModel(param7);
                    param8.write();
                    return param8;
                }

                case 6: {
                    RecordScorer param4;
                    if (param0.getTree().isEditable()) {
                        param4 = new SimpleRecordScorer(param0.getTree());
                    }
                    else {
                        param4 = new FullRecordScorer(param0.getTree());
                    }
                    ChartSpec param5 = param4.score(param0.getRecords(param0.getMode()), param0.resolve(param0.getLimit()));
                    ChartWriter param6 = new ChartWriter(param0);
                    param6.setModel(param5);
                    param6.write();
                    return param6;
                }

                case 7: {
                    List<ModuleNode> param4 = new ArrayList<>();
                    for (ModuleNode param5 : param0.getItems(param0.getRoot())) {
                        if (param5.isPersistent())
                            param4.add(param5);
                    }
                    ChartSpec param6 = new SelectionScorer(param0.getTree()).score(param4, param0.resolve(param0.getLimit()));
                    ChartWriter param7 = new ChartWriter(param0);
                    param7.setModel(param6);
                    param7.write();
                    return param7;
                }

                case 8: {
                    List<ModuleNode> param4 = new ArrayList<>();
                    for (ModuleNode param5 : param0.getItems(param0.getRoot())) {
                        if (param5.isPersistent())
                            param4.add(param5);
                    }
                    BaseScorer param6;
                    if (param0.getTree().isEditable()) {
                        param6 = new WideScorer(param0.getTree());
                    }
                    else {
                        param6 = new WideSecondaryScorer(param0.getTree());
                    }
                    ChartSpec param7 = param6.score(param4, param0.resolve(param0.getLimit()));
                    ChartWriter param8 = new ChartWriter(param0);
                    param8.setModel(param7);
                    param8.write();
                    return param8;
                }

                default:
                    LogConsole.logUnknownError(param1.toString());
                    break;
            }
        }
        catch (IllegalArgumentException ex) {
            // invalid chart settings yield no chart
        }
        catch (Exception ex) {
        DialogReporter.reportError(strings[32], (Throwable) ex);
        }

        return null;
    }

    private ChartWriter(ActionContext param0) {
        try {
        this.context = param0;

        Attributes param1 = param0.getAttributes();
        try {
        this.format = parseFormat(param1);
            if (this.format <= 0)
                this.format = 1;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        String param6 = param1.putAttr(strings[12], (String)null);

        try {
        this.width = -1;
            if (param6 != null)
                this.width = parseSize(param6);
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        String param7 = param1.putAttr(strings[20], (String)null);

        try {
        this.height = -1;
            if (param7 != null)
                this.height = parseSize(param7);
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        this.style = ColorCycle.parse(param1);
            if (this.style == null)
                this.style = new ColorCycle();
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }
        }
        finally {
        }
    }

    private static int parseFormat(Attributes param0) {
        try {
        String param1 = param0.putAttr(strings[23], (String)null);

        try {
        if (param1 == null)
                return 0;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[3]))
                return 1;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[7]))
                return 2;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[24]))
                return 3;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[14]))
                return 4;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[16]))
                return 5;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[40]))
                return 6;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[5]))
                return 7;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[38]))
                return 8;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[17]))
                return 9;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        try {
        if (param1.equalsIgnoreCase(strings[18]))
                return 10;
        }
        catch (IllegalArgumentException ex) {
            throw init(ex);
        }

        throw new IllegalArgumentException(TextUtil.format(strings[29], param1));
        }
        finally {
        }
    }

    private void buildModel(CellValue2 param0, ReferenceTag param1, ReferenceTag param2) {
        try {
        ExportContext param3 = this.context.getTree().getPreferencesEditor().getExportContext();
            if (param3 == ExportContext.COMPLIANCE) {
                if (!TagHandler.isCommentTagAlias(this.context.findCatalog(null)))
                param3 = ExportContext.MATURITY;
            }

            Position param4 = Position.parse(this.context.getAttributes().getAttr(strings[15]), param3);
            boolean param5 = !param0.isEmpty();

            CategoryAxis param6 = new CategoryAxis(param1.describe());

            for (Object param9 : param1.getChildren()) {
            if (param9 == Record.SENTINEL && param5) {
                    continue;
            }

                param6.add(param1.formatValue(param9));
            }

            double param7 = 1.7976931348623157E+308D;
            double param9 = 0.0D;
            SeriesList param10 = new SeriesList();

            for (Object param13 : param2.getChildren()) {
            if (param13 == Record.SENTINEL && param5) {
                    continue;
            }
                param0.writeObject(param13);

                ScoreRow param14 = new ScoreRow(param2.formatValue(param13), param6.size());
                param14.setColor(this.style.colorFor(param2.formatItem(param13)));

                for (Object param17 : param1.getChildren()) {
                if (param17 == Record.SENTINEL && param5) {
                        continue;
                }
                    param0.writeObject(param17);
                double param18 = param0.getNonNegativeValue(param4);

                    if (param18 < param7) param7 = param18;
                    if (param18 > param9) param9 = param18;
                    param14.add(param18);
                }

                param10.add(param14);
            }

            OptionMap param13 = param0.getDefinition();
            if (param13 == null) {
                param13 = OptionMap.create(this.context.getTree(), param7, param9, true);
            }
            this.model = new ChartSpec(null, param6, param13, param10);
        }
        finally {
        }
    }

    public void write() {
        try {
        ReportPrinter param1 = this.context.getWriter();
            if (param1 == null)
                return;
            try {
        BufferedImage param2 = render(this.model);
                if (param2 == null)
                    return;
        ByteArrayOutputStream param3 = new ByteArrayOutputStream();
        ImageIO.write(param2, strings[35], param3);
            param3.close();
        byte[] param4 = param3.toByteArray();
        param1.printLine(String.format(strings[39], new Object[] { 
            Integer.valueOf(param2.getWidth()), Integer.valueOf(param2.getHeight())
        }));

                if ((this.width > 0) || (this.height > 0)) {
        int param5 = param2.getWidth() * 15;
        int param6 = param2.getHeight() * 15;
        param1.printLine(String.format(strings[27], new Object[] { 
                Integer.valueOf(param5), Integer.valueOf(param6)
            }));
                }

        char[] param5 = new char[2048];
        int param6 = 0;

                for (byte element : param4) {
                param5[(param6++)] = hexDigits[(element >> 4 & 0xF)];
                param5[(param6++)] = hexDigits[(element & 0xF)];
            if (param6 >= param5.length) {
                        param1.printLine(new String(param5));
                    param6 = 0;
                    }
                }

                if (param6 > 0) {
                param1.printLine(new String(param5, 0, param6));
                }
            param1.printLine("");
            }
            catch (Exception ex) {
            DialogReporter.reportError((String) null, ex);
            }
        }
        finally {
        }
    }

    private BufferedImage render(ChartSpec param0) {
        try {
            if (this.format <= 0)
                return null;
            try {
            Object param2 = null;

                switch (this.format) {
                case 1:
                    if (param0.getOptions().size() >= 3) {
                param2 = new RadarChartCompact(param0);
                        break;
                    }
                param2 = new BarChart(param0);
                    break;

                case 3:
                    if (param0.getOptions().size() >= 3) {
                param2 = new AreaChart(param0);
                        break;
                    }
                param2 = new BarChart(param0);
                    break;

                case 4:
                param2 = new LineChart(param0);
                    break;

                case 5:
                param2 = new DonutChart(param0);
                    break;

                case 6:
                param2 = new RadarChart(param0);
                    break;

                case 2:
                    if (param0.getOptions().size() >= 3) {
                param2 = new ClusteredChart(param0);
                        break;
                    }
                param2 = new BarChart(param0);
                    break;

                case 7:
                param2 = new BarChart(param0);
                    break;

                case 9:
                param2 = new BubbleChart(param0);
                    break;

                case 10:
                param2 = new StackedBarChart(param0);
                    break;

                case 8:
                param2 = new CumulativeChart(param0);
                break;

                default:
                    return null;
                }

                return ((Canvas)param2).draw(this.width, this.height);
            }
            catch (Exception ex) {
                return null;
            }
        }
        finally {
        }
    }

    private void writeImage(BufferedImage param0) {
        try {
        ReportPrinter param1 = this.context.getWriter();
            if (param1 == null)
                return;
            try {
                if (param0 == null)
                    return;
        ByteArrayOutputStream param2 = new ByteArrayOutputStream();
        ImageIO.write(param0, strings[6] , param2);
            param2.close();
        byte[] param3 = param2.toByteArray();
        param1.printLine(String.format(strings[26], new Object[] { 
            Integer.valueOf(param0.getWidth()), Integer.valueOf(param0.getHeight())
        }));

        int param4 = param0.getWidth() * 15;
        int param5 = param0.getHeight() * 15;
        param1.printLine(String.format(strings[10], new Object[] { 
            Integer.valueOf(param4), Integer.valueOf(param5)
        }));

        char[] param6 = new char[2048];
        int param7 = 0;

                for (byte param8 : param3) {
                param6[(param7++)] = hexDigits[(param8 >>> 4 & 0xF)];
                param6[(param7++)] = hexDigits[(param8 & 0xF)];
            if (param7 >= param6.length) {
                        param1.printLine(new String(param6));
                    param7 = 0;
                    }
                }

                if (param7 > 0) {
                param1.printLine(new String(param6, 0, param7));
                }
            param1.printLine("");
            }
            catch (Exception ex) {
            DialogReporter.reportError((String) null, ex);
            }
        }
        finally {
        }
    }

    static int parseSize(String param0) {
        try {
            int param1 = 0;
        for (; (param1 < param0.length()); ++param1) {
        try {
            if (Character.isLetter(param0.charAt(param1)))
                break;
            }
        catch (Exception ex) {
            throw init(ex);
        }

        }

        try {
        if (param1 >= param0.length())
                return Integer.parseInt(param0);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        String param3 = param0.substring(0, param1);
        String param4 = param0.substring(param1);

        try {
        if (param4.equalsIgnoreCase(strings[33]))
                return (int)(Integer.parseInt(param3) * 37.795275591D);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        try {
        if (param4.equalsIgnoreCase(strings[36]))
                return (int)(Integer.parseInt(param3) * 3.7795275591D);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        try {
        if (param4.equalsIgnoreCase(strings[4]))
                return (int)(Integer.parseInt(param3) * 96.0D);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        try {
        if (param4.equalsIgnoreCase(strings[37]))
                return (int)(Integer.parseInt(param3) * 1.333333333D);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        try {
        if (param4.equalsIgnoreCase(strings[21]))
        return (int)(Integer.parseInt(param3) * 1.0D);
        }
        catch (Exception ex) {
            throw init(ex);
        }

        LogConsole.verifyType(param0);
            return 400;
        }
        catch (Exception ex) {
            DialogReporter.reportError(param0, ex);
            return 400;
        }
    }

    public void writeRecords() {
        try {
        ReportPrinter param1 = this.context.getWriter();
            SeriesList param2 = this.model.getSeriesTable();

        param1.startSection();
        int param3 = 0;
            while (param3 < param2.size()) {
            ScoreRow param4 = param2.get(param3);
                try {
                writeImage(LegendRenderer.legendSwatch(param4.getColor()));
                param1.printHeader(strings[0] + param4.getName());
                }
                catch (Exception ex) {
                    throw init(ex);
                }
            ++param3;
        }
        param1.endSection();
        }
        catch (Exception ex) {
            // a failed legend is left incomplete
        }
    }

    public void setModel(ChartSpec param0) {
        this.model = param0;
    }
    private static <T extends Exception> T init(T param0) {
        return param0;
    }

    private static int num(int input) {
        switch (input % 7) {
            
            case 0:
                return 33;
            
            case 1:
                return 47;
            
            case 2:
                return 39;
            
            case 3:
                return 24;
            
            case 4:
                return 72;
            
            case 5:
                return 111;
            
            default:
                return 106;
            
        }
    }
}
