/*
 * Chains names through parent links so that path can build a dotted name, with each node's parent
 * segment placed before its own. Every call to path first increments the index of the node it is
 * called on, and unnamed nodes contribute that index as their segment.
 */
package app.tree;

public class QualifiedName
{
    private String name;
    private QualifiedName parent;
    private int index;

    public QualifiedName(String name)
    {
        this.name = name;
    }

    public QualifiedName(QualifiedName parent)
    {
        this.parent = parent;
    }

    /**
     * In DialogReporter mode 0 it returns this node's own name, which is null for a node made from
     * a parent. In any other mode it prepends the index of each unnamed node, walking up until the
     * first named node, whose name it prepends before returning. A first call on an unnamed child
     * of a node named "a" gives "a.1.".
     */
    public String path()
    {
        int i = DialogReporter.getMode();
        index++;
        StringBuilder sb = new StringBuilder();
        QualifiedName next = this;

        while (next != null)
        {
            if (i == 0) return next.name;

            if (next.name != null)
            {
                sb.insert(0, next.name + ".");

                if (i != 0)
                {
                    return sb.toString();
                }
            }

            sb.insert(0, next.index + ".");
            next = next.parent;

            if (i == 0)
            {
                return sb.toString();
            }
        }

        return sb.toString();
    }
}
