package app.tree;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class TieredRateCalc extends Candidate
{
	private final Workspace basis;
	private final Requirement product;
	private final List<Record> tiers;
	private final CatalogKey context;
	private final Quantity baseAmount;
	private Fee baseFee;
	private final Measure rateType;
	// Initialised on demand
	private double[] rates;
	private Quantity[] amounts;
	private Fee[] fees;
	private Quantity extraAmount;
	private Quantity[] extras;
	private boolean initialized;
	private EvaluatorRegistry overrides;
	private static final String[] strings;

	// Decodes the packed string table
	static
	{
		String[] decoded = new String[8];
		Arrays.fill(decoded, "");
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		char partLength = '\u001c';
		int offset = -1;
		outer: while (packedLength > 0)
		{
			int seed = 16;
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
									partLength = '\u0002';
									offset = -1;
									break;
							}
							seed = 124;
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
								salt = 77;
								break;
							case 1:
								salt = 37;
								break;
							case 2:
								salt = 5;
								break;
							case 3:
								salt = 19;
								break;
							case 4:
								salt = 6;
								break;
							case 5:
								salt = 85;
								break;
							default:
								salt = 97;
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

	TieredRateCalc(Requirement product, CatalogKey selectiveCtx, List<Record> tier)
	{
		this.product = product;
		this.tiers = tier;
		ModuleNode basis = product.getOwner();
		boolean unchecked = CandidateSolver.isUnchecked();
		this.basis = basis.project;
		this.context = selectiveCtx;
		this.rateType = Measure.of(product.getLevel());
		double nonselLevel = basis.getQuantity(selectiveCtx).getDoubleValue();
		double selectPayHolderTotal = nonselLevel * product.levelFor(selectiveCtx) / 100.0;
		this.baseAmount = Quantity.fromDouble(this.basis, selectPayHolderTotal);
		if (selectPayHolderTotal == 0)
			return;
		this.baseFee = Fee.of(selectPayHolderTotal, rateType);
		if (this.basis.isEditable())
		{
			extraAmount = null;
			if (unchecked)
				return;
		}
		extraAmount = Quantity.fromDouble(this.basis, selectPayHolderTotal * rateType.value());
	}

	private void initialize()
	{
		boolean unchecked = CandidateSolver.isUnchecked();
		if (initialized)
			return;
		initialized = true;
		DebugLog.info(strings[5]);
		Compounder divisor = basis.getCompounder();
		int tierCount = tiers.size();
		Interpolator interpolator = Interpolator
				.create(new ChartErrors(this, null));
		if (rates == null || rates.length != tierCount)
		{
			rates = new double[tierCount];
			amounts = new Quantity[tierCount];
			if (basis.isEditable())
			{
				fees = new Fee[tierCount];
				if (!unchecked)
					extras = new Quantity[tierCount];
			}
			else
				extras = new Quantity[tierCount];
		}
		Arrays.fill(amounts, baseAmount);
		if (basis.isEditable())
		{
			Arrays.fill(fees, baseFee);
			if (!unchecked)
				Arrays.fill(extras, extraAmount);
		}
		else
			Arrays.fill(extras, extraAmount);
		Record first = basis.getIndexer().findStart(product);
		int firstBand = first == null ? 0 : tiers.indexOf(first);
		Record last = basis.getIndexer().findEnd(product);
		int lastBand = last == null ? tiers.size() - 1 : tiers.indexOf(last);
		for (int n = 0; n < tiers.size(); n++)
		{
			if (n < firstBand || n > lastBand)
			{
				amounts[n] = Quantity.zero();
				fees[n] = Fee.EMPTY;
				extras[n] = Quantity.zero();
				if (unchecked)
					continue;
			}
			double interpolatedWeight = Math.max(0, interpolator.getWeight(n));
			if (interpolatedWeight < 0 || interpolatedWeight > 1.0)
				DebugLog.logf(strings[4], n, interpolatedWeight);
			double compounding = baseAmount.getDoubleValue();
			double interpolatedLevel = Math.max(0, interpolator.getLevel(n));
			if (interpolatedLevel < 0 || interpolatedLevel > 1.0)
				DebugLog.logf(strings[1], n, interpolatedLevel);
			rates[n] = interpolatedLevel;
			if (interpolatedLevel > 0)
			{
				compounding = divisor.compound(compounding, interpolatedLevel);
				amounts[n] = Quantity.fromDouble(basis, compounding);
			}
			if (basis.isEditable())
			{
				fees[n] = Fee.of(compounding, rateType);
				if (fees[n].getLevel() > baseFee.getLevel())
				{
					DebugLog.info(strings[0]);
					if (!unchecked)
					{
						double fee = compounding * rateType.value();
						extras[n] = Quantity.fromDouble(basis, fee);
					}
				}
			}
			else
			{
				double fee = compounding * rateType.value();
				extras[n] = Quantity.fromDouble(basis, fee);
			}
			if (!unchecked)
				break;
		}
	}

	@Override
	public DayCount getDayCount()
	{
		return DayCount.of(product.levelFor(context));
	}

	@Override
	public Scope2 getLookup()
	{
		return Scope2.ofIndex(product.levelFor(context));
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
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).info;
		return rateType;
	}

	@Override
	public Quantity getQuantity(Record tier)
	{
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).low;
		if (Record.isNone(tier))
			return baseAmount;
		initialize();
		return amounts[tier.getIndex()];
	}

	@Override
	public Quantity getAlternateValueFor(Record tier)
	{
		try
		{
			if (overrides != null && overrides.find(tier) != null)
				return overrides.find(tier).low;
			if (Record.isNone(tier))
				return extraAmount;
			initialize();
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
		if (overrides != null && overrides.find(tier) != null)
			return overrides.find(tier).score;
		if (Record.isNone(tier))
			return baseFee;

		initialize();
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
		return product.getSource();
	}

	@Override
	public ThreatEntry getKey()
	{
		return product.getSource().getRoot();
	}

	@Override
	public Descriptor getDescriptor()
	{
		return null;
	}

	@Override
	public CatalogKey getAxis()
	{
		return context;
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
		str.append(strings[2]);
		str.append(getModule().getName()).append(strings[7]);
		str.append(product.getSource().getSummary()).append(strings[6]);
		if (context != null)
			str.append(context.getPrefix());
		return str.toString();
	}

	@Override
	public FlagSnapshot getCell()
	{
		return null;
	}

	@Override
	public void refresh()
	{
		initialized = false;
	}

	@Override
	public void visit(TreeNode2 event)
	{
		DebugLog.trace(strings[3]);
	}

	@Override
	public List<TreeNode2> getRules()
	{
		return Collections.emptyList();
	}
}
