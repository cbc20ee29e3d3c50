package app.tree;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

public class Requirement implements Comparable<Requirement> {

	private final ModuleNode owner;
	private final Extras source;
	private final Workspace context;
	private final BitSet loadedFlags;
	private final LayeredSpec[] cache;
	private static final String[] labels;
	
	public Requirement(ModuleNode owner, Extras source) {
		this.owner = owner;
		this.source = source;
		this.context = owner.project;
		int axisCount = NameRegistry.count();
		this.loadedFlags = new BitSet();
		this.cache = new LayeredSpec[axisCount];
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		Requirement that = (Requirement) o;
		return owner.equals(that.owner) && source.getName().equals(that.source.getName());
	}
	
	@Override
	public int hashCode() {
		int result = owner.hashCode();
		result = 31 * result + source.getKey().hashCode();
		return result;
	}
	
	@Override
	public int compareTo(Requirement other) {
		return source.compareTo(other.source);
	}
	
	@Override
	public String toString() {
		return source.getName();
	}
	
	public ModuleNode getOwner() {
		return owner;
	}
	
	public Extras getSource() {
		return source;
	}
	
	// Failures while applying a setting are ignored in all setters below.
	void setRetry(RetryPolicy value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setRetry(value);
		} catch (Exception ignored) {
		}
	}
	
	void setRate(RateLimit value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setRate(value);
		} catch (Exception ignored) {
		}
	}
	
	public void setCacheRule(CacheRule value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setCacheRule(value);
		} catch (Exception ignored) {
		}
	}
	
	void addPattern(PathPattern value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.primaryAxis().getIndex());
			source.getPrimary().addPattern(value);
		} catch (Exception ignored) {
		}
	}
	
	void addSecondaryPattern(PathPattern value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.secondaryAxis().getIndex());
			source.getPrimary().addSecondaryPattern(value);
		} catch (Exception ignored) {
		}
	}
	
	public void addTertiaryPattern(PathPattern value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.tertiaryAxis().getIndex());
			source.getPrimary().addTertiaryPattern(value);
		} catch (Exception ignored) {
		}
	}
	
	void setSchedule(Schedule value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setSchedule(value);
		} catch (Exception ignored) {
		}
	}
	
	void setHeaders(HeaderSet value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setHeaders(value);
		} catch (Exception ignored) {
		}
	}
	
	void setAuthRule(AuthRule value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getPrimary().setAuthRule(value);
		} catch (Exception ignored) {
		}
	}
	
	void setFilter(Filter value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setFilter(value);
		} catch (Exception ignored) {
		}
	}
	
	void setCompression(Compression value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setCompression(value);
		} catch (Exception ignored) {
		}
	}
	
	void setRedirect(Redirect value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setRedirect(value);
		} catch (Exception ignored) {
		}
	}
	
	void setTimeout(Timeout value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setTimeout(value);
		} catch (Exception ignored) {
		}
	}
	
	void setErrorPage(ErrorPage value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setErrorPage(value);
		} catch (Exception ignored) {
		}
	}
	
	void addPathRule(PathRule value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.primaryAxis().getIndex());
			source.getSecondary().addPathRule(value);
		} catch (Exception ignored) {
		}
	}
	
	void addSecondaryPathRule(PathRule value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.secondaryAxis().getIndex());
			source.getSecondary().addSecondaryPathRule(value);
		} catch (Exception ignored) {
		}
	}
	
	void addTertiaryPathRule(PathRule value) {
		if (value == null) return;
		try {
			loadedFlags.clear(NameRegistry.tertiaryAxis().getIndex());
			source.getSecondary().addTertiaryPathRule(value);
		} catch (Exception ignored) {
		}
	}
	
	void setExpiry(Expiry value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setExpiry(value);
		} catch (Exception ignored) {
		}
	}
	
	void setRetention(Retention value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setRetention(value);
		} catch (Exception ignored) {
		}
	}
	
	void setLimit(Limit value) {
		if (value == null) return;
		try {
			loadedFlags.clear();
			source.getSecondary().setLimit(value);
		} catch (Exception ignored) {
		}
	}
	
	public double getLevel() {
		if (source.getSecondary() != null) return source.getSecondary().getLevel();
		if (source.getPrimary() != null) return source.getPrimary().getLevel();
		return Measure.BLANK.value();
	}
	
	public int levelFor(CatalogKey axis) {
		if (source.getSecondary() != null) return source.getSecondary().levelFor(axis);
		if (source.getPrimary() != null) return source.getPrimary().levelFor(axis);
		return 0;
	}
	
	public LayeredSpec getCached(CatalogKey axis) {
		loadedFlags.clear();
		int idx = axis.getIndex();
		if (loadedFlags.get(idx)) {
			return cache[idx];
		}
		cache[idx] = null;
		if (getLevel() > 0.0 && levelFor(axis) > 0) {
			cache[idx] = new LayeredSpec(this, axis, levelFor(axis));
		}
		loadedFlags.set(idx);
		return cache[idx];
	}
	
	static Requirement parseOne(Workspace context, Node2 root) {
		CatalogKey axis3 = NameRegistry.tertiaryAxis();
		CatalogKey axis2 = NameRegistry.secondaryAxis();
		CatalogKey axis1 = NameRegistry.primaryAxis();
		String source = root.putAttr("", (String)null);
		if (source == null) return null;
		ModuleNode item = ErrorReporter.findItem(context, source);
		if (item == null) return null;
		source = root.putAttr("", (String)null);
		if (source == null) return null;
		Extras extras = context.getIndexerHolder().find(source);
		if (extras == null) return null;
		Requirement out = new Requirement(item, extras);
		if (root.hasAttr(Requirement.labels[5])) out.setRetry(RetryPolicy.fromCode(root.getIntAttr(Requirement.labels[12], 0)));
		if (root.hasAttr(Requirement.labels[22])) out.setRate(RateLimit.fromCode(root.getIntAttr(Requirement.labels[19], 0)));
		if (root.hasAttr(Requirement.labels[2])) out.setCacheRule(CacheRule.fromCode(root.getIntAttr(Requirement.labels[11], 0)));
		if (root.hasAttr(Requirement.labels[25]) && axis1 != null) out.addPattern(PathPattern.fromCode(root.getIntAttr(Requirement.labels[30], 0)));
		if (root.hasAttr(Requirement.labels[4]) && axis2 != null) out.addSecondaryPattern(PathPattern.fromCode(root.getIntAttr(Requirement.labels[21], 0)));
		if (root.hasAttr(Requirement.labels[6]) && axis3 != null) out.addTertiaryPattern(PathPattern.fromCode(root.getIntAttr(Requirement.labels[8], 0)));
		if (root.hasAttr(Requirement.labels[17])) out.setSchedule(Schedule.fromCode(root.getIntAttr(Requirement.labels[16], 0)));
		if (root.hasAttr(Requirement.labels[27])) out.setHeaders(HeaderSet.fromCode(root.getIntAttr(Requirement.labels[10], 0)));
		if (root.hasAttr(Requirement.labels[31])) out.setAuthRule(AuthRule.fromCode(root.getIntAttr(Requirement.labels[7], 0)));
		return out;
	}
	
	static List<Requirement> parseAll(Workspace context, Node2 root) {
		List<ModuleNode> total = new ArrayList<>();
		String[] scope = RuntimeFlags.getArgs();
		String source = root.putAttr(Requirement.labels[14], "");
		boolean stopped = false;
		for (String s : Splitter.split(source)) {
			ModuleNode item = ErrorReporter.findItem(context, s);
			if (scope != null) {
				source = s;
				stopped = true;
				break;
			}
			if (item != null) total.add(item);
		}
		if (!stopped) {
			if (total.isEmpty()) return null;
			source = root.putAttr(Requirement.labels[26], (String)null);
		}
		if (source == null) return null;
		Extras extras = Extras.resolve(context, source);
		List<Requirement> result = new ArrayList<>();
		for (ModuleNode o : total) {
			Requirement out = new Requirement(o, extras);
			if (root.hasAttr(Requirement.labels[12])) out.setRetry(RetryPolicy.fromCode(root.getAttr(Requirement.labels[12])));
			if (root.hasAttr(Requirement.labels[19])) out.setRate(RateLimit.fromCode(root.getAttr(Requirement.labels[19])));
			if (root.hasAttr(Requirement.labels[11])) out.setCacheRule(CacheRule.fromCode(root.getAttr(Requirement.labels[11])));
			if (root.hasAttr(Requirement.labels[8])) out.addTertiaryPattern(PathPattern.fromCode(root.getAttr(Requirement.labels[8])));
			if (root.hasAttr(Requirement.labels[30])) out.addPattern(PathPattern.fromCode(root.getAttr(Requirement.labels[30])));
			if (root.hasAttr(Requirement.labels[21])) out.addSecondaryPattern(PathPattern.fromCode(root.getAttr(Requirement.labels[21])));
			if (root.hasAttr(Requirement.labels[16])) out.setSchedule(Schedule.fromCode(root.getAttr(Requirement.labels[16])));
			if (root.hasAttr(Requirement.labels[10])) out.setHeaders(HeaderSet.fromCode(root.getAttr(Requirement.labels[10])));
			if (root.hasAttr(Requirement.labels[7])) out.setAuthRule(AuthRule.fromCode(root.getAttr(Requirement.labels[7])));
			String note = root.getText();
			if (note != null) out.setNote(note);
			result.add(out);
			if (scope != null) break;
		}
		return result;
	}
	
	static Requirement fromRow(Workspace context, ResultSet table, ColumnReader reader) throws SQLException {
		String ownerId = reader.getString(table, Requirement.labels[15]);
		String[] scope = RuntimeFlags.getArgs();
		ModuleNode owner = ErrorReporter.findItem(context, ownerId);
		if (owner == null) {
			return null;
		}
		ownerId = reader.getString(table, Requirement.labels[28]);
		Extras source = context.getIndexerHolder().find(ownerId);
		if (source == null) {
			return null;
		}
		Requirement out = new Requirement(owner, source);
		// With flags set, a scan stops early and the current value carries over to the next scan.
		String raw = reader.getString(table, Requirement.labels[13]);
		boolean stopped = false;
		for (RetryPolicy rp : RetryPolicy.values()) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(rp.name())) out.setRetry(rp);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[23]);
		stopped = false;
		for (RateLimit rl : RateLimit.values()) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(rl.name())) out.setRate(rl);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[0]);
		stopped = false;
		for (CacheRule cr : CacheRule.values()) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(cr.name())) out.setCacheRule(cr);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[9]);
		PathPattern[] patterns = PathPattern.values();
		int offset = 0;
		stopped = false;
		for (int i = 0; i < patterns.length; i++) {
			boolean match = raw.equalsIgnoreCase(patterns[i].name());
			if (scope != null) {
				offset = match ? 1 : 0;
				stopped = true;
				break;
			}
			if (match) out.addPattern(patterns[i]);
		}
		if (!stopped) {
			raw = reader.getString(table, Requirement.labels[1]);
			patterns = PathPattern.values();
		}
		int begin = offset;
		offset = 0;
		stopped = false;
		for (int i = begin; i < patterns.length; i++) {
			boolean match = raw.equalsIgnoreCase(patterns[i].name());
			if (scope != null) {
				offset = match ? 1 : 0;
				stopped = true;
				break;
			}
			if (match) out.addSecondaryPattern(patterns[i]);
		}
		if (!stopped) {
			raw = reader.getString(table, Requirement.labels[20]);
			patterns = PathPattern.values();
		}
		stopped = false;
		for (int i = offset; i < patterns.length; i++) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(patterns[i].name())) out.addTertiaryPattern(patterns[i]);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[24]);
		stopped = false;
		for (Schedule sc : Schedule.values()) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(sc.name())) out.setSchedule(sc);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[3]);
		stopped = false;
		for (HeaderSet hs : HeaderSet.values()) {
			if (scope != null) {
				stopped = true;
				break;
			}
			if (raw.equalsIgnoreCase(hs.name())) out.setHeaders(hs);
		}
		if (!stopped) raw = reader.getString(table, Requirement.labels[29]);
		for (AuthRule ar : AuthRule.values()) {
			if (raw.equalsIgnoreCase(ar.name())) {
				out.setAuthRule(ar);
			}
			if (scope != null) break;
		}
		return out;
	}
	
	static Requirement fromRowSimple(Workspace context, ResultSet table, ColumnReader reader) throws SQLException {
		ModuleNode owner = ErrorReporter.findItem(context, reader.getString(table, Requirement.labels[14]));
		if (owner == null) {
			return null;
		}
		String ownerId = reader.getString(table, Requirement.labels[18]);
		Extras source = context.getIndexerHolder().find(ownerId);
		if (source == null) {
			return null;
		}
		return new Requirement(owner, source);
	}
	
	public void setNote(String value) {
		source.setNote(value);
	}

	/** Writes the requirement as {@link #parseAll} reads it back: its module and its source. */
	void writeTo(CompactXmlWriter writer, String tag, boolean compact) {
		writer.name(tag);
		writer.stringProperty(labels[14], owner.formatName(compact));
		writer.stringProperty(labels[26], source.getName());
		writer.beginObject();
	}
	
	float getScale() {
		if (source.getSecondary() != null) {
			return source.getSecondary().getScale().getFactor();
		}
		if (source.getPrimary() != null) {
			return source.getPrimary().getScale().getFactor();
		}
		return 1.0f;
	}
	
	// Decodes the packed label strings.
	static {
		String[] decoded = new String[32];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = '\u000e';
		int pos = -1;
		int key = 62;
		boolean lastPass = false;
		while (packedLength > 0) {
			pos++;
			char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
			int k = 0;
			do {
				int mask;
				switch (k % 7) {
					case 0:
						mask = 50;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 76;
						break;
					case 3:
						mask = 46;
						break;
					case 4:
						mask = 76;
						break;
					case 5:
						mask = 26;
						break;
					default:
						mask = 102;
						break;
				}
				chars[k] = (char) (chars[k] ^ (key ^ mask));
				k++;
			} while (k < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < packedLength) {
				chunkLength = packed.charAt(pos);
				continue;
			}
			if (lastPass) {
				break;
			}
			packed = "";
			packedLength = packed.length();
			chunkLength = '\u0003';
			pos = -1;
			key = 28;
			lastPass = true;
		}
		labels = decoded;
	}
}
