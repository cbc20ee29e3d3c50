/*
 * Holds a ThreatEntry and shows it by delegating toString to it.
 */
package app.tree;

public class ValueWrapper {
	private final ThreatEntry value;

	public ValueWrapper(ThreatEntry value) {
		this.value = value;
	}

	public ThreatEntry getValue() {
		return value;
	}

	@Override
	public String toString() {
		return value.toString();
	}
}
