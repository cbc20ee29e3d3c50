/*
 * Computes, once at construction, fixed primary and scaled values for one requirement on one axis
 * and serves them through the Item interface. The constructor reads the owner's quantity for the
 * axis and may cut it by a percentage factor. From that base it derives a quantity, a range and an
 * alternate amount, each with a counterpart multiplied by the requirement's scale. The plain
 * getters return the primary values. The per-record getters return the primary value when the
 * record is none; otherwise they return the scaled value where the session layout applies the
 * requirement to that record, and zero or blank where it does not.
 */
package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Row values of a requirement for an axis, as primary values and as values
 * scaled by the requirement's scale.
 *
 * @see Requirement
 * @see Measure
 */
public class LayeredSpec implements Item {
	private final Requirement spec;
	private Quantity amountBase;
	private Quantity amountBaseScaled;
	private final CatalogKey host;
	private Measure quantityScaled;
	private final Workspace session;
	private Measure quantityPrimary;
	private CashFlow rangePrimary;
	private CashFlow rangeScaled;
	private Quantity amountPrimary;
	private Quantity amountScaled;

	/**
	 * factor is a percentage of the owner's quantity; 0 gives all-zero amounts, 1 to 99 reduces
	 * the base, and 100 or more leaves it unchanged.
	 */
	public LayeredSpec(Requirement spec, CatalogKey host, int factor) {
		this.spec = spec;
		ModuleNode item = spec.getOwner();

		this.host = host;
		session = item.project;
		session.getPages().activate();
		float scale = spec.getScale();
		quantityPrimary = Measure.of(spec.getLevel());
		// The measures are set before the zero check, so they hold the requirement's level even
		// when every amount is zero.
		quantityScaled = Measure.of(spec.getLevel()*scale);

		Quantity rawVal = item.getQuantity(this.host);
		double rawval = Quantity.valueOrZero(rawVal);
		// On a zero quantity or factor, each scaled field refers to the same zero object as its
		// primary field, so both sets of getters agree.
		if (rawval == 0 || factor == 0) {
			amountBase = Quantity.zero();
			rangePrimary = Fee.ZERO;
			amountPrimary = Quantity.zero();
			amountBaseScaled = amountBase;
			rangeScaled = rangePrimary;
			amountScaled = amountPrimary;
			return;
		}
		double base_factored_val = rawval;
		amountBase = rawVal;
		// rawval is a double, so the division keeps fractions; for a raw value of 200 and factor
		// 50 the base is 200*50/100 = 100.0, while factor 150 keeps 200.
		if (factor < 100) {
			base_factored_val = rawval * factor / 100;
			amountBase = Quantity.fromDouble(session, base_factored_val);
		}
		rangePrimary = Fee.of(base_factored_val, spec.getLevel());
		// Alternate amount is base times level: base 100 and level 3 give 300.
		amountPrimary = Quantity.fromDouble(session, base_factored_val * spec.getLevel());
		amountBaseScaled = Quantity.fromDouble(session,base_factored_val*scale);
		rangeScaled = Fee.of(base_factored_val*scale, spec.getLevel()*scale);
		// Scale enters twice, once on the base and once on the level: base 100, level 3 and scale
		// 2 give 100*2*3*2 = 1200, and the scaled range above is built from (200, 6).
		amountScaled = Quantity.fromDouble(session,base_factored_val*scale*spec.getLevel()*scale);
	}

	@Override
	public ModuleNode getModule() {
		return spec.getOwner();
	}

	@Override
	public CatalogItemBase getCategory() {
		return spec.getSource();
	}

	@Override
	public ThreatEntry getKey() {
		return null;
	}

	@Override
	public Extras getDescriptor() {
		return spec.getSource();
	}

	@Override
	public CatalogKey getAxis() {
		return host;
	}

	@Override
	public Adjustment getAdjustment(Record user) {
		return null;
	}

	@Override
	public Measure getMeasure() {

		return quantityPrimary==null?Measure.BLANK: quantityPrimary;
	}

	@Override
	public Measure getMeasure(Record user) {
		if (Record.isNone(user)) return getMeasure();
		if (quantityScaled == null) return Measure.BLANK;
		// Whether a record sees the scaled measure is decided by the session layout on every call,
		// not at construction.
		if (session.getLayout().applies(spec, user)) {
			return quantityScaled;
		} else {
			return Measure.BLANK;
		}
	}

	@Override
	public Quantity getQuantity() {

		return amountBase==null? Quantity.zero():amountBase;
	}

	@Override
	public Quantity getQuantity(Record user) {

		if (Record.isNone(user)) return getQuantity();

		if (amountBaseScaled == null) return Quantity.zero();
		if (session.getLayout().applies(spec, user)) {
			return amountBaseScaled;
		} else {
			return Quantity.zero();
		}
	}

	@Override
	public CashFlow getBrush() {
		//rangePrimary will already have baseAmount and level accounted for
		return rangePrimary;
	}

	@Override
	public CashFlow getBrushFor(Record user) {
		if (Record.isNone(user)) return getBrush();

		// A record the layout does not cover gets CashFlow.NONE rather than the primary range.
		if (session.getLayout().applies(spec, user)) {
			return rangeScaled;
		} else {
			return CashFlow.NONE;
		}
	}

	@Override
	public Quantity getAlternateValue() {
		return amountPrimary==null?Quantity.zero():amountPrimary;
	}

	@Override
	public Quantity getAlternateValueFor(Record user) {
		if (Record.isNone(user)) return getAlternateValue();
		if (amountScaled == null) return Quantity.zero();
		if (session.getLayout().applies(spec, user)) {
			return amountScaled;
		} else {
			return Quantity.zero();
		}
	}

	@Override
	public DayCount getDayCount() {
		// Day count and lookup use the per-axis level from levelFor(host), not the single level
		// read in the constructor.
		return DayCount.of(spec.levelFor(host));
	}

	@Override
	public Scope2 getLookup() {
		return Scope2.ofIndex(spec.levelFor(host));
	}

	@Override
	public double getScore(Record d) {
		return 0;
	}

	@Override
	public int getCount() {
		return 1;
	}
	@Override
	public FlagSnapshot getCell() {
		return null;
	}
	@Override
	public void refresh() {
	}
	@Override
	public void visit(TreeNode2 checker) {

	}
	@Override
	public List<Node> getRules() {
		return Collections.emptyList();
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Text is the owner label and source name placed between entries of labels, followed by
		// the axis short name only when host is non-null.
		sb.append(labels[1]).append(spec.getOwner().getLabel()).append(labels[0]).append(spec.getSource().getName()).append(labels[2]);
		if (host != null) sb.append(host.getShortName());
		return sb.toString();
	}


	/**
	 * Filled once by the static initializer below; entries that unpack does not fill stay as the
	 * empty strings set by Arrays.fill.
	 */
	private static final String[] labels;

	static {
		String[] decoded = new String[3];
		Arrays.fill(decoded, "");
		unpack("", 2, 4, decoded, 0);
		labels = decoded;
	}

	// Splits an obfuscated blob into length-prefixed chunks and decodes each one
	private static int unpack(String blob, int firstLength, int seed, String[] out, int index) {
		int length = firstLength;
		int pos = 0;
		while (blob.length() > 0) {
			out[index++] = decode(blob.substring(pos, pos + length), seed);
			pos += length;
			if (pos >= blob.length()) {
				return index;
			}
			length = blob.charAt(pos);
			pos++;
		}
		return index;
	}

	/**
	 * Each char is XORed with seed XOR a mask that repeats every 7 positions, and the result is
	 * interned.
	 */
	private static String decode(String text, int seed) {
		char[] chars = text.toCharArray();
		int i = 0;
		do {
			int mask;
			switch (i % 7) {
				case 0:
					mask = 109;
					break;
				case 1:
					mask = 8;
					break;
				case 2:
					mask = 23;
					break;
				case 3:
					mask = 115;
					break;
				case 4:
					mask = 112;
					break;
				case 5:
					mask = 11;
					break;
				default:
					mask = 47;
					break;
			}
			chars[i] = (char) (chars[i] ^ (seed ^ mask));
			i++;
		} while (i < chars.length);
		return new String(chars).intern();
	}
}
