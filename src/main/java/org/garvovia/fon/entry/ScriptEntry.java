/*
 * Base of the chat entries that are turned into javascript calls. toScript takes the command name
 * and text from the subclass and joins them with the style classes, user id, row id and status
 * into one call string, escaping the quoted values. textStyle builds inline CSS for a colour, a
 * two-colour gradient or an image fill. The constructors chain down to one private constructor for
 * the core fields and then fill styleClasses, which toScript needs to be non-null.
 */
package org.garvovia.fon.entry;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;

import org.garvovia.fon.message.Message;
import org.garvovia.fon.util.StringUtils;

public abstract class ScriptEntry implements Parcelable, Serializable {
    /**
     * Filled on the first glitterName call and then kept for the life of the class.
     */
    private static HashSet<String> glitterNames;

    protected long rowId;
    protected Date date;
    protected String userId;
    /**
     * Private, unlike the other fields, so subclasses change it through setStatus; it goes into
     * every script call and parcel.
     */
    private int status;
    protected String text;
    protected String chatId;
    protected String color;
    protected Integer color2;
    protected String sound;
    protected String extraInfo;
    protected String action;

    /**
     * Holds the local or remote tag first when the entry was built with a non-null remote flag;
     * buildCall escapes it and sends it as the second argument.
     */
    protected StringBuilder styleClasses;

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Tags that mark an entry as local or remote at the start of its style classes.
     */
    private static final String localTag = EntryFactory.FontStyle.loc.toString();
    private static final String remoteTag = EntryFactory.FontStyle.remote.toString();

    /**
     * Builds name('first','second','userId','rowId','status'); and escapes only second and
     * userId, so first must already be escaped. For example, command "x", text "hi", style classes
     * "s", user id "e1", row id 0 and status 2 give x('hi','s','e1','0','2');
     */
    private final String buildCall(String callName, String firstParameter, String secondParameter) {
        return new StringBuilder(callName).append("('").append(firstParameter).append("','").append(escapeJs(secondParameter)).append("','")
                .append(escapeJs(userId)).append("','").append(rowId).append("','").append(status).append("'); ").toString();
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
     * True when rgb appears anywhere except at the very end, because split drops trailing empty
     * parts: rgb(1,2,3) splits into an empty part and (1,2,3), giving length 2, while a gives
     * length 1.
     */
    private static boolean isRgb(String style) {
        return StringUtils.isNotBlank(style) && style.split("rgb").length > 1;
    }

    /**
     * Keeps the style when it is one of the eighteen single letters below and otherwise returns o,
     * so b becomes o. The path textStyle builds therefore always uses a name from this set.
     */
    private static String glitterName(String style) {
        if(glitterNames == null) {
            glitterNames = new HashSet<String>();
            glitterNames.add("a");
            glitterNames.add("f");
            glitterNames.add("i");
            glitterNames.add("o");
            glitterNames.add("q");
            glitterNames.add("s");
            glitterNames.add("v");
            glitterNames.add("y");
            glitterNames.add("e");
            glitterNames.add("h");
            glitterNames.add("l");
            glitterNames.add("p");
            glitterNames.add("r");
            glitterNames.add("t");
            glitterNames.add("w");
            glitterNames.add("z");
            glitterNames.add("j");
            glitterNames.add("k");
        }
        if(!glitterNames.contains(style)) {
            style = "o"; 
        }
        return style;
    }

    /**
     * When both styles contain rgb, it builds a left-to-right gradient of style, style2, style
     * clipped to the text; when only the first does, it builds a plain colour, so rgb(255,0,0)
     * gives color:rgb(255,0,0);. Otherwise the text is filled with an image, and style must then
     * not be null because it is split.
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
            result += style.split("http").length < 2 ? "file:///android_asset/glit/" + glitterName(style) + ".gif" : style;
            result += ") repeat !important;";
            result += "-webkit-text-fill-color: transparent !important;-webkit-background-clip: text !important; text-shadow: 0px 0px 0px transparent;";
        }
        return result;
    }

    /**
     * A non-null remote puts the remote or local tag and a space before the style classes; null
     * adds no prefix.
     */
    protected ScriptEntry(Date date, String userId, String chatId, int status, String text, Boolean remote) {
        this(date, userId, chatId, status, text);
        this.styleClasses = new StringBuilder();
        if (remote != null) {
            String tag = remote ? remoteTag : localTag;
            this.styleClasses.append(tag);
            this.styleClasses.append(" ");
        }
    }

    /**
     * The given classes come after any tag, so remote true with classes big gives the remote tag,
     * a space, then big.
     */
    protected ScriptEntry(Date date, String userId, String chatId, int status, String text, Boolean remote, String styleClasses) {
        this(date, userId, chatId, status, text, remote);
        if (styleClasses != null) {
            this.styleClasses.append(styleClasses);
        }
    }

    protected ScriptEntry(Date date, String userId, String chatId, int status, String text, Boolean remote, String styleClasses, String color, Integer color2,
            String sound, String extraInfo) {
        this(date, userId, chatId, status, text, remote, styleClasses);

        this.color = color;
        this.color2 = color2;
        this.sound = sound;
        this.extraInfo = extraInfo;
    }

    /**
     * remote is boxed here, so entries built this way always carry a tag prefix.
     */
    public ScriptEntry(Date date, String userId, String chatId, int status, String text, boolean remote, String styleClasses, String color, Integer color2,
            String sound, String extraInfo, String action) {
        this(date, userId, chatId, status, text, Boolean.valueOf(remote), styleClasses, color, color2, sound, extraInfo);

        this.action = action;
    }

    /**
     * Sets only the core fields; every caller then sets styleClasses.
     */
    private ScriptEntry(Date date, String userId, String chatId, int status, String text) {
        this.date = date;
        this.userId = userId;
        this.status = status;
        this.text = text;
        this.chatId = chatId;
    }

    /**
     * The classes are taken as given, with no tag; a null styleClasses throws in the StringBuilder
     * constructor.
     */
    protected ScriptEntry(String userId, Date date, String chatId, int status, String text, String styleClasses) {
        this(date, userId, chatId, status, text);
        this.styleClasses = new StringBuilder(styleClasses);
    }

    /**
     * dateMillis only sets date; no constructor here assigns rowId.
     */
    protected ScriptEntry(long dateMillis, String userId, int status, String text, String styleClasses) {
        this(new Date(dateMillis), userId, null, status, text);
        this.styleClasses = new StringBuilder();
        // A null styleClasses is appended as the text null.
        this.styleClasses.append(styleClasses);
    }

    /**
     * Empty hook that subclasses such as BloggingEntry override.
     */
    public void finish() {

    }

    protected abstract String getCommand();

    /**
     * The text passed to the script call.
     * 
     * @return the text.
     */
    public String getText() {
        // Escaped here because buildCall writes its first argument unchanged, so any override must
        // also return escaped text.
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
        // The javascript: prefix turns the call into a javascript URL string.
        return "javascript:" + buildCall(getCommand(), getText(), styleClasses.toString());
    }

    public long getRowId() {
        return rowId;
    }

    public Message getMessage() {
        return null;
    }

    /**
     * Writes the seven strings, then color2, status and rowId, and a reader must take them in this
     * order. color2 is written with writeValue, so a null color2 stays null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order sets the read order, from userId first to sound last.
        String[] strings = new String[] { userId, action, text, extraInfo, color, chatId, sound };
        dest.writeStringArray(strings);
        dest.writeValue(color2);
        dest.writeInt(status);
        dest.writeLong(rowId);
    }
}
