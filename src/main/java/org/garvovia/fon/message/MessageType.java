package org.garvovia.fon.message;

import java.util.EnumSet;
import java.util.Hashtable;
import java.util.Set;

import org.garvovia.fon.util.InvisibleCharCodec;

/**
 * Maps each peer message key to its class. The key is the frame's type code and the broadcast
 * action, so keys hold only letters, digits, '-' and '_' (the field codec maps them one to one)
 * and differ from the server's response codes. Keys must be unique; a class listed twice sends
 * under its first key.
 */
public enum MessageType {
	TEXT_MESSAGE("tx", ChatTextMessage.class),
	SMSTEXT_MESSAGE("stx", PendingMessage.class),
	CHAT_MESSAGE("cht", ChatMessage.class),
	GESTURE_MESSAGE("gst", GestureMessage.class),
	AUDIOFX_MESSAGE("afx", ChatFileMessage.class),
	SMSAUDIOFX_MESSAGE("safx", ChatFileMessage.class),
	SPEECH_MESSAGE("spc", RatingMessage.class),
	SMSSPEECH_MESSAGE("sspc", TripleValueMessage.class),
	SMSANIMATION_MESSAGE("san", StatusMessage.class),
	CANVASPATH_MESSAGE("cvp", VectorMessage.class),
	DRAWHISTORY_MESSAGE("dh", FileTransferMessage.class),
	CLEARDRAW_MESSAGE("cld", ClearDrawMessage.class),
	UNDODRAW_MESSAGE("und", UndoDrawMessage.class),
	REDODRAW_MESSAGE("rdd", RedoDrawMessage.class),
	SCREENSIZE_MESSAGE("scs", ProfileMessage.class),
	RING_MESSAGE("rng", RingMessage.class),
	CALL_CONNECTED_MESSAGE("cco", CallConnectedMessage.class),
	HANGUP_MESSAGE("hup", HangupMessage.class),
	VIBRATE_MESSAGE("vib", VibrateMessage.class),
	SUCCESS_RECIEVED_MESSAGE("suc", MessageSentMessage.class),
	BROADCAST_MESSAGE("bc", BroadcastMessage.class),
	ONLINE_MESSAGE("onl", OnlineMessage.class),
	OFFLINE_MESSAGE("ofl", BroadcastMessage.class),
	CONTACTONLINE_MESSAGE("con", ContactOnlineMessage.class),
	SWITCHTAB_MESSAGE("swt", SwitchTabMessage.class),
	DOWNLOAD_MESSAGE("dl", DownloadMessage.class),
	RECEIVER_MESSAGE("rcv", ReceiverMessage.class),
	INTENT_MESSAGE("itn", IntentMessage.class),
	REMOVECONTACT_MESSAGE("rmc", RemoveContactMessage.class),
	PROFILEREQUEST_MESSAGE("prq", ProfileRequestMessage.class),
	PROFILERESPONSE_MESSAGE("prs", ProfilePicMessage.class),
	GROUPCHATREQ_MESSAGE("gcq", BroadcastMessage.class),
	GROUPCHATADD_MESSAGE("gca", BroadcastMessage.class),
	RTC_MESSAGE("rtc", RtcMessage.class),
	BINIMAGE_MESSAGE("bin", BinaryFileMessage.class),
	IMAGE_MESSAGE("img", ImageMessage.class),
	MULTIPART_MESSAGE("mp", MultipartSmsMessage.class);

	/** Kinds that arrive as a chat entry shown like a text. */
	public static final Set<MessageType> TEXT_LIKE_TYPES = EnumSet.of(TEXT_MESSAGE, SMSTEXT_MESSAGE,
			CHAT_MESSAGE, GESTURE_MESSAGE);

	/** Kinds that carry a finished drawing as strokes. */
	public static final Set<MessageType> DRAW_HISTORY_TYPES = EnumSet.of(DRAWHISTORY_MESSAGE);

	/** Kinds that carry a picture or file. */
	public static final Set<MessageType> DRAW_IMAGE_TYPES = EnumSet.of(BINIMAGE_MESSAGE, IMAGE_MESSAGE);

	public static final Set<MessageType> AUDIO_FX_TYPES = EnumSet.of(AUDIOFX_MESSAGE, SMSAUDIOFX_MESSAGE);

	public static final Set<MessageType> SPEECH_TYPES = EnumSet.of(SPEECH_MESSAGE, SMSSPEECH_MESSAGE);

	/** Kinds the text chat shows; the live drawing screen switches to it for them. */
	public static final Set<MessageType> TEXT_IMAGE_TYPES = EnumSet.of(TEXT_MESSAGE, SMSTEXT_MESSAGE,
			CHAT_MESSAGE, GESTURE_MESSAGE, BINIMAGE_MESSAGE, IMAGE_MESSAGE);

	private static final Hashtable<Class, MessageType> typeByClass = new Hashtable<>();
	private static final Hashtable<String, MessageType> typeByKey = new Hashtable<>();
	private Class messageClass;
	private String key;

	static {
		for (MessageType type : MessageType.values()) {
			// duplicate keys are fatal
			if (typeByKey.containsKey(type.getKey())) {
				System.exit(1);
			}
			if (!typeByClass.containsKey(type.getMessageClass())) {
				typeByClass.put(type.getMessageClass(), type);
			}
			typeByKey.put(type.getKey(), type);
		}
	}

	MessageType(String key, Class messageClass) {
		this.key = key;
		this.messageClass = messageClass;
	}

	/**
	 * Returns null for an unknown key.
	 */
	public static MessageType fromKey(String key) {
		return key == null ? null : typeByKey.get(key);
	}

	/**
	 * Looks up the exact runtime class; returns null for a class with no entry.
	 */
	public static MessageType fromClass(Class clazz) {
		return typeByClass.get(clazz);
	}

	/**
	 * Builds the message from a frame without its start mark: the escaped key up to the first
	 * key separator, then the fields. Returns null for an unknown key.
	 */
	public static Message parseMessage(String frame) throws IllegalAccessException, InstantiationException {
		String[] split = frame.split("\u2069", 2);
		String key = InvisibleCharCodec.decode(split[0]);
		MessageType type = fromKey(key);
		if (type == null) {
			return null;
		}
		Message message = (Message) type.getMessageClass().newInstance();
		message.action = key;
		message.parse(split.length > 1 ? split[1] : "");
		return message;
	}

	public Class getMessageClass() {
		return messageClass;
	}

	public String getKey() {
		return key;
	}
}
