/*
 * Holds one node of a tree of plans. The root wraps a source and a stage, together with the cache
 * the settings give for that source. Each child records the module it chose, the branch it follows
 * and its stage. A child copies its parent's arrays of stages, choices and keys and adds its own
 * entry, so every node carries the whole path from the root, and while it is built it registers
 * itself with its parent and with its channel's registry. Bounds and fixed values per record live
 * only on non-root nodes; writeTo writes them for the whole path, and load reads them back into a
 * chain of scopes. The compute methods fold the costs of the chosen modules along the path, scaled
 * by the square root of the level.
 */
package app.tree;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PlanNode
{
	/**
	 * Shared by every node; each new node takes the next value as its serial, so serials follow
	 * the order in which nodes are created.
	 */
	private static int nextId;
	private final int serial = nextId++;
	private final Workspace owner;
	private final Element[] stages;
	private final ModuleNode[] choices;
	private final ThreatEntry[] keys;
	private final PlanNode parent;
	private final ModuleNode choice;
	private final TreeNode5 source;
	private final Element stage;
	private final Set<TypeInfo> factors;
	private final FileSet cache;
	private final List<PlanNode> children = new ArrayList<>();
	private final Branch branch;
	private final KeyedStepState keyedStepState;
	private final StepState stepState;
	private PriceTable cursor;
	private final Collection<RiskAllocation> pending = new HashSet<>();
	private final Map<Record,LowerBound> lowerBounds = new HashMap<>();
	private final Map<Record,UpperBound> upperBounds = new HashMap<>();
	private final Map<Record,FixedValue> fixedValues = new HashMap<>();
	private final Map<Record,LowerBound> lowerBoundsCopy = new HashMap<>();
	private final Map<Record,UpperBound> upperBoundsCopy = new HashMap<>();
	private final Map<Record,FixedValue> fixedValuesCopy = new HashMap<>();

	public static PlanNode create(final TreeNode5 source, final Element stage)
	{
		try {
			// The settings give the source's cache; a null cache means no root node is made.
			final FileSet cache = ResourceHub.getSettings().addSource(source);
			if (cache == null)
				return null;
			return new PlanNode(source,stage,cache);
		}
		catch (final Exception e)
		{
			// Any failure while building the root is passed to the log and answered with null, so
			// callers must check for null.
			DebugLog.unwrap(e);
			return null;
		}
	}

	public static List<PlanNode> createChildren(
		final PlanNode parent,
		final JoinPair joinPair,
		final Branch branch,
		final Element stage)
	{
		try {
			final List<PlanNode> nodes = new ArrayList<>();
			// One child per constraint of the pair, all on the same branch and stage. The
			// constructor links each child to the parent and the registry, so children built
			// before a failure stay linked even though null is returned.
			for (final ModuleNode choice : joinPair.getConstraints())
				nodes.add(new PlanNode(parent,choice,branch,stage));
			return nodes;
		}
		catch (final Exception e)
		{
			DebugLog.unwrap(e);
			return null;
		}
	}

	private PlanNode(final TreeNode5 source, final Element stage, final FileSet cache)
	{
		owner = stage.schematic;
		this.source = source;
		this.factors = stage.getTags();
		this.cache = cache;
		parent = null;
		choice = null;
		this.stage = stage;
		branch = null;
		keyedStepState = new KeyedStepState(stage);
		stepState = new StepState(stage);
		// The root's path has length one: its own stage, with a null choice and key in the slot
		// that a child fills with its own, so getChoiceAt(0) is null on every node.
		choices = new ModuleNode[] {null};
		keys = new ThreatEntry[] {null};
		stages = new Element[] {stage};
	}

	private PlanNode(
		final PlanNode parent,
		final ModuleNode choice,
		final Branch branch,
		final Element stage)
	{
		owner = stage.schematic;
		source = parent.source;
		factors = parent.factors;
		cache = parent.cache;
		this.parent = parent;
		this.choice = choice;
		this.branch = branch;
		// Step states are derived from the parent's, so the parent must be fully built first.
		keyedStepState = new KeyedStepState(parent.keyedStepState,branch.getKey(),stage);
		stepState = new StepState(parent.stepState,stage);
		this.stage = stage;
		// Building a child has side effects: it joins its parent's children and the registry of
		// the channel for its stage's kind.
		parent.addChild(this);
		stage.schematic.getChannel(stage.getKind()).getRegistry().add(this);
		// Called on the parent, so the check runs only when the parent is the root; deeper
		// children skip it.
		parent.assertKeyPresent(getKey());
		// The path arrays grow by one: a child of the root has depth 2, copying the root's slot
		// and putting its own choice, key and stage last.
		choices = new ModuleNode[parent.getDepth()+1];
		System.arraycopy(parent.choices,0,choices,0,parent.getDepth());
		choices[choices.length-1] = choice;
		keys = new ThreatEntry[parent.getDepth()+1];
		System.arraycopy(parent.keys,0,keys,0,parent.getDepth());
		keys[keys.length-1] = branch.getKey();
		stages = new Element[parent.getDepth()+1];
		System.arraycopy(parent.stages,0,stages,0,parent.stages.length);
		stages[stages.length-1] = stage;
	}

	private void assertKeyPresent(final ThreatEntry key)
	{
		if (parent != null)
			return;
		final ThreatEntry nodeKey = key;
		// A key with no counts in the cache for the stage's kind is only logged; the node is still
		// built.
		final RouteCost counts = cache.getCounts(ResourceHub.resolveForKind(stage.kind)).get(nodeKey);
		if (counts == null)
			DebugLog.logPair(strings[4],key);
	}

	public int getSerial()
	{
		return serial;
	}

	private void addChild(final PlanNode child)
	{
		children.add(child);
	}

	public boolean hasStage(final Element stage)
	{
		// Compares stages by identity, walking from this node up to the root.
		if (this.stage == stage)
			return true;
		if (parent != null)
			return parent.hasStage(stage);
		return false;
	}

	@Override
	public String toString()
	{
		try {
			final StringBuilder sb = new StringBuilder();
			appendPath(sb);
			return sb.toString();
		}
		catch (final Exception e)
		{
			DebugLog.unwrap(e);
			return strings[14];
		}
	}

	private void appendPath(final StringBuilder sb)
	{
		try {
			// Ancestors first, so the names read from the root down to this node, each followed by
			// the separator from the table; the root adds nothing.
			if (parent != null)
				parent.appendPath(sb);
			if (choice != null)
				sb.append(choice.getName()).append(strings[5]);
		}
		catch (final Exception e)
		{
			// Wrapped so that the catch in toString gets it and returns the fallback text instead.
			throw new RuntimeException(e);
		}
	}

	public Element getStage()
	{
		return stage;
	}

	public void buildPath(final StringBuilder sb)
	{
		if (parent == null)
			return;
		parent.buildPath(sb);
		// Unlike appendPath, the separator goes before each name, and the root contributes
		// nothing.
		sb.append(strings[2]).append(choice.getName());
	}

	public ModuleNode getChoice()
	{
		return choice;
	}

	public PlanNode getParent()
	{
		return parent;
	}

	void putLowerBound(final Record record, final LowerBound value)
	{
		// The root never keeps bounds. An empty value removes the record's entry, so all three
		// maps hold only non-empty values.
		if (parent == null)
			return;
		if (value.isEmpty())
		{
			lowerBounds.remove(record);
			return;
		}
		lowerBounds.put(record,value);
	}

	void putUpperBound(final Record record, final UpperBound value)
	{
		if (parent == null)
			return;
		if (value.isEmpty())
		{
			upperBounds.remove(record);
			return;
		}
		upperBounds.put(record,value);
	}

	void putFixedValue(final Record record, final FixedValue value)
	{
		if (parent == null)
			return;
		if (value.isEmpty())
		{
			fixedValues.remove(record);
			return;
		}
		fixedValues.put(record,value);
	}

	LowerBound getLowerBound(final Record record)
	{
		// The root answers EMPTY here but null from getUpperBound and getFixedValue; writeBounds
		// checks for both.
		if (parent == null)
			return LowerBound.EMPTY;
		final LowerBound value = lowerBounds.get(record);
		if (value == null)
			return LowerBound.EMPTY;
		return value;
	}

	UpperBound getUpperBound(final Record record)
	{
		if (parent == null)
			return null;
		final UpperBound value = upperBounds.get(record);
		if (value == null)
			return UpperBound.EMPTY;
		return value;
	}

	FixedValue getFixedValue(final Record record)
	{
		if (parent == null)
			return null;
		final FixedValue value = fixedValues.get(record);
		if (value == null)
			return FixedValue.EMPTY;
		return value;
	}

	public FileSet getCache()
	{
		return cache;
	}

	public ThreatEntry getKey()
	{
		if (branch == null)
			return null;
		return branch.getKey();
	}

	public TreeNode5 getSource()
	{
		return source;
	}

	public PriceTable cursorFor(final Workspace owner)
	{
		// Built on the first call and kept; later calls return the same table whatever owner they
		// pass.
		if (cursor == null)
			cursor = new PriceTable(owner,this);
		return cursor;
	}

	public Branch getBranch()
	{
		return branch;
	}

	public void addListeners(final Collection<RiskAllocation> renderables)
	{
		pending.addAll(renderables);
	}

	public void writeTo(final CompactXmlWriter writer, final boolean skipNulls)
	{
		// Only non-root nodes are written; the root's own stage entry still appears through
		// writeBounds.
		if (parent == null)
			return;
		writer.name(strings[8]);
		writer.objectProperty(strings[20],stage.kind);
		writer.stringProperty(strings[15],source.getPrimaryName());
		writeBounds(writer,skipNulls);
		writer.beginObject();
	}

	private void writeBounds(final CompactXmlWriter writer, final boolean skipNulls)
	{
		// Recurses to the root first, so entries run from the root's stage down to this node's,
		// each with the non-empty bounds of every record in the stage's buffers.
		if (parent != null)
			parent.writeBounds(writer,skipNulls);
		writer.name(strings[13]);
		writer.stringProperty(strings[6],stage.getDisplayName(skipNulls));
		// The root has no branch, so its entry carries no key.
		if (branch != null)
			writer.stringProperty("",branch.getKey().getKey());
		for (final Record time : stage.schematic.getBuffers().getItems())
		{
			final LowerBound lowerBound = getLowerBound(time);
			if (lowerBound != null && !lowerBound.isEmpty())
			{
				writer.name(strings[18]);
				writer.stringProperty(strings[11],time.getLabel(skipNulls));
				writer.objectProperty("",lowerBound);
				writer.beginObject();
			}
			final UpperBound upperBound = getUpperBound(time);
			if (upperBound != null && !upperBound.isEmpty())
			{
				writer.name(strings[16]);
				writer.stringProperty(strings[11],time.getLabel(skipNulls));
				writer.objectProperty("",upperBound);
				writer.beginObject();
			}
			final FixedValue fixedValue = getFixedValue(time);
			if (fixedValue != null && !fixedValue.isEmpty())
			{
				writer.name(strings[19]);
				writer.stringProperty(strings[11],time.getLabel(skipNulls));
				writer.objectProperty("",fixedValue);
				writer.beginObject();
			}
		}
		writer.value(strings[13]);
	}

	public static void load(final Workspace workspace, final Node2 node)
	{
		final String stageName = node.getAttr(strings[9]);
		final Category kind = Element.parseKind(stageName);
		// An unknown kind or a missing key skips the element without error.
		if (kind == null)
			return;
		final String key = node.getAttr(strings[3]);
		if (key == null)
			return;
		final ScopeRegistry container = workspace.getChannel(kind).getRegistry();
		ExprScope world = null;
		ExprScope root = null;
		for (final Node2 e : node.getElementsByTag(strings[7]))
		{
			final String source = e.getAttr(strings[10]);
			final String value = e.getAttr("");
			if (world == null)
			{
				// the first element only opens the root scope, its values are not read
				world = new ExprScope(key,source);
				root = world;
				continue;
			}
			// Each later element nests a new scope in the one before, so the chain follows the
			// elements' order, and its value entries are read into that scope.
			root = new ExprScope(root,source,value);
			for (final Node2 valueElement : e.getElementsByAnyTag(new String[] {
				strings[12],
				strings[17],
				strings[1]}))
			{
				final Record time = ErrorReporter.findRecord(workspace,valueElement.getAttr(strings[0]));
				// Values for records that cannot be found are skipped, and empty bounds are not
				// stored.
				if (time == null)
					continue;
				if (valueElement.getTagName().equals(strings[18]))
				{
					final LowerBound lower = LowerBound.parse(valueElement.getAttr(""));
					if (!lower.isEmpty())
						root.putLValue(time,lower);
				}
				if (valueElement.getTagName().equalsIgnoreCase(strings[16]))
				{
					final UpperBound upper = UpperBound.parse(valueElement.getAttr(""));
					if (!upper.isEmpty())
						root.putQValue(time,upper);
				}
				if (valueElement.getTagName().equalsIgnoreCase(strings[19]))
				{
					final FixedValue fixed = FixedValue.parse(valueElement.getAttr(""));
					if (!fixed.isEmpty())
						root.putVValue(time,fixed);
				}
			}
		}
		// Only the outermost scope is added, since it holds the chain; with no matching elements
		// it stays null.
		container.add(world);
	}

	public float computeFactor()
	{
		// Multiplies 1 + percent/100 over the factors: +20 and -50 give 1.2 × 0.5 = 0.6. Any
		// percent of -100 or less makes the factor 0 at once.
		float f = 1.0F;
		for (final TypeInfo factor : factors)
		{
			final int floor = factor.getPercent();
			if (floor <= -100)
				return 0.0F;
			f *= 1.0F+floor/100.0F;
		}
		return f;
	}

	public int getDepth()
	{
		// The length of the path from the root, counting the root, which has depth 1.
		return stages.length;
	}

	public Element getStage(final int i)
	{
		// A negative index gives the last entry, this node's own.
		if (i < 0)
			return stages[stages.length-1];
		return stages[i];
	}

	public ModuleNode getChoiceAt(final int i)
	{
		if (i < 0)
			return choices[choices.length-1];
		return choices[i];
	}

	public Workspace getWorkspace()
	{
		return owner;
	}

	/** The modules chosen on the way from the root to this node. */
	public Collection<ModuleNode> getModules()
	{
		final List<ModuleNode> modules = new ArrayList<>();
		for (final ModuleNode choice : choices)
			if (choice != null)
				modules.add(choice);
		return modules;
	}

	public Element getFirstStage()
	{
		return getStage(0);
	}

	public double computeValue(int remaining)
	{
		// A negative count is taken from the depth, so -1 means depth - 1, the last slot of
		// choices; after that, remaining must stay within 0 to depth - 1.
		if (remaining < 0)
			remaining += getDepth();
		if (remaining == 0)
		{
			// The base is always the cost counted for this node's own key and stage kind, whatever
			// level is asked for; no counts gives 0.
			final ThreatEntry nodeKey = getKey();
			final RouteCost counts = cache.getCounts(ResourceHub.resolveForKind(stage.kind)).get(nodeKey);
			if (counts == null)
				return 0.0;
			return counts.getCost();
		}
		// Multiplying by sqrt(remaining-1) undoes the previous level's division, so the result is
		// the minimum of the base and the max costs of choices 1 to remaining, divided by
		// sqrt(remaining). For example, base 10 with costs 8 and 12 gives 8 / sqrt 2 ≈ 5.66. Level
		// 1 skips the multiply because sqrt(0) would zero it.
		double value = computeValue(remaining-1);
		if (remaining > 1)
			value *= Math.sqrt(remaining-1);
		return Math.min(value,JoinPair.maxCost(getChoiceAt(remaining),source,getKey()))/Math.sqrt(remaining);
	}

	double computeValueFor(int remaining, final Record value)
	{
		if (remaining < 0)
			remaining += getDepth();
		// With no record this is computeValue; remaining is already non-negative here, so it is
		// not shifted twice.
		if (Record.isNone(value))
			return computeValue(remaining);
		if (remaining == 0)
		{
			final ThreatEntry nodeKey = getKey();
			final RouteCost counts = cache.getCounts(ResourceHub.resolveForKind(stage.kind)).get(nodeKey);
			if (counts == null)
				return 0.0;
			return counts.getCost();
		}
		double result = computeValueFor(remaining-1,value);
		if (remaining > 1)
			result *= Math.sqrt(remaining-1);
		final ModuleNode opportunity = getChoiceAt(remaining);
		final double normalizedValue = JoinPair.evaluate(stage.getKind(),opportunity,getKey(),value);
		double cost = JoinPair.maxCost(opportunity,source,getKey());
		// A positive evaluation lowers the choice's cost by its share, so cost 12 at 0.25 becomes
		// 9; zero or a negative value leaves the cost unchanged.
		if (normalizedValue > 0.0)
			cost *= 1.0-normalizedValue;
		result = Math.min(result,cost);
		result /= Math.sqrt(remaining);
		return result;
	}

	public double computeScore(final CatalogKey building, int remaining)
	{
		if (remaining < 0)
			remaining += getDepth();
		if (remaining == 0)
		{
			final ThreatEntry nodeKey = getKey();
			final RouteCost counts = cache.getCounts(ResourceHub.resolveForKind(stage.kind)).get(nodeKey);
			if (counts == null)
				return 0.0;
			// The base is the building's slot in the counts, read as hundredths, so 50 becomes
			// 0.5.
			return counts.getSlot(building)/100.0;
		}
		double score = computeScore(building,remaining-1);
		if (remaining > 1)
			score *= Math.sqrt(remaining-1);
		// Same folding as computeValue, with each choice capped by its cost for the building.
		return Math.min(score,JoinPair.maxCostFor(getChoiceAt(remaining),source,getKey(),building))/Math.sqrt(remaining);
	}

	double computeScoreFor(final CatalogKey building, int remaining, final Record value)
	{
		if (remaining < 0)
			remaining += getDepth();
		if (Record.isNone(value))
			return computeScore(building,remaining);
		if (remaining == 0)
		{
			final ThreatEntry nodeKey = getKey();
			final RouteCost counts = cache.getCounts(ResourceHub.resolveForKind(stage.kind)).get(nodeKey);
			if (counts == null)
				return 0.0;
			return counts.getSlot(building)/100.0;
		}
		// Combines computeScore's base and caps with computeValueFor's lowering by the record's
		// evaluation.
		double result = computeScoreFor(building,remaining-1,value);
		if (remaining > 1)
			result *= Math.sqrt(remaining-1);
		final ModuleNode opportunity = getChoiceAt(remaining);
		final double normalizedValue = JoinPair.evaluate(stage.getKind(),opportunity,getKey(),value);
		double cost = JoinPair.maxCostFor(opportunity,source,getKey(),building);
		if (normalizedValue > 0.0)
			cost *= 1.0-normalizedValue;
		result = Math.min(result,cost);
		result /= Math.sqrt(remaining);
		return result;
	}

	// per-position mask for the packed string table
	private static int mask(final int position)
	{
		switch (position%7)
		{
		case 0:
			return 74;
		case 1:
			return 94;
		case 2:
			return 58;
		case 3:
			return 98;
		case 4:
			return 49;
		case 5:
			return 3;
		default:
			return 65;
		}
	}

	/**
	 * Filled once when the class loads; the methods above pick entries by index for names and
	 * texts.
	 */
	private static final String[] strings;
	static
	{
		// two packed segments of length-prefixed chunks, each XOR-masked with its own base
		final String[] localStrings = new String[21];
		int localIndex = 0;
		String packed = "";
		int length = packed.length();
		int chunkLength = 5;
		int position = -1;
		int base = 91;
		boolean secondSegment = false;
		// Each chunk's characters are XORed with the segment's base combined with the mask of
		// their place within the chunk, and the character right after a chunk gives the next
		// chunk's length. When the first segment runs out, the second starts with its own base and
		// first length, and the loop stops after it.
		for (; length > 0;)
		{
			position++;
			final char[] chars = packed.substring(position,position+chunkLength).toCharArray();
			int i = 0;
			do
			{
				chars[i] = (char)(chars[i]^(base^mask(i)));
				i++;
			}
			while (i < chars.length);
			localStrings[localIndex++] = new String(chars).intern();
			position += chunkLength;
			if (position < length)
			{
				chunkLength = packed.charAt(position);
				continue;
			}
			if (secondSegment)
				break;
			packed = "";
			length = packed.length();
			chunkLength = 8;
			position = -1;
			base = 42;
			secondSegment = true;
		}
		strings = localStrings;
	}
}
