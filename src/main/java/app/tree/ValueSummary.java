package app.tree;

import java.util.Arrays;

class ValueSummary
{
    ValueSummary(SummarySource b)
    {
        source = b;
        model = new SampleAccumulator(SummarySource.accumulatorSettings(b));
    }

    void apply(Adjustment adj, CellValue rating)
    {
        if (adj == null)
            adj = Adjustment.DEFAULT;
        filter = Adjustment.combine(filter, adj);
        model.addSample(CreditRating.of(rating, false, 3));
    }

    @Override
    public String toString()
    {
        String text = "";
        try
        {
            final CreditRating st = model.build();
            text = st.label();
        } catch (Exception e)
        {
        }
        if (filter == null)
            return String.format(labels[1], text);
        else
            return String.format(labels[0], filter, text);
    }

    final SummarySource source;

    SampleAccumulator model;

    Adjustment filter;

    private static final String[] labels;

    // Decodes the label table from its encoded block.
    static
    {
        String[] decoded = new String[2];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
        while (blobLength > 0)
        {
            pos++;
            char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do
            {
                int mask;
                switch (index % 7)
                {
                case 0:
                    mask = 75;
                    break;
                case 1:
                    mask = 28;
                    break;
                case 2:
                    mask = 46;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = 71;
                    break;
                default:
                    mask = 25;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (15 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            break;
        }
        labels = decoded;
    }
}
