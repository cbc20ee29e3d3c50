/*
 * Writes the selected sources of a query through a signature visitor. writeSelection does nothing
 * unless the display is licensed and the selection has at least one source. Otherwise it emits the
 * case-formatted title, walks the workspace reader's items and writes the name of each selected
 * one, followed by its description as lines when that description is non-empty.
 */
package app.tree;

import java.util.Set;

public class SelectionWriter
{
    SelectionWriter(SignatureVisitor context, Workspace source, ModelQuery selection)
    {
        this.context = context;
        this.source = source;
        this.selection = selection;
    }

    void writeSelection(int options)
    {
        if (!Display.isLicensed())
            return;
        Set<Tag> cols = selection.getSources();
        if (cols.isEmpty())
            return;
        if (Display.isLicensed())
        {
            String name = TextUtil.format(SelectionWriter.title, TextCase.Sentence);
            context.visitTypeArg(options, name);
        }
        context.visitEnd();
        context.visitIndex(1);
        // Walking the reader's items rather than the selected set keeps the output in reader order
        // and leaves out selected tags the reader lacks.
        for (Tag col : source.getReader().getItems())
        {
            if (cols.contains(col))
            {
                String name = col.getName();
                context.visitText(name);
                String desc = col.getDescription();
                if (desc != null && desc.length() > 0)
                {
	                // The item is ended before the description and index 1 is set again
	                // afterwards.
	                context.endItem();
                    SignatureEmitters.emitLines(context, 1.0, desc);
                    context.visitIndex(1);
                }
            }
        }
        context.endItem();
        context.visitStart();
    }

    private final SignatureVisitor context;
    private final Workspace source;
    private final ModelQuery selection;
    private static final String title;

    static
    {
        // decodes the title string
        int[] mask = {62, 5, 100, 88, 66, 45, 69};
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0) do
        {
            chars[index] = (char) (chars[index] ^ (78 ^ mask[index % 7]));
            index++;
        }
        while (index < chars.length);
        title = new String(chars).intern();
    }
}
