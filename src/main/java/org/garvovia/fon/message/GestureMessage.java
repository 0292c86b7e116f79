package org.garvovia.fon.message;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.garvovia.fon.db.ChatDatabase;
import org.garvovia.fon.entry.EntryFactory;
import org.garvovia.fon.entry.SceneRequest;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.util.AppInitializer;
import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

/**
 * A VR scene: the scene's code, the avatars (each MediaItem's toString, joined with U+2628 as
 * SceneRequest joins them), the text style and colours, the audio and background addresses, and
 * the text last, as it is. The receiver shows it as a scene entry, like a text.
 */
public class GestureMessage extends Message {

	/**
	 * The scenes; the first, without a label, is the custom scene set up by the avatars alone.
	 */
	public static final List<Gesture> scenes = new ArrayList<Gesture>();

	/**
	 * The avatars' gestures; the first is the default of a new avatar.
	 */
	public static final List<Gesture> gestures = new ArrayList<Gesture>();

	static {
		scenes.add(new Gesture("custom", "customScene", null, null));
		scenes.add(new Gesture("beach", "beachScene", "Beach", null));
		scenes.add(new Gesture("city", "cityScene", "City", null));
		scenes.add(new Gesture("space", "spaceScene", "Space", null));

		gestures.add(new Gesture("stand", "stand", "Stand", null));
		gestures.add(new Gesture("wave", "wave", "Wave", null));
		gestures.add(new Gesture("dance", "dance", "Dance", null));
		gestures.add(new Gesture("jump", "jump", "Jump", null));
	}

	/**
	 * A scene or gesture. label is the row title (a scene without one gets no row) and iconRes
	 * its drawable, or null.
	 */
	public static class Gesture implements Serializable {

		public String code;

		public String name;

		public String label;

		public Integer iconRes;

		public Gesture(String code, String name, String label, Integer iconRes) {
			this.code = code;
			this.name = name;
			this.label = label;
			this.iconRes = iconRes;
		}
	}

	/**
	 * One avatar: its gesture, face picture, hat, wg and halo.
	 */
	public static class MediaItem implements Parcelable {

		private Gesture gesture;

		private String face;

		private String hat;

		public String wg;

		public String halo;

		public static final Parcelable.Creator<MediaItem> CREATOR = new Parcelable.Creator<MediaItem>() {
			@Override
			public MediaItem createFromParcel(Parcel in) {
				return new MediaItem(in);
			}

			@Override
			public MediaItem[] newArray(int size) {
				return new MediaItem[size];
			}
		};

		public MediaItem(Gesture gesture) {
			this.gesture = gesture;
		}

		protected MediaItem(Parcel in) {
			gesture = (Gesture) in.readSerializable();
			face = in.readString();
			hat = in.readString();
			wg = in.readString();
			halo = in.readString();
		}

		public void setGesture(Gesture gesture) {
			this.gesture = gesture;
		}

		public void setFace(String face) {
			this.face = face;
		}

		public void setHat(String hat) {
			this.hat = hat;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeSerializable(gesture);
			dest.writeString(face);
			dest.writeString(hat);
			dest.writeString(wg);
			dest.writeString(halo);
		}

		/**
		 * gesture code|face|hat|wg|halo, an empty field for each value not set.
		 */
		@Override
		public String toString() {
			return (gesture == null ? "" : StringUtils.nullToEmpty(gesture.code)) + "|"
					+ StringUtils.nullToEmpty(face) + "|" + StringUtils.nullToEmpty(hat) + "|"
					+ StringUtils.nullToEmpty(wg) + "|" + StringUtils.nullToEmpty(halo);
		}
	}

	/**
	 * An avatar slot not filled; it is left out of the scene.
	 */
	public static class EmptyMediaItem extends MediaItem {

		public static final Parcelable.Creator<EmptyMediaItem> CREATOR = new Parcelable.Creator<EmptyMediaItem>() {
			@Override
			public EmptyMediaItem createFromParcel(Parcel in) {
				return new EmptyMediaItem(in);
			}

			@Override
			public EmptyMediaItem[] newArray(int size) {
				return new EmptyMediaItem[size];
			}
		};

		public EmptyMediaItem() {
			super((Gesture) null);
		}

		protected EmptyMediaItem(Parcel in) {
			super(in);
		}
	}

	private String sceneCode;

	private String sceneBody;

	private String text;

	private String styleClasses;

	private String color;

	private Integer color2;

	private String sound;

	private String background;

	public GestureMessage() {
	}

	/**
	 * entryId takes the entry's row id and createdTime its creation time. The delivery status is the
	 * sender's own and does not travel.
	 */
	public GestureMessage(Gesture scene, ArrayList<MediaItem> avatars, String userId, String text,
			int deliveryStatus, String styleClasses, String color, Integer color2, String sound, String background,
			String groupId, long entryId, long createdTime) {
		super(userId, entryId, createdTime);
		this.sceneCode = scene.code;
		StringBuilder sb = new StringBuilder();
		for (MediaItem item : avatars) {
			if (!(item instanceof EmptyMediaItem)) {
				sb.append(item.toString());
				sb.append("\u2628");
			}
		}
		this.sceneBody = sb.toString();
		this.text = text;
		this.styleClasses = styleClasses;
		this.color = color;
		this.color2 = color2;
		this.sound = sound;
		this.background = background;
		this.groupChatId = groupId;
	}

	@Override
	public void process(Context context) {
		// As for a text, a message whose createdTime was already received from this user is skipped.
		if (!ChatDatabase.hasRemoteTime(getUserId(), this.createdTime)) {
			ScriptEntry packet = toPacket();
			Intent intent = createIntent();
			intent.putExtra(action, (Serializable) packet);
			AppInitializer.getLocalBroadcastManager().sendBroadcast(intent);
		}
	}

	/**
	 * The scene entry, stored with the sender's createdTime as its remote id.
	 */
	@Override
	public ScriptEntry toPacket() {
		int status = EntryFactory.DeliveryStatus.PENDING.getCode();
		return new SceneRequest(sceneCode, sceneBody, new Date(), getUserId(), status, text, true,
				styleClasses, color, color2, sound, background, null, createdTime);
	}

	@Override
	public void parse(String messageBody) {
		super.parse(messageBody);
		String[] parts = body.split("\u001d", 8);
		sceneCode = unescapeField(parts[0]);
		sceneBody = unescapeField(parts[1]);
		styleClasses = unescapeField(parts[2]);
		color = unescapeField(parts[3]);
		color2 = NumberParser.toIntegerOrNull(unescapeField(parts[4]));
		sound = unescapeField(parts[5]);
		background = unescapeField(parts[6]);
		text = parts[7];
	}

	@Override
	public String toString() {
		StringBuilder b = new StringBuilder(super.toString());
		appendEscaped(b, sceneCode);
		b.append("\u001d");
		appendEscaped(b, sceneBody);
		b.append("\u001d");
		appendEscaped(b, styleClasses);
		b.append("\u001d");
		appendEscaped(b, color);
		b.append("\u001d");
		if (color2 != null) {
			appendEscaped(b, color2.toString());
		}
		b.append("\u001d");
		appendEscaped(b, sound);
		b.append("\u001d");
		appendEscaped(b, background);
		b.append("\u001d");
		b.append(StringUtils.nullToEmpty(text));
		return b.toString();
	}
}
