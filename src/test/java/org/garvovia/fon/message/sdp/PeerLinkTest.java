package org.garvovia.fon.message.sdp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.garvovia.fon.TestApp;
import org.garvovia.fon.contact.Contact;
import org.garvovia.fon.contact.ContactRegistry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.message.ChatTextMessage;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.message.RtcMessage;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.InvisibleCharCodec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowSmsManager.TextMultipartParams;
import org.robolectric.shadows.ShadowSmsManager.TextSmsParams;
import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * The direct link, from the chat's call to an acknowledged message. The far contact has no
 * address, so the app sends its signals by SMS, its own fallback, read here from the SMS shadow
 * (an address could only be this machine, whose TCP 16120 is the app's own listener, so the
 * signals would come back into the app). The far side is played with the stand-in's own
 * PeerConnection, and its signals reach the app as any received frame does: parsed by
 * MessageType and processed.
 */
@RunWith(RobolectricTestRunner.class)
public class PeerLinkTest {

	private static final String USER = "b8user1";
	private static final String PEER = "b8peer1";

	private final BlockingQueue<Object> farEvents = new LinkedBlockingQueue<Object>();
	private final BlockingQueue<String> farReceived = new LinkedBlockingQueue<String>();

	/** Starts the app with the far contact, and calls it as ChatActivity's "rtc" menu item does; returns the offer. */
	private static String call() throws Exception {
		TestApp.start(USER);
		Contact contact = new Contact();
		contact.setNormalized(PEER);
		Hashtable<String, Contact> reply = new Hashtable<String, Contact>();
		reply.put(PEER, contact);
		ContactRegistry.restoreContacts(reply);
		assertTrue(TestApp.waitFor(() -> PeerManager.appContext != null, 5000));
		ContactRegistry.findContact(PEER).getSender().connectPeer(PEER);
		return awaitSms("1");
	}

	/** A call closed within the 2 s its candidates wait crashes no thread of the link's. */
	@Test
	public void callClosedBeforeItsCandidatesLeaveCrashesNothing() throws Exception {
		List<Throwable> crashes = new Vector<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			if (Arrays.toString(e.getStackTrace()).contains(PeerManager.class.getName())) {
				crashes.add(e);
			}
		});
		try {
			call();
			PeerManager.closePeer(PEER);
			Thread.sleep(3000);
			assertEquals("[]", crashes.toString());
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** The link opens, carries a text and its ack, and a new offer from the contact closes it for a new one. */
	@Test
	public void callOpensLinkAndChatMessageIsHandledAndAcknowledged() throws Exception {
		String offer = call();
		List<Intent> chats = TestApp.record(MessageType.TEXT_MESSAGE.getKey());

		PeerConnection far = new PeerConnectionFactory().createPeerConnection(IceServerFactory.iceServers(),
				new MediaConstraints(), new FarObserver());
		far.setRemoteDescription(new FarSdp(), new SessionDescription(SessionDescription.Type.OFFER,
				SdpConverter.buildDataSdp(offer)));
		far.createAnswer(new FarSdp(), new MediaConstraints());
		assertEquals("set", farEvents.poll(5, TimeUnit.SECONDS));
		SessionDescription answer = (SessionDescription) farEvents.poll(5, TimeUnit.SECONDS);
		far.setLocalDescription(new FarSdp(), answer);
		assertEquals("set", farEvents.poll(5, TimeUnit.SECONDS));
		IceCandidate farCandidate = (IceCandidate) farEvents.poll(5, TimeUnit.SECONDS);
		receive(new RtcMessage((short) 3, SdpConverter.encodeSessionHeader(answer.description)));

		// the app's candidates, flushed 2 s after its offer
		for (String candidate : awaitSms("2").split("~")) {
			far.addIceCandidate(SdpConverter.decodeCandidate(candidate));
		}
		receive(new RtcMessage((short) 2, SdpConverter.encodeCandidate(farCandidate) + "~"));
		DataChannel channel = (DataChannel) farEvents.poll(5, TimeUnit.SECONDS);
		assertTrue(TestApp.waitFor(() -> PeerFacade.isChannelOpen(PEER)
				&& channel.state() == DataChannel.State.OPEN, 5000));

		ChatTextMessage chat = ChatTextMessage.create(PEER, "hello over the link", 1, "tr", "", 0, "", "", "", 1L,
				4242L);
		channel.send(new DataChannel.Buffer(ByteBuffer.wrap(chat.toString().getBytes(StandardCharsets.UTF_8)), false));
		assertTrue(TestApp.waitFor(() -> !chats.isEmpty(), 5000));
		assertEquals(PEER, chats.get(0).getStringExtra(AppLinks.IntentKey.USERID_KEY.toString()));
		assertEquals("hello over the link",
				((ScriptEntry) chats.get(0).getSerializableExtra(MessageType.TEXT_MESSAGE.getKey())).getContent());
		String ack;
		do {
			ack = farReceived.poll(5, TimeUnit.SECONDS);
			assertNotNull(ack);
		} while (!ack.contains("\u0482"));
		assertEquals(chat.getCreatedTime() + "\u0482", ack);

		PeerConnection again = new PeerConnectionFactory().createPeerConnection(IceServerFactory.iceServers(),
				new MediaConstraints(), new FarObserver());
		again.createOffer(new FarSdp(), new MediaConstraints());
		receive(new RtcMessage((short) 1, SdpConverter.encodeSessionHeader(
				((SessionDescription) farEvents.poll(5, TimeUnit.SECONDS)).description)));
		assertTrue(TestApp.waitFor(() -> channel.state() == DataChannel.State.CLOSED, 5000));
		again.close();
		far.close();
	}

	/** A frame the far contact sends, as the app receives it. */
	private static void receive(RtcMessage signal) throws Exception {
		signal.setUserId(PEER);
		MessageType.parseMessage(signal.toString().substring(1)).process(RuntimeEnvironment.getApplication());
	}

	/** The last SMS to the far contact that holds a signal of this type; returns the signal. */
	private static String awaitSms(String type) throws Exception {
		ShadowSmsManager sms = shadowOf(SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId()));
		String[] frame = new String[1];
		assertTrue(TestApp.waitFor(() -> {
			TextSmsParams single = sms.getLastSentTextMessageParams();
			TextMultipartParams parts = sms.getLastSentMultipartTextMessageParams();
			for (String text : new String[] {
					single == null || !PEER.equals(single.getDestinationAddress()) ? null : single.getText(),
					parts == null || !PEER.equals(parts.getDestinationAddress()) ? null : String.join("", parts.getParts()) }) {
				if (text != null && text.split("\u001d", 7)[5].equals(InvisibleCharCodec.encode(type))) {
					frame[0] = text;
				}
			}
			return frame[0] != null;
		}, 10000));
		assertTrue(MessageType.parseMessage(frame[0].substring(1)) instanceof RtcMessage);
		return frame[0].split("\u001d", 7)[6];
	}

	private class FarSdp implements SdpObserver {
		public void onCreateSuccess(SessionDescription description) {
			farEvents.add(description);
		}

		public void onSetSuccess() {
			farEvents.add("set");
		}

		public void onCreateFailure(String error) {
			farEvents.add(error);
		}

		public void onSetFailure(String error) {
			farEvents.add(error);
		}
	}

	private class FarObserver implements PeerConnection.Observer {
		public void onIceCandidate(IceCandidate candidate) {
			farEvents.add(candidate);
		}

		public void onDataChannel(DataChannel channel) {
			channel.registerObserver(new DataChannel.Observer() {
				public void onStateChange() {
				}

				public void onMessage(DataChannel.Buffer buffer) {
					byte[] bytes = new byte[buffer.data.remaining()];
					buffer.data.get(bytes);
					farReceived.add(new String(bytes, StandardCharsets.UTF_8));
				}
			});
			farEvents.add(channel);
		}

		public void onSignalingChange(PeerConnection.SignalingState state) {
		}

		public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
		}

		public void onIceGatheringChange(PeerConnection.IceGatheringState state) {
		}
	}
}
