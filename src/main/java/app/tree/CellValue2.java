/*
 * Abstract base for a cell's computed value, built by createForType from a lowercased type name
 * and bound to an ActionContext that subclasses read their inputs from. Subclasses supply
 * getValue, and format and getNonNegativeValue turn that raw object into display text or a clamped
 * double by checking its runtime type. writeObject sends an arbitrary object to the matching add
 * method on the same context. The static block fills a nine-entry string table once, at class
 * load, and the type names and a log label are read from it by index.
 */
package app.tree;

import java.util.Arrays;

abstract class CellValue2 {

    /**
     * Shared with subclasses, which read the current row, keys and workspace from it; writeObject
     * also pushes objects into it.
     */
    final ActionContext context;
    /**
     * Nine entries filled by the static block; createForType compares against indexes 0 and 2
     * through 8, and writeObject logs with index 1.
     */
    private static final String[] decodedStrings;

    // Decodes the class's string table at load time
    static {
        // Every slot starts filled, so any index the loop does not reach still holds a non-null
        // string for the equals and logging calls below.
        String[] decoded = new String[9];
        Arrays.fill(decoded, "");
        int count = 0;
        String data = "";
        int dataLength = data.length();
        // Length of the first chunk; after each chunk, the next chunk's length is read from the
        // character at the current position, so lengths are stored inline in the data.
        int chunkLength = 19;
        int pos = -1;
        outer:
        while (dataLength > 0) {
            // The first section uses key 28; once it is exhausted, data is switched to a second
            // section whose chunks use key 10, set further down.
            int key = 28;
            pos++;
            // pos has just been moved past the length character, so the chunk is the chunkLength
            // characters that follow it.
            String chunk = data.substring(pos, pos + chunkLength);
            int part = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    // The mask repeats with a period of seven over the character index, and each
                    // character is XORed with key ^ mask for its position.
                    switch (index % 7) {
                        case 0:
                            mask = 63;
                            break;
                        case 1:
                            mask = 99;
                            break;
                        case 2:
                            mask = 1;
                            break;
                        case 3:
                            mask = 125;
                            break;
                        case 4:
                            mask = 35;
                            break;
                        case 5:
                            mask = 107;
                            break;
                        default:
                            mask = 69;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                // Interned so that equal decoded strings share one instance.
                String value = new String(chars).intern();
                // part is -1 while reading the first section and 0 in the second; running out of
                // data in the second section ends all decoding.
                if (part == 0) {
                    decoded[count++] = value;
                    pos += chunkLength;
                    if (pos >= dataLength) {
                        break outer;
                    }
                    chunkLength = data.charAt(pos);
                } else {
                    decoded[count++] = value;
                    pos += chunkLength;
                    // Still inside the first section: continue the outer loop, which resets key to
                    // 28 and reads the next chunk.
                    if (pos < dataLength) {
                        chunkLength = data.charAt(pos);
                        continue outer;
                    }
                    // The first section is exhausted, so switch to the second section with an
                    // initial chunk length of 16 and pos at -1, so that the increment below lands
                    // on index 0.
                    data = "";
                    dataLength = data.length();
                    chunkLength = 16;
                    pos = -1;
                }
                key = 10;
                pos++;
                chunk = data.substring(pos, pos + chunkLength);
                part = 0;
            }
        }
        // Assigned once decoding has finished, so readers of the static field see the completed
        // table.
        decodedStrings = decoded;
    }

    CellValue2(ActionContext context) {
        this.context = context;
    }

    /**
     * Subclasses may return null here, as RunningTotalValue does.
     */
    abstract OptionMap getDefinition();
    /**
     * Raw value computed from the context; format and getNonNegativeValue both accept null and
     * treat it as empty text or zero.
     */
    abstract Object getValue();

    /**
     * A null value formats as an empty string, and a null position falls back to toString. A
     * rounded Outcome swaps three positions for their counterparts (M to _M, MA to _MA, P_ to P)
     * before it delegates to Outcome.format. Any other position, or an unrounded Outcome, is
     * passed through unchanged. CreditRating uses its scale formatter, and every other type uses
     * toString.
     */
    String format(Position d) {
        Object value = this.getValue();
        if (value == null) {
            return "";
        }
        if (d == null) {
            return value.toString();
        }
        if (value instanceof Outcome) {
            Outcome v = (Outcome) value;
            if (v.isRounded()) {
                if (d == Position.M) {
                    return Outcome.format(Position._M, v);
                }
                if (d == Position.MA) {
                    return Outcome.format(Position._MA, v);
                }
                if (d == Position.P_) {
                    return Outcome.format(Position.P, v);
                }
            }
            return Outcome.format(d, v);
        }
        if (value instanceof CreditRating) {
            return CreditRating.formatByScale(d, (CreditRating) value);
        }
        return value.toString();
    }

    /**
     * Negative Fee, Quantity, Double, Float, Integer and CellValue values become 0.0, and a Fee
     * amount is divided by 100, so an amount of 250 yields 2.5. Outcome and CreditRating are not
     * clamped: position P selects the raw number or the score, and any other position selects the
     * double value or the average rating. A null value, an unlisted type, or an exception thrown
     * inside the try gives 0.0.
     */
    double getNonNegativeValue(Position d) {
        try {
            Object value = this.getValue();
            if (value == null) {
                return 0.0;
            }

            // CellValue is tested first, so a value that is a CellValue is read through
            // getFloatValue even if it also matches one of the later types.
            if (!(value instanceof CellValue)) {
                if (value instanceof Outcome) {
                    Outcome o = (Outcome) value;
                    if (d == Position.P) {
                        return o.getRawNumber();
                    }
                    return o.getDoubleValue();
                }

                if (value instanceof CreditRating) {
                    CreditRating c = (CreditRating) value;
                    if (d == Position.P) {
                        return c.getScore();
                    }
                    return c.averageRating();
                }

                if (value instanceof Fee) {
                    double number = ((Fee) value).getAmount();
                    if (number < 0) {
                        return 0.0;
                    }
                    return number / 100.0;
                }

                if (value instanceof Quantity) {
                    double number = ((Quantity) value).getDoubleValue();
                    if (number < 0) {
                        return 0.0;
                    }
                    return number;
                }

                if (value instanceof Double) {
                    Double number = (Double) value;
                    if (number < 0) {
                        return 0.0;
                    }
                    return number;
                }

                if (value instanceof Float) {
                    Float number = (Float) value;
                    if (number < 0) {
                        return 0.0;
                    }
                    return number.doubleValue();
                }

                if (value instanceof Integer) {
                    Integer number = (Integer) value;
                    if (number < 0) {
                        return 0.0;
                    }
                    return number.doubleValue();
                }

                return 0.0;
            }
            else {
                float number = ((CellValue) value).getFloatValue();
                if (number < 0) {
                    return 0.0;
                }
                return number;
            }
        }
        catch (Exception e) {
            // The exception goes to the debug log and the method still returns 0.0, so a failure
            // while reading the value does not reach the caller.
            DebugLog.unwrap(e);
            return 0.0;
        }
    }

    /**
     * The base class reports every value as present; subclasses can override this.
     */
    boolean isEmpty() {
        return false;
    }

    /**
     * The type name is lowercased and then compared against table entries, and the first match
     * decides the subclass. A null or empty name, or a name that matches no entry, yields
     * SumValue. If two entries were equal, the earlier check would win.
     */
    public static CellValue2 createForType(ActionContext context, String type) {
        if ((type == null) || (type.length() == 0)) {
            return new SumValue(context);
        }

        type = type.toLowerCase();
        if (type.equals(decodedStrings[4])) {
            return new ConstantValue(context);
        }

        if (type.equals(decodedStrings[6])) {
            return new RunningTotalValue(context);
        }

        if (type.equals(decodedStrings[0])) {
            return new CountValue(context);
        }

        if (type.equals(decodedStrings[8])) {
            return new AverageValue(context);
        }

        if (type.equals(decodedStrings[2])) {
            return new MinValue(context);
        }

        if (type.equals(decodedStrings[7])) {
            return new MaxValue(context);
        }

        if (type.equals(decodedStrings[5])) {
            return new ValueEvaluator(context);
        }

        if (type.equals(decodedStrings[3])) {
            return new RatioValue(context);
        }

        return new SumValue(context);
    }

    // Hands the object to the context according to its type
    void writeObject(Object obj) {
        // With a non-null state marker, the first matching type is handled and the method returns,
        // so only an object that matches none of the listed types reaches the log call at the end.
        var gate = ActionContext.stateMarker();
        if (obj instanceof CatalogKey) {
            context.addAxis((CatalogKey) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof Adjustment) {
            context.addAttr((Adjustment) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof NodeGroup) {
            context.addScope((NodeGroup) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof ModuleNode) {
            context.addModule((ModuleNode) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof ThreatEntry) {
            context.addKey((ThreatEntry) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof Record) {
            context.addRecord((Record) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof TreeItem2) {
            context.addTreeItem((TreeItem2) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof Catalog) {
            context.addCell((Catalog) obj);
            if (gate != null) {
                return;
            }
        }

        // A TreeNode2 is split into its branch and its body; with a non-null marker the branch
        // alone is added when present, and the body is added only when the branch is null.
        if (obj instanceof TreeNode2) {
            TreeNode2 node = (TreeNode2) obj;
            TreeItem2 attr = node.getBranch();
            ConfigNode datum = node.getBody();

            if (attr != null) {
                context.addTreeItem(attr);
                if (gate != null) {
                    return;
                }
            }

            if (datum != null) {
                context.addConfig(datum);
            }
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof ScenarioModel) {
            context.addScenario((ScenarioModel) obj);
            if (gate != null) {
                return;
            }
        }

        if (obj instanceof Reminder) {
            // A Reminder is added with a null first argument.
            context.addLabel(null, (Reminder) obj);
            if (gate != null) {
                return;
            }
        }

        // Logs the canonical class name under table entry 1; a null obj matches none of the
        // instanceof checks and reaches this line, where getClass throws NullPointerException.
        DebugLog.logPair(decodedStrings[1], (Object) obj.getClass().getCanonicalName());
    }
}
