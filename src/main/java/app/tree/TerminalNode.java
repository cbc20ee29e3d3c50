/*
 * Makes a NodeGroup that always reports itself as a root, and logs the terminal name when
 * hasSpecialPrefix rejects it.
 */
package app.tree;

public class TerminalNode extends NodeGroup
{
	public TerminalNode(Workspace dia, String terminal)
	{
		super(dia, terminal, "");

		if(!hasSpecialPrefix(terminal))
			DebugLog.logPair(invalidMessage, (Object) terminal);
	}

	@Override
	public boolean isRoot()  { return true; }

	private static final String invalidMessage = "".intern();
}
