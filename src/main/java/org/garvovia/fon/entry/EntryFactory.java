/*
 * Turns an entry type code into a concrete entry object and keeps font style metadata. The create
 * methods share one switch, createEntryByType; createEntryWithId first takes image entries out. A
 * static map of the font styles that have a font file is filled when the class loads and refilled
 * on demand by containsFont. The upper and lower case checks read their flags through that map.
 * TextEffect ties each selectable effect to the entry type code these methods take.
 */
package org.garvovia.fon.entry;

import java.util.Date;
import java.util.Hashtable;

import org.garvovia.fon.R;
import org.garvovia.fon.util.AppContext;

public class EntryFactory {

	/**
	 * Keyed by the enum constant name, and holds only styles whose font path is non-null.
	 */
	private static final Hashtable<String, FontStyle> fontsByName = new Hashtable<String, FontStyle>();

	static {
		// Runs once at class load, so the lookups below find the map already filled.
		registerFonts();
	}

	/**
	 * Goes straight to createEntryByType with a null remote time, so type 2 gives an EntryRequest
	 * here rather than an ImageEntry.
	 */
	public static final ScriptEntry createEntry(int entryType, Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action) {
		return createEntryByType(entryType, date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, null);
	}

	/**
	 * Only type 2 is routed to ImageEntry, which takes none of the style classes, colour, sound,
	 * extra info or action arguments. Every other type goes to createEntryByType.
	 */
	public static final ScriptEntry createEntryWithId(int entryType, Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
		ScriptEntry entry;
		switch (entryType) {
		case 2:
			entry = createImageEntry(date, userId, chatId, status, text, remote, styleClasses, remoteTime);
			break;
		default:
			entry = createEntryByType(entryType, date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime);
			break;
		}
		return entry;
	}

	/**
	 * styleClasses is accepted but not passed on, and the ImageEntry constructor used here stores
	 * the entry as it is built.
	 */
	public static final ScriptEntry createImageEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, Long remoteTime) {
		return new ImageEntry(date, userId, chatId, status, text, remote, remoteTime);
	}

	private static void registerFonts() {
		// Constants declared without a path, such as loc, remote, tshadow and q, are skipped.
		for (FontStyle fn: FontStyle.values())
			if (fn.getFontPath() != null)
				fontsByName.put(fn.toString(), fn);
	}

	/**
	 * Returns false for null, unknown or path-less names. The containsFont check stops get() from
	 * returning null before isLowerCaseOnly is called.
	 */
	public static boolean isLowerCaseFont(String fontName) {
		return !containsFont(fontName) ? false : fontsByName.get(fontName)
				.isLowerCaseOnly();
	}

	/**
	 * Types 1 and any unlisted value produce an EntryRequest. Only type 13 receives action; the
	 * other branches never use it.
	 */
	public static final ScriptEntry createEntryByType(int entryType, Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2, String sound, String extraInfo, String action, Long remoteTime) {
		ScriptEntry entry;
		switch (entryType) {
		case 4:
			// Type 4 is the code of the BLOGFX effect.
			entry = new BloggingEntry(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
			break;
		case 5:
			// Type 5, used by BLAHFX, builds a BlobEntry whose finish is delayed by the word
			// count.
			entry = new BlobEntry(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
			break;
		case 13:
			// Type 13 is the code of SCROLLFX through SQRPFX and of COLOFX.
			entry = new CreateActingEntry(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, action, remoteTime);
			break;
		case 1:
		default:
			// The EntryRequest built here takes remoteTime but not action.
			entry = new EntryRequest(date, userId, chatId, status, text, remote, styleClasses, color, color2, sound, extraInfo, remoteTime);
			break;
		}
		return entry;
	}

	public static boolean isUpperCaseFont(String fontName) {
		// Uses the same guard as isLowerCaseFont; filxgirl is the only style whose upper-case flag
		// is set.
		return !containsFont(fontName) ? false : fontsByName.get(fontName)
				.isUpperCaseOnly();
	}

	/**
	 * Each constant pairs a display label with the entry type code that the create methods switch
	 * on: 1 plain, 4 BloggingEntry, 5 BlobEntry, 13 CreateActingEntry.
	 */
	public enum TextEffect {
		TEXT(R.string.none, 1),
		BLOGFX(R.string.typing_text_fx, 4),
		SCROLLFX(R.string.scroll_text_fx, 13),
		ROTATFX(R.string.rotate_text_fx, 13),
		PUNCHFX(R.string.pump_text_fx, 13),
		SWINGFX(R.string.swin_text_fx, 13),
		SCROLLSPINFX(R.string.scrollsp_text_fx, 13),
		FADFX(R.string.fad_text_fx, 13),
		FLAPFX(R.string.flap_text_fx, 13), FLIPFX(
				R.string.flip_text_fx, 13), SLAPFX(
				R.string.zoom_text_fx, 13), MIXXFX(
				R.string.mix_text_fx, 13), SQRPFX(
				R.string.wall_text_fx, 13),

		NOPFX(R.string.no_text_fx, 1), VTRPFX(
				R.string.wave_text_fx, 1), LGTFX(
				R.string.lgt_text_fx, 1), GLOWPFX(
				R.string.glow_text_fx, 1), HIZZFX(
				R.string.assg_text_fx, 1), SQGPFX(
				R.string.wig_text_fx, 1), SPLFX(
				R.string.sp_text_fx, 1), GFFX(
				R.string.gf_text_fx, 1), NEONFX(
				R.string.neon_text_fx, 1), LIPPFX(
				R.string.lipp_text_fx, 1), BIRSPFX(
				R.string.birs_text_fx, 1), SPRYPFX(
				R.string.spry_text_fx, 1), RGFX(
				R.string.rag_text_fx, 1), GOLDFX(
				R.string.gl_text_fx, 1), ELFX(
				R.string.el_text_fx, 1), FLAFX(
				R.string.fl_text_fx, 1), GLFX(
				R.string.ggl_text_fx, 1), BLAHFX(
				R.string.blah_text_fx, 5), COLOFX(
				R.string.colo_text_fx, 13);

		private String label;
		private int entryType;

		private TextEffect(int labelId, int entryType) {
			// The label is resolved once, when the enum class initialises, and is not looked up
			// again later.
			this.label = AppContext.getString(labelId);
			this.entryType = entryType;
		}

		public String getLabel() {
			return label;
		}

		public int getEntryType() {
			return entryType;
		}
	}

	/**
	 * If the map is found empty it is filled again before the lookup. A null name is not found.
	 */
	public static boolean containsFont(String fontName) {
		if (EntryFactory.fontsByName == null || EntryFactory.fontsByName.size() < 1)
			registerFonts();
		// The lookup matches the exact, case-sensitive constant name: "B" is found, "b" is not.
		return fontName != null && EntryFactory.fontsByName.containsKey(fontName);
	}

	// Constant names are used as lookup keys through toString()
	public enum FontStyle {
		/**
		 * loc and remote have no font path, so they are never in the map; remote's name is also
		 * the prefix that FileEntry looks for in style classes.
		 */
		loc,
		remote,
		dasfonz("fonts/FreeSerif.ttf"),
		tshadow, flip, halo,

		reverseflip, reverse, haloloud, blur,

		rotate, tbo,

		punch, scroll,

		scrollspin, mirrorX, mirrorY,

		colo,

		fad,

		swing, saka,

		slap, mixx,

		sqr,

		vtr, ligt,

		glow,

		chiseled, sqg, splash, threeg, 

		neon, ripple, burst, spray, dragee,

		gold, electric, flame, glowy,

		bzz, yez, gf,
		/**
		 * The plain String constructor leaves both case flags false.
		 */
		er("fonts/er.ttf"), 
		/**
		 * The (boolean, String) constructor sets upperCaseOnly, so filxgirl reports isUpperCaseOnly true
		 * and isLowerCaseOnly false.
		 */
		filxgirl(true, "fonts/filxgirl.ttf"),
		n("fonts/na.ttf"), 
		ts("fonts/TokyoSoft.ttf"), 
		t("fonts/turntup.ttf"), 
		B("fonts/BLiNGRiNG.ttf"), 
		s("fonts/urbanslick.ttf"), 
		pa("fonts/patinio.ttf"), 
		p("fonts/political.ttf"), 
		a("fonts/aerosolmenace.ttf"), 
		/**
		 * The (String, boolean) constructor sets lowerCaseOnly. Argument order alone decides which flag
		 * a style gets.
		 */
		w("fonts/writers.ttf", true), 
		f("fonts/5cent.ttf", true), 
		wh("fonts/whoa.ttf", true), 
		r("fonts/08underground.ttf", true), 
		su("fonts/subway.ttf", true), 
		fr("fonts/ArgFastS.ttf"), 
		tr("fonts/TRIBTWO_.ttf"), 
		h("fonts/hearts_brk.ttf"), 
		nf("fonts/KONFUCF_.ttf"), 
		la("fonts/LABRIT.ttf"), 
		hb("fonts/hbevel.ttf"), 
		br("fonts/brassknuckle.ttf"),
		gr("fonts/grapple.ttf"), 
		mr("fonts/METROLOX.ttf"), 
		ja("fonts/jaspers.ttf"), 
		je("fonts/jeopardt.ttf"), 
		pd("fonts/pdark.ttf"), 
		qu("fonts/quantrnd.ttf"), 
		x("fonts/xtrusion.ttf"), 
		my("fonts/mysteron.ttf"), 
		zr("fonts/zerovelo.ttf"), 
		q,
		z("fonts/zincboom.ttf");
		/**
		 * Both case flags default to false, and each two-argument constructor sets one and clears
		 * the other, so no style has both.
		 */
		private boolean lowerCaseOnly = false;

		private boolean upperCaseOnly = false;

		/**
		 * Stays null under the no-argument constructor, which keeps that style out of the font
		 * map.
		 */
		private String fontPath;

		private FontStyle() {

		}

		private FontStyle(String fontPath) {
			this.fontPath = fontPath;
		}

		private FontStyle(String fontPath, boolean lowerCaseOnly) {
			this.fontPath = fontPath;
			this.lowerCaseOnly = lowerCaseOnly;
			this.upperCaseOnly = false;
		}

		private FontStyle(boolean upperCaseOnly, String fontPath) {
			this.fontPath = fontPath;
			this.upperCaseOnly = upperCaseOnly;
			this.lowerCaseOnly = false;
		}

		public String getFontPath() {
			return fontPath;
		}

		public boolean isLowerCaseOnly() {
			return lowerCaseOnly;
		}

		public boolean isUpperCaseOnly() {
			return upperCaseOnly;
		}

	}

	public enum DeliveryStatus {
		/**
		 * For these two constants the codes equal the ordinals.
		 */
		PENDING(0), SENT(1);
		private int code;

		private DeliveryStatus(int code) {
			this.code = code;
		}

		public int getCode() {
			return code;
		}
	}
}
