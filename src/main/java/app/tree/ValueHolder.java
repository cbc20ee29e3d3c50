/*
 * A mutable holder with one public Object field that callers read and write directly.
 */
package app.tree;

public class ValueHolder 
{
    public Object value;
}
