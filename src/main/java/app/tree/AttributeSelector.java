package app.tree;

/** Narrows a rule to the given threat entries: it matches wherever any of them can apply. */
public class AttributeSelector extends Selector {

	private final RuleSet entries;

	AttributeSelector(Node2 node) {
		entries = new RuleSet();
		for (String key : namesIn(node)) {
			ThreatEntry entry = ThreatCatalog.find(key);
			// Keys that name no catalogue entry are skipped.
			if (entry != null) entries.add(entry);
		}
	}

	AttributeSelector(RuleSet entries) {
		this.entries = entries;
	}

	@Override
	public boolean matches(RuleContext c) {
		// The context is not read: it matches as long as one entry is known. extent gives the
		// entries.
		return !entries.isEmpty();
	}

	@Override
	public RuleSet extent() {
		return entries;
	}

	@Override
	public void render(int indent, StringBuilder builder) {
		renderLine(indent, builder, "threats", entries);
	}
}
