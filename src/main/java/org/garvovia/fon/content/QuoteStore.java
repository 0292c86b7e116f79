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

	public static final Set<Map.Entry<Integer, String>> getLines(QuoteType val) {
		return linesByType.get(val).entrySet();
	}

	private static QuoteType findTypeById(Integer id) {
		if (typeById == null) {
			buildTypeIndex();
		}
		return id == null ? null : typeById.get(id);
	}

	private static void buildTypeIndex() {
		typeById = new Hashtable<Integer, QuoteType>();
		for (QuoteType type : QuoteType.values()) {
			typeById.put(type.getResId(), type);
		}
	}

	public static final void loadLines(Context ctx, QuoteType val) {
		Hashtable<Integer, String> template = linesByType.get(val);
		if (template == null) {
			template = new Hashtable<Integer, String>();
			linesByType.put(val, template);
		}
		BufferedReader reader;
		try {
			reader = AppUtils.openRawReader(ctx, val.getResId());
			String buffer;
			int i = 0;
			while ((buffer = reader.readLine()) != null) {
				if (StringUtils.isNotBlank(buffer.trim())) {
					template.put(i, buffer);
				}
				i++;
			}
			reader.close();
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	public static void showLineByIds(Integer type, Integer index1, Integer index2) {
		showLine(findTypeById(type), index1, index2);
	}

	public static void showLineByStrings(String type, String index1, String index2) {
		showLine(findTypeById(NumberParser.toIntegerOrNull(type)), NumberParser.toIntegerOrNull(index1),
				NumberParser.toIntegerOrNull(index2));
	}

	public static void showLine(QuoteType type, Integer index1, Integer index2) {
		// A type or a line that is not known here speaks nothing.
		if (type == null || index1 == null) {
			return;
		}
		Hashtable<Integer, String> template = linesByType.get(type);
		if (template == null) {
			try {
				loadLines(MainActivity.getContext(), type);
				template = linesByType.get(type);
			} catch (Exception e) {
			}
		}
		if (template.containsKey(index1)) {
			SpeechPlayer.enqueueSpeech(template.get(index1));
		}
	}
}
