/*
 * Keeps the non-blank lines of raw text resources in memory, one table per QuoteType, keyed by
 * each line's zero-based position in the file, and speaks a chosen line through SpeechPlayer.
 * showLine loads a type's table on first use through loadLines. The ById entry point first maps a
 * numeric resource id back to its type through a lazily built index. The string entry point also
 * parses each argument, so a value that does not parse becomes null and nothing is spoken.
 */
package org.garvovia.fon.content;

import android.content.Context;

import java.io.BufferedReader;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import org.garvovia.fon.R;
import org.garvovia.fon.activity.MainActivity;
import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.speech.SpeechPlayer;
import org.garvovia.fon.util.AppUtils;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

/** Text lines read lazily from raw resources, keyed by their line number. */
public class QuoteStore {
	public enum QuoteType {
		JOKES, ROMANCE, BUTTER(R.raw.wiz);

		/**
		 * resId stays 0 for constants built with the no-argument constructor, so BUTTER is the
		 * only constant here that names a resource.
		 */
		int resId;

		QuoteType() {
		}

		QuoteType(int resId) {
			this.resId = resId;
		}

		public int getResId() {
			return resId;
		}
	};

	private static final Hashtable<QuoteType, Hashtable<Integer, String>> linesByType = new Hashtable<QuoteStore.QuoteType, Hashtable<Integer, String>>();
	private static Hashtable<Integer, QuoteStore.QuoteType> typeById;

	public static final Set<Map.Entry<Integer, String>> getLines(QuoteType type) {
		// The type must have been loaded first; otherwise get returns null and the entrySet call
		// throws NullPointerException.
		return linesByType.get(type).entrySet();
	}

	private static QuoteType findTypeById(Integer id) {
		if (typeById == null) {
			buildTypeIndex();
		}
		return id == null ? null : typeById.get(id);
	}

	private static void buildTypeIndex() {
		// The index is built once, on the first lookup, because the set of enum constants cannot
		// change at run time.
		typeById = new Hashtable<Integer, QuoteType>();
		for (QuoteType type : QuoteType.values()) {
			typeById.put(type.getResId(), type);
		}
	}

	public static final void loadLines(Context ctx, QuoteType type) {
		Hashtable<Integer, String> lines = linesByType.get(type);
		if (lines == null) {
			lines = new Hashtable<Integer, String>();
			linesByType.put(type, lines);
		}
		BufferedReader reader;
		try {
			reader = AppUtils.openRawReader(ctx, type.getResId());
			String line;
			// i advances on every line read, blank ones included, so keys keep their file
			// positions: for lines "a", "", "b" the table holds 0 to "a" and 2 to "b".
			int i = 0;
			while ((line = reader.readLine()) != null) {
				if (StringUtils.isNotBlank(line.trim())) {
					lines.put(i, line);
				}
				i++;
			}
			reader.close();
		} catch (Exception e) {
			// A failure is only logged; lines read before it stay in the table.
			ErrorLogger.log(e);
		}
	}

	public static void showLineByIds(Integer typeId, Integer lineIndex, Integer index2) {
		showLine(findTypeById(typeId), lineIndex, index2);
	}

	public static void showLineByStrings(String typeId, String lineIndex, String index2) {
		showLine(findTypeById(NumberParser.toIntegerOrNull(typeId)), NumberParser.toIntegerOrNull(lineIndex),
				NumberParser.toIntegerOrNull(index2));
	}

	public static void showLine(QuoteType type, Integer lineIndex, Integer index2) {
		// A type or a line that is not known here speaks nothing.
		if (type == null || lineIndex == null) {
			return;
		}
		Hashtable<Integer, String> lines = linesByType.get(type);
		if (lines == null) {
			try {
				loadLines(MainActivity.getContext(), type);
				lines = linesByType.get(type);
			} catch (Exception e) {
			}
		}
		if (lines.containsKey(lineIndex)) {
			SpeechPlayer.enqueueSpeech(lines.get(lineIndex));
		}
	}
}
