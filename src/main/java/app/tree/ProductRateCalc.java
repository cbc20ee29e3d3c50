package app.tree;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductRateCalc extends Candidate
{
	private final Workspace basis;
	private final FlagSnapshot product;
	private final CatalogKey ctx;
	private Quantity baseAmount;
	private final Fee baseFee;
	private final Measure rateType;
	// Initialised on demand
	private double[] rates;
	private Measure[] rateTypes;
	private Quantity[] amounts;
	private Fee[] fees;
	private Quantity extraAmount;
	private Quantity[] extras;
	private EvaluatorRegistry overrides;
	private List<TreeNode2> events = new ArrayList<>();
	private boolean initialized;
	private boolean hasOverrides;
	private static final String[] strings;

	// Decodes the packed string table
	static
	{
		String[] decoded = new String[13];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u0004';
		int offset = -1;
		outer: while (packedLength > 0)
		{
			int seed = 38;
			offset++;
			String part = packed.substring(offset, offset + partLength);
			int stage = -1;
			while (true)
			{
				int currentStage = stage;
				int previousStage = stage;
				char[] chars = part.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int mask = seed;
				int checkPending;
				if (charCount <= 1)
					checkPending = 0;
				else
					checkPending = 1;
				while (true)
				{
					if (checkPending != 0)
					{
						int limitCopy = limit;
						char[] bufferCopy = buffer;
						int maskCopy = mask;
						limit = limitCopy;
						if (limitCopy <= index)
						{
							String value = new String(buffer).intern();
							int limitAlias = limit;
							switch (currentStage)
							{
								case 0:
									decoded[count++] = value;
									if ((offset += partLength) < packedLength)
									{
										partLength = packed.charAt(offset);
										break;
									}
									break outer;
								default:
									decoded[count++] = value;
									if ((offset += partLength) < packedLength)
									{
										partLength = packed.charAt(offset);
										continue outer;
									}
									packed = "";
									packedLength = "".length();
									partLength = '\u0013';
									offset = -1;
									break;
							}
							seed = 108;
							offset++;
							part = packed.substring(offset, offset + partLength);
							stage = 0;
							break;
						}
						checkPending = 0;
						continue;
					}
					int xorMask = mask;
					char[] target = buffer;
					int position = index;
					while (true)
					{
						char[] output = target;
						int slot = position;
						int currentMask = xorMask;
						char original = target[position];
						int salt;
						switch (index % 7)
						{
							case 0:
								salt = 26;
								break;
							case 1:
								salt = 20;
								break;
							case 2:
								salt = 115;
								break;
							case 3:
								salt = 110;
								break;
							case 4:
								salt = 47;
								break;
							case 5:
								salt = 79;
								break;
							default:
								salt = 7;
								break;
						}
						output[slot] = (char) (original ^ (currentMask ^ salt));
						index++;
						if (mask != 0)
						{
							checkPending = 1;
							break;
						}
						xorMask = mask;
						target = buffer;
						position = mask;
					}
				}
			}
		}
		strings = decoded;
	}

	ProductRateCalc(FlagSnapshot product, CatalogKey selectiveCtx)
	{
		this.product = product;
		ModuleNode basis = product.getOwner();
		boolean recalculate = CandidateSolver.isChecked();
		this.basis = basis.project;
		this.ctx = selectiveCtx;
		this.hasOverrides = matches(product, selectiveCtx, null, strings[0], "");
		if (this.hasOverrides)
			DebugLog.logPair(strings[9], product);
		this.rateType = product.getStyle();
		double selectPayHolderTotal;
		if (product.getValueNumeric(selectiveCtx) != null)
		{
			baseAmount = product.getValueNumeric(selectiveCtx);
			selectPayHolderTotal = baseAmount.getDoubleValue();
			if (recalculate)
			{
				double nonselLevel = basis.getQuantity(selectiveCtx).getDoubleValue();
				selectPayHolderTotal = product.getValueKind(selectiveCtx).apply(nonselLevel);
				baseAmount = Quantity.fromDouble(this.basis, selectPayHolderTotal);
			}
		}
		else
		{
			double nonselLevel = basis.getQuantity(selectiveCtx).getDoubleValue();
			selectPayHolderTotal = product.getValueKind(selectiveCtx).apply(nonselLevel);
			baseAmount = Quantity.fromDouble(this.basis, selectPayHolderTotal);
		}
		if (selectPayHolderTotal == 0)
		{
			baseFee = Fee.EMPTY;
			extraAmount = Quantity.zero();
			return;
		}
		baseFee = Fee.of(selectPayHolderTotal, rateType);
		if (this.basis.isLocked())
			extraAmount = Quantity.fromDouble(this.basis, selectPayHolderTotal * rateType.value());
	}

	private void initialize()
	{
		boolean unchecked = CandidateSolver.isUnchecked();
		if (initialized)
			return;
		initialized = true;
		basis.open();
		if (hasOverrides)
			DebugLog.logPair(strings[8], product);
		Compounder divisor = basis.getCompounder();
		List<? extends Record> tierList = basis.getBuffers().getItems();
		int tierCount = tierList.size();
		Interpolator interpolator;
		ChartErrors errors = new ChartErrors(this, null);
		ResultSink.begin(errors);
		interpolator = Interpolator.create(errors);
		ResultSink.end();
		if (rates == null || rates.length != tierCount)
		{
			rates = new double[tierCount];
			rateTypes = new Measure[tierCount];
			amounts = new Quantity[tierCount];
			fees = new Fee[tierCount];
			if (basis.isLocked())
				extras = new Quantity[tierCount];
		}
		Arrays.fill(rateTypes, rateType);
		Arrays.fill(amounts, baseAmount);
		Arrays.fill(fees, baseFee);
		if (basis.isLocked())
			Arrays.fill(extras, extraAmount);
		double[] interpolatorStorageYouBlocks = null;
		product.getEvaluator();
		for (int n = 0; n < tierList.size(); n++)
		{
			if (interpolatorStorageYouBlocks == null)
			{
				rateTypes[n] = rateType;
				if (!unchecked)
					rateTypes[n] = Measure.of(interpolatorStorageYouBlocks[n]);
			}
			else
			{
				rateTypes[n] = Measure.of(interpolatorStorageYouBlocks[n]);
			}
			if (!unchecked)
				break;
		}
		ModuleNode basis = product.getOwner();
		for (int n = 0; n < tierList.size(); n++)
		{
			Record tier = tierList.get(n);
			double interpolatedWeight = Math.max(0, interpolator.getWeight(n));
			Check.check(strings[10],
					interpolatedWeight < 0 || interpolatedWeight > 1.0);
			Measure measurement = this.basis.getCachedMeasure(basis, getKey(), tier);
			levels:
			{
				weights:
				{
					if (interpolatorStorageYouBlocks == null && measurement != null)
					{
						Measure nextLevel = Measure.of(divisor.compound(measurement.value(), interpolatedWeight));
						int compound = n;
						do
						{
							if (compound >= rateTypes.length)
								break;
							rateTypes[compound] = nextLevel;
							compound++;
							if (!unchecked)
								break weights;
						}
						while (unchecked);
					}
					if (interpolator instanceof RowScores)
					{
						RowScores constraint = (RowScores) interpolator;
						double compounding = rateTypes[n].value();
						double compounding2 = divisor.compound(rateTypes[n].value(), interpolatedWeight);
						if (compounding2 > compounding)
						{
							DebugLog.logPair(strings[7], n);
						}
						rateTypes[n] = Measure.of(compounding2);
						if (unchecked)
							break levels;
					}
				}
				if (interpolatedWeight > 0)
				{
					double compounding2 = divisor.compound(rateTypes[n].value(), interpolatedWeight);
					rateTypes[n] = Measure.of(compounding2);
				}
			}
			Check.check(strings[5], rateTypes[n].value() > rateType.value());
			double compounding = baseAmount.getDoubleValue();
			double interpolatedLevel = Math.max(0, interpolator.getLevel(n));
			Check.check(strings[4],
					interpolatedLevel < 0 || interpolatedLevel > 1.0);
			rates[n] = interpolatedLevel;
			if (interpolatedLevel > 0)
			{
				compounding = divisor.compound(compounding, interpolatedLevel);
				amounts[n] = Quantity.fromDouble(this.basis, compounding);
			}

			Check.check(strings[12], amounts[n].getDoubleValue() > baseAmount.getDoubleValue());
			fees[n] = Fee.of(compounding, rateTypes[n]);
			Check.check(strings[3], fees[n].getLevel() > baseFee.getLevel());
			if (this.basis.isLocked())
			{
				double fee = compounding * rateTypes[n].value();
				extras[n] = Quantity.fromDouble(this.basis, fee);
			}
			if (!unchecked)
				break;
		}
	}

	@Override
	public DayCount getDayCount()
	{
		return product.getValueKind(ctx);
	}

	@Override
	public Scope2 getLookup()
	{
		return product.getValue(ctx);
	}

	@Override
	public double getScore(Record tier)
	{
		initialize();
		return rates[tier.getIndex()];
	}

	@Override
	public int getCount()
	{
		initialize();
		return amounts.length;
	}

	@Override
	public Measure getMeasure(Record tier)
	{
		if (Record.isNone(tier))
			return rateType;
		initialize();
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).info;
		return rateTypes[tier.getIndex()];
	}

	@Override
	public Quantity getQuantity(Record tier)
	{
		if (Record.isNone(tier))
			return baseAmount;
		initialize();
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).low;
		return amounts[tier.getIndex()];
	}

	@Override
	public Quantity getAlternateValueFor(Record tier)
	{
		if (Record.isNone(tier))
			return extraAmount;
		initialize();
		try
		{
			if (overrides != null && overrides.find(tier) != null)
				return overrides.find(tier).low;
			return extras[tier.getIndex()];
		}
		catch (Exception ex)
		{
			return extraAmount;
		}
	}

	@Override
	public Fee getBrushFor(Record tier)
	{
		if (Record.isNone(tier))
			return baseFee;
		initialize();
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).score;
		Check.checkValue(strings[6], fees);
		return fees[tier.getIndex()];
	}

	@Override
	public ModuleNode getModule()
	{
		return product.getOwner();
	}

	@Override
	public CatalogItemBase getCategory()
	{
		return product.getKey();
	}

	@Override
	public ThreatEntry getKey()
	{
		return product.getKey();
	}

	@Override
	public Descriptor getDescriptor()
	{
		return null;
	}

	@Override
	public CatalogKey getAxis()
	{
		return ctx;
	}

	@Override
	public Adjustment getAdjustment(Record tier)
	{
		return null;
	}

	@Override
	public Measure getMeasure()
	{
		if (overrides != null && overrides.find(Record.SENTINEL) != null)
			return overrides.find(Record.SENTINEL).info;
		return rateType;
	}

	@Override
	public Quantity getQuantity()
	{
		if (overrides != null && overrides.find(Record.SENTINEL) != null)
			return overrides.find(Record.SENTINEL).low;
		return baseAmount == null ? Quantity.zero() : baseAmount;
	}

	@Override
	public Fee getBrush()
	{
		if (overrides != null && overrides.find(Record.SENTINEL) != null)
			return overrides.find(Record.SENTINEL).score;
		return baseFee;
	}

	@Override
	public Quantity getAlternateValue()
	{
		if (overrides != null && overrides.find(Record.SENTINEL) != null)
			return overrides.find(Record.SENTINEL).high;
		return extraAmount == null ? Quantity.zero() : extraAmount;
	}

	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append(strings[11]);
		str.append(getModule().getLabel()).append(strings[1]);
		str.append(getCategory().getTitle()).append(strings[2]);
		if (ctx != null)
			str.append(ctx.getPrefix());
		return str.toString();
	}

	@Override
	public FlagSnapshot getCell()
	{
		return product;
	}

	@Override
	public void refresh()
	{
		initialized = false;
		events.clear();
	}

	@Override
	public void visit(TreeNode2 event)
	{
		events.add(event);
	}

	@Override
	public List<TreeNode2> getRules()
	{
		return events;
	}
}
