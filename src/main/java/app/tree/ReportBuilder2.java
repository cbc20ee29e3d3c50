/*
 * Renders one reminder into the report for the current action context, either as a single field or
 * as a list of headed sections. build stops early when Versions.supports(7) is true or the context
 * has no reminder. Otherwise processEntry picks a path from the lowercased tag name. Tags starting
 * with f[20] go to appendField, which sets the context label to one value as plain text. All other
 * tags go to appendMetadata, which writes headers and entries through a MultiSink. The f table,
 * filled once by the static block, supplies the tag names, section tokens, formats and separators
 * that both paths compare against.
 */
package app.tree;

import java.util.Arrays;
import java.util.List;

/**
 * Writes the fields of a reminder into the report, either one field as
 * plain text or the sections listed in the settings.
 */
public class ReportBuilder2 {
	private final ActionContext context;
	private final Reminder info;

	private static final String[] f;
	static {
		String[] decoded = new String[37];
		// Every slot starts as an empty string, so a lookup into f never yields null, even for an
		// index the loop does not fill.
		Arrays.fill(decoded, "");
		int count = 0;
		String blob = "";
		int blobLength = blob.length();
		int chunkLength = 10;
		int key = 11;
		int pos = -1;
		boolean lastBlob = false;

		while (blobLength > 0) {
			pos++;
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 88;
					break;
				case 1:
					mask = 42;
					break;
				case 2:
					mask = 93;
					break;
				case 3:
					mask = 21;
					break;
				case 4:
					mask = 92;
					break;
				case 5:
					mask = 46;
					break;
				default:
					mask = 39;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			pos += chunkLength;

			// Within a block, the character after each chunk gives the length of the next chunk.
			// When the end of the block is reached, the loop moves on to the second block with its
			// own key and chunk length, and it stops after that block.
			if (pos < blobLength) {
				chunkLength = blob.charAt(pos);
				continue;
			}

			if (lastBlob)
				break;

			// the remaining strings follow in a second block with its own key
			blob = "";
			blobLength = blob.length();
			chunkLength = 11;
			key = 86;
			pos = -1;
			lastBlob = true;
		}

		f = decoded;
	}

	/**
	 * Prepares node for report rendering.
	 * @param p --- data context
	 */
	public static void build(ActionContext p) {
		if (Versions.supports(7))
			return;

		Reminder info = p.getReminder();

		if (info == null)
			return;

		new ReportBuilder2(p, info).processEntry();
	}

	public ReportBuilder2(ActionContext context, Reminder info) {

		this.context = context;
		this.info = info;
	}

	private void processEntry() {
		String subject = context.getAttributes().getTagName().toLowerCase();

		// This is a prefix test, so a tag can take the field path without matching any name in
		// appendField; such tags end in appendMetadata.
		if (subject.startsWith(f[20])) {
			appendField(subject);
		} else {
			appendMetadata();
		}
	}

	/**
	 * Adds node field value as plain text.
	 * @param name --- field name
	 */
	private void appendField(String name) {
		// Names are compared whole and in order; the first match sets the label and returns.
		if (name.equals(f[8])) {
			appendText(info.getId());
			return;
		}

		if (name.equals(f[21])) {
			appendText(Reminder.formatDuration(info.getLowerBound()));
			return;
		}

		if (name.equals(f[0])) {
			appendText(Reminder.formatDuration(info.getUpperBound()));
			return;
		}

		if (name.equals(f[7])) {
			appendText(info.getOwner().getName());
			return;
		}

		if (name.equals(f[15])) {
			appendList(info.getItems());
			return;
		}

		if (name.equals(f[22])) {
			appendText(info.getLabel());
			return;
		}

		if (name.equals(f[1])) {
			appendItems(info.getSubRule());
			return;
		}

		if (name.equals(f[31])) {
			appendText(info.getDescription());
			return;
		}

		if (name.equals(f[30])) {
			appendText(info.getKind().toString());
			return;
		}

		if (name.equals(f[12])) {
			appendText(info.getNotes());
			return;
		}

		// unknown field: fall back to the section listing
		appendMetadata();
	}

	private void appendText(String p) {
		// A null value becomes an empty label, so missing fields and empty collections all render
		// as blank text.
		context.setLabel(p == null ? "": p);
	}

	private void appendList(List<TreeNode2> p) {
		if (p == null || p.isEmpty()) {
			appendText(null);
			return;
		}

		StringBuilder sb = new StringBuilder();
		ConfigNode i;

		for (TreeNode2 e : p) {
			String s = e.getText();

			i = e.getBody();

			// An entry that has a body is shown as f[9] filled with the body's store name and the
			// body's text. Otherwise the entry's own text is used.
			if (i != null) {
				s = String.format(f[9],
					i.getStore().getName(), i.getText());
			}

			// The separator goes only between entries: a three-entry list gets two separators.
			if (sb.length() > 0)
				sb.append(f[36]);

			sb.append(s);
		}

		appendText(sb.toString());
	}

	private void appendItems(ItemSet<Tag> tags) {
		if (tags == null || tags.isEmpty()) {
			appendText(null);
			return;
		}

		StringBuilder sb = new StringBuilder();

		for (Tag t: tags) {
			if ( sb.length() > 0 )
				sb.append(f[16]);

			sb.append(t.getName());
		}

		appendText(sb.toString());
	}

	/**
	 * Writes each section named in the settings; the first matching
	 * section handles a token.
	 */
	private void appendMetadata() {
		MultiSink sink = new MultiSink(context);
		Attributes settings = context.getAttributes();
		// The section list comes from the f[3] attribute. When the attribute is missing or empty,
		// f[4] is used instead. The list is lowercased and split into tokens below.
		String spec = settings == null ? null : settings.getAttr(f[3]);

		if (spec == null || spec.length() == 0)
			spec = f[4];

		sink.flushAll();

		// Each token is checked against the branches in order. Some branches test a prefix and
		// others the whole token. The first branch that matches handles the token, and a token
		// that matches none writes nothing. Because of this, reordering the prefix checks can
		// change which section a token produces.
		for (String name : Splitter.split(spec.toLowerCase())) {
			if (name.startsWith(f[14])) {
				String notes = info.getNotes();

				if (notes == null || (notes.length() == 0))
					continue;

				sink.writeHeader(TextUtil.apply(f[11], TextCase.Sentence));
				sink.writeRepeated(0.5, notes);
				continue;
			}

			if (name.startsWith(f[19])) {
				String name_ = info.getLabel();

				if (name_ == null)
					continue;

				sink.writeHeader(TextUtil.apply(f[35], TextCase.Sentence));
				sink.writeRepeated(0.5, name_);
				continue;
			}

			if (name.equals(f[34])) {
				NodeGroup owner = info.getOwner();

				if (owner == null)
					continue;

				sink.writeHeader(String.format(f[5],
					TextUtil.apply(f[24], TextCase.Sentence), owner));
				continue;
			}

			if (name.equals(f[6])) {
				if (!info.hasUpperBound())
					continue;

				sink.writeHeader(String.format(f[9],
					TextUtil.apply(f[27], TextCase.Sentence),
					Reminder.formatDuration(info.getUpperBound())));
				continue;
			}

			if (name.equals(f[32])) {
				sink.writeHeader(String.format(f[9],
					TextUtil.applyPlain(f[17]),
					info.getId()));
				continue;
			}

			if (name.startsWith(f[2])) {
				List<TreeNode2> associations = info.getItems();

				if (associations.size() == 0)
					continue;

				sink.writeHeader(
					TextUtil.apply(f[13],
					TextCase.Sentence));

				// Unlike appendList, entries here are rendered with toString rather than getText,
				// and each is written as a counted line under one header.
				for (TreeNode2 e : associations) {
					ConfigNode i;

					String s = e.toString();
					i = e.getBody();

					if (i != null) {
						s = String.format(f[9],
							i.getStore().getName(),
							i.toString());
					}

					sink.writeCounted(1, s);
				}
				continue;
			}

			if (name.startsWith(f[26])) {
				String d = info.getDescription();

				if (d == null || (d.length() == 0))
					continue;

				sink.writeHeader(
					TextUtil.apply(f[10], TextCase.Sentence));

				sink.writeRepeated(0.5, d);
				continue;
			}

			if (name.startsWith(f[33])) {
				// The tags section is written only in standard display mode.
				if (!Display.isStandard())
					continue;

				ItemSet<Tag> tags = info.getSubRule();

				if (tags.size() == 0)
					continue;

				sink.writeHeader(TextUtil.apply(f[23], TextCase.Sentence));

				for (Tag t : tags)
					sink.writeCounted(1, t.toString());
				continue;
			}

			if (name.equals(f[18])) {
				if (!info.hasLowerBound())
					continue;

				sink.writeHeader(String.format(f[9],
					TextUtil.apply(f[28], TextCase.Sentence),
					Reminder.formatDuration(info.getLowerBound())));
				continue;
			}

			// Unlike the other sections, the kind is written with no presence or emptiness check.
			if (name.startsWith(f[25])) {
				Mode m = info.getKind();

				sink.writeHeader(
					String.format(f[9],
					TextUtil.apply(f[29], TextCase.Sentence), m));
			}
		}
	}
}
