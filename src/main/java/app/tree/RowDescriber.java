package app.tree;

import java.util.Arrays;

public class RowDescriber
{
    public void refresh(ModuleNode node)
    {
    }

    public String describe(ModuleNode node)
    {
        StringBuilder sb = new StringBuilder();
        sb.append(labels[2]);
        sb.append(node.getDisplayName()).append(labels[0]);
        sb.append(TextUtil.localize(labels[8])).append(labels[1]).append(node.describeTags()).append(labels[6]);
        if (Display.isStandard())
        {
            ItemSet refs = node.getItemSet();
            if (!refs.isEmpty())
            {
                sb.append(TextUtil.localize(labels[4])).append(labels[3]).append(refs);
                sb.append(labels[6]);
            }
        }
        if (!node.hasChildrenList())
        {
            sb.append(TextUtil.localize(labels[7])).append(labels[3]).append(node.getProfile().toString());
        }
        sb.append(labels[5]);
        return sb.toString();
    }

    private static final String[] labels;

    // Decodes the label table from its two encoded blocks.
    static
    {
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String blob = "";
        int blobLength = "".length();
        char chunkLength = '\u0004';
        int pos = -1;
        int key = 87;
        boolean lastBlob = false;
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
                    mask = 46;
                    break;
                case 1:
                    mask = 99;
                    break;
                case 2:
                    mask = 14;
                    break;
                case 3:
                    mask = 52;
                    break;
                case 4:
                    mask = 126;
                    break;
                case 5:
                    mask = 51;
                    break;
                default:
                    mask = 27;
                    break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < blobLength)
            {
                chunkLength = blob.charAt(pos);
                continue;
            }
            if (lastBlob)
                break;
            blob = "";
            blobLength = "".length();
            chunkLength = '\u000b';
            pos = -1;
            key = 120;
            lastBlob = true;
        }
        labels = decoded;
    }
}
