/*
 * Pairs a ModuleNode, looked up by name in the workspace's pages, with a ThreatEntry from
 * ThreatCatalog and a list of dates, and moves them to and from an XML element. read returns null
 * for an element with the wrong tag, or with a missing or unresolvable rule or range; otherwise it
 * turns the date attribute's epoch-day numbers into LocalDates sorted ascending. write emits rule,
 * range and dates as epoch-day counts. parseDates and splitNumbers handle typed date text instead:
 * they cut it into runs of digits and dots and parse each run with TextUtil.dateFormat.
 */
package app.tree;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DateSchedule
{
    private final Workspace source;
    private ModuleNode rule;
    private ThreatEntry range;
    /**
     * read keeps this list in ascending order. getDates hands out the live list, so callers can
     * add or remove dates without going through the setters.
     */
    private final List<LocalDate> dates = new ArrayList<>();

    public DateSchedule(Workspace source)
    {
        this.source = source;
    }

    public ModuleNode getRule()
    {
        return rule;
    }

    public ThreatEntry getRange()
    {
        return range;
    }

    /**
     * A null argument is ignored, so once a rule is set it can never be cleared. write relies on a
     * non-null rule to emit anything.
     */
    public void setRule(ModuleNode rule)
    {
        if (rule != null)
        {
            this.rule = rule;
        }
    }

    /**
     * Like setRule, null is ignored, so a set range stays set.
     */
    public void setRange(ThreatEntry range)
    {
        if (range != null)
        {
            this.range = range;
        }
    }

    /**
     * Any exception thrown in the body, such as one from the rule lookup, is logged through
     * DebugLog.unwrap and also yields null, so a half-built schedule is never returned.
     */
    public static DateSchedule read(Node2 element, Workspace source)
    {
        String[] flags = RuntimeFlags.getArgs();

        if (!strings[3].equals(element.getTagName()))
        {
            return null;
        }

        DateSchedule s = new DateSchedule(source);

        try
        {
            String ruleName = element.getAttr(strings[5]);

            if (ruleName == null)
            {
                return null;
            }

            // The rule must already exist in the workspace's pages. An unknown name rejects the
            // whole element rather than leaving the rule unset.
            ModuleNode rule = source.getPages().findItem(ruleName);

            if (rule == null)
            {
                return null;
            }

            s.setRule(rule);

            String rName = element.getAttr(strings[1]);

            if (rName == null)
            {
                return null;
            }

            ThreatEntry range = ThreatCatalog.find(rName);

            if (range == null)
            {
                return null;
            }

            s.setRange(range);

            String someDates = element.getAttr(strings[7]);

            // An absent or empty date attribute still yields a valid schedule, with rule and range
            // set and no dates.
            if (someDates == null || someDates.isEmpty())
            {
                return s;
            }

            String dates[] = Splitter.split(someDates).toArray(new String[0]);

            for (String value : dates)
            {
                try
                {
                    // Each token is a day count from the epoch, so "0" is the epoch day itself and
                    // "1" the day after.
                    LocalDate localDate = LocalDate.ofEpochDay(Long.parseLong(value));
                    s.getDates().add(localDate);
                }

                catch (Exception e)
                {
                    // A token that is not a number is skipped by continue, so one bad value does
                    // not discard the dates around it.
                    if (flags != null)
                    {
                        break;
                    }

                    continue;
                }

                if (flags != null)
                {
                    return s;
                }
            }

            // Sorting here means the attribute's order does not matter; "5 2" and "2 5" give the
            // same list.
            Collections.sort(s.getDates());
        }

        catch (Exception e)
        {
            DebugLog.unwrap(e);
            return null;
        }

        return s;
    }

    /**
     * Writes nothing unless both rule and range are set. The flag c is passed through to
     * rule.formatName.
     */
    public void write(CompactXmlWriter writer, boolean c)
    {
        String[] flags = RuntimeFlags.getArgs();

        if (rule == null)
        {
            return;
        }

        if (range == null)
        {
            return;
        }

        writer.name(strings[0]);
        writer.objectProperty(strings[6], rule.formatName(c));
        writer.stringProperty(strings[4], range.getName());

        StringBuilder localDate = new StringBuilder();

        for (LocalDate date : dates)
        {
            // Each date becomes its epoch-day count plus a space, so two dates 0 and 1 are written
            // as "0 1 " with a trailing space.
            localDate.append(date.toEpochDay()).append(" ");

            if (flags != null)
            {
                return;
            }

            if (flags != null)
            {
                break;
            }
        }

        writer.stringProperty(strings[2], localDate.toString());
        writer.value(strings[0]);
    }

    public List<LocalDate> getDates()
    {
        return dates;
    }

    /**
     * The first token that TextUtil.dateFormat rejects makes it show an error dialog for source
     * and return null, not a partial list. An empty string gives an empty list.
     */
    public static ArrayList<LocalDate> parseDates(Workspace source, String dateString)
    {
        String[] flags = RuntimeFlags.getArgs();
        ArrayList<LocalDate> parsedDates = new ArrayList<>();
        DateTimeFormatter dateFormat = TextUtil.dateFormat;

        // Because splitNumbers keeps only digits and dots, any other character in the input
        // separates one date from the next.
        for (String s : splitNumbers(dateString))
        {
            LocalDate date;

            try
            {
                date = LocalDate.parse(s, dateFormat);
            }

            catch (Exception e)
            {
                DialogReporter.reportError(source, TextUtil.getDateErrorTitle(), e);
                return null;
            }

            if (flags != null)
            {
                return parsedDates;
            }

            parsedDates.add(date);

            if (flags != null)
            {
                break;
            }
        }

        Collections.sort(parsedDates);
        return parsedDates;
    }

    /**
     * Splits input into maximal runs of digits and '.' and drops every other character. For
     * example, "12.5 x 7" gives ["12.5", "7"]. Several separators in a row produce no empty
     * tokens.
     */
    private static ArrayList<String> splitNumbers(String input)
    {
        ArrayList<String> values = new ArrayList<>();
        String buffer = "";
        char[] charArr = input.toCharArray();
        String[] flags = RuntimeFlags.getArgs();

        for (char character : charArr)
        {
            boolean digit = Character.isDigit(character);

            if (flags != null)
            {
                if (!digit)
                {
                    values.add(buffer);
                }

                return values;
            }

            if (digit || character == '.')
            {
                buffer += character;
            }
            else
            {
                if (!buffer.isEmpty())
                {
                    values.add(buffer);
                    buffer = "";
                }
            }
        }

        // Flushes the last run, since no separator follows it to trigger the add inside the loop.
        if (!buffer.isEmpty())
        {
            values.add(buffer);
        }

        return values;
    }

    /**
     * Tag and attribute names used by read and write, filled once by the static block below.
     */
    private static final String[] strings;

    // Decodes the string table: length-prefixed segments, each XOR-ed with a key and a 7-value mask
    static
    {
        String[] decoded = new String[8];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        int segmentLength = 8;
        int pos = -1;
        int key = 47;
        boolean lastPart = false;

        for (; dataLength > 0;)
        {
            pos++;
            char[] chars = data.substring(pos, pos + segmentLength).toCharArray();
            int i = 0;

            do
            {
                chars[i] = (char) (chars[i] ^ (key ^ (i % 7 == 0 ? 28 : i % 7 == 1 ? 7 : i % 7 == 2 ? 7 : i % 7 == 3 ? 86 : i % 7 == 4 ? 69 : i % 7 == 5 ? 76 : 120)));
                i++;
            }
            while (i < chars.length);

            decoded[count++] = new String(chars).intern();
            pos += segmentLength;

            if (pos < dataLength)
            {
                segmentLength = data.charAt(pos);
                continue;
            }

            if (lastPart)
            {
                break;
            }

            lastPart = true;
            data = "";
            dataLength = data.length();
            segmentLength = 5;
            pos = -1;
            key = 8;
        }

        strings = decoded;
    }
}
