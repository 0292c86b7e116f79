package org.garvovia.fon.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.util.StringUtils;

/**
 * Base for entries rendered as a javascript: call; subclasses give the command name and may extend
 * the text.
 */
public abstract class ScriptEntry implements Parcelable, Serializable {
    private static HashSet<String> glyphNames;

    protected long time;
    protected Date date;
    protected String elementId;
    private int level;
    protected String text;
    protected String subtype;
    protected String group;
    protected Integer code;
    protected String extraData;
    protected String extraInfo;
    protected String title;

    protected StringBuilder script;

    public void setLevel(int level) {
        this.level = level;
    }

    private static final String localTag = EntryFactory.FontStyle.loc.toString();
    private static final String remoteTag = EntryFactory.FontStyle.remote.toString();

    /**
     * Builds name('first','second','elementId','time','level'); and escapes only second and
     * elementId, so first must already be escaped. For example, command "x", text "hi", script
     * "s", id "e1", time 0 and level 2 give x('hi','s','e1','0','2');
     */
    private final String buildCall(String callName, String firstParameter, String secondParameter) {
        return new StringBuilder(callName).append("('").append(firstParameter).append("','").append(escapeJs(secondParameter)).append("','")
                .append(escapeJs(elementId)).append("','").append(time).append("','").append(level).append("'); ").toString();
    }

    protected static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '%' || c == '&' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * True only when something follows an "rgb". For example, "rgb(0,0,0)" splits into "" and
     * "(0,0,0)", while "rgb" alone gives no parts.
     */
    private static boolean isRgb(String style) {
        return StringUtils.isNotBlank(style) && style.split("rgb").length > 1;
    }

    /**
     * Any name outside the fixed set falls back to "o". The set is built on first use.
     */
    private static String glyphName(String style) {
        if(glyphNames == null) {
            glyphNames = new HashSet<String>();
            glyphNames.add("a");
            glyphNames.add("f");
            glyphNames.add("i");
            glyphNames.add("o");
            glyphNames.add("q");
            glyphNames.add("s");
            glyphNames.add("v");
            glyphNames.add("y");
            glyphNames.add("e");
            glyphNames.add("h");
            glyphNames.add("l");
            glyphNames.add("p");
            glyphNames.add("r");
            glyphNames.add("t");
            glyphNames.add("w");
            glyphNames.add("z");
            glyphNames.add("j");
            glyphNames.add("k");
        }
        if(!glyphNames.contains(style)) {
            style = "o"; 
        }
        return style;
    }

    /**
     * Builds inline CSS. Two rgb styles give a gradient clipped to the text, and one gives a plain
     * color. Anything else is used as a background image, so style must then be non-null.
     */
    public static String textStyle(String style, String style2) {
        String result = "";
        if (isRgb(style)) {
            if (isRgb(style2)) {
                result += "background:-webkit-linear-gradient(left, " + style + ", " + style2 + ", " + style
                        + ");-webkit-background-clip: text;" + "-webkit-text-fill-color: transparent;";
            }
            else {
                result += "color:" + style + ";";
            }
        }
        else {
            result += "background:-webkit-linear-gradient(transparent, transparent), url(";
            result += style.split("http").length < 2 ? "file:///android_asset/glit/" + glyphName(style) + ".gif" : style;
            result += ") repeat !important;";
            result += "-webkit-text-fill-color: transparent !important;-webkit-background-clip: text !important; text-shadow: 0px 0px 0px transparent;";
        }
        return result;
    }

    /**
     * A non-null ih puts the remote or local tag and a space before the script; null adds no
     * prefix.
     */
    protected ScriptEntry(Date d, String u, String h, int sh, String id, Boolean ih) {
        this(d, u, h, sh, id);
        this.script = new StringBuilder();
        if (ih != null) {
            String tag = ih ? remoteTag : localTag;
            this.script.append(tag);
            this.script.append(" ");
        }
    }

    protected ScriptEntry(Date d, String u, String h, int sh, String id, Boolean ih, String w) {
        this(d, u, h, sh, id, ih);
        if (w != null) {
            this.script.append(w);
        }
    }

    protected ScriptEntry(Date d, String u, String h, int sh, String id, Boolean ih, String w, String source, Integer label,
            String json, String brush) {
        this(d, u, h, sh, id, ih, w);

        this.group = source;
        this.code = label;
        this.extraData = json;
        this.extraInfo = brush;
    }

    /**
     * ih is boxed here, so entries built this way always carry a tag prefix.
     */
    public ScriptEntry(Date d, String u, String h, int sh, String id, boolean ih, String w, String source, Integer label,
            String json, String brush, String title) {
        this(d, u, h, sh, id, Boolean.valueOf(ih), w, source, label, json, brush);

        this.title = title;
    }

    /**
     * Sets only the core fields; every caller then sets script.
     */
    private ScriptEntry(Date d, String u, String tw, int level, String content) {
        this.date = d;
        this.elementId = u;
        this.level = level;
        this.text = content;
        this.subtype = tw;
    }

    protected ScriptEntry(String u, Date d, String tw, int level, String content, String scr) {
        this(d, u, tw, level, content);
        this.script = new StringBuilder(scr);
    }

    /**
     * t only sets date; no constructor here assigns time.
     */
    protected ScriptEntry(long t, String u, int level, String content, String scr) {
        this(new Date(t), u, null, level, content);
        this.script = new StringBuilder();
        this.script.append(scr);
    }

    public void finish() {

    }

    protected abstract String getCommand();

    /**
     * The text passed to the script call.
     * 
     * @return the text.
     */
    public String getText() {
        return escapeJs(text);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Date getDate() {
        return date;
    }

    public String getContent() {
        return text;
    }

    public String toScript() {
        return "javascript:" + buildCall(getCommand(), getText(), script.toString());
    }

    public long getTime() {
        return time;
    }

    public Message getMessage() {
        return null;
    }

    /**
     * Writes the seven strings, then code, level and time, and a reader must take them in this
     * order. code is written with writeValue, so a null code stays null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        String[] strings = new String[] { elementId, title, text, extraInfo, group, subtype, extraData };
        dest.writeStringArray(strings);
        dest.writeValue(code);
        dest.writeInt(level);
        dest.writeLong(time);
    }
}
