package org.garvovia.fon.canvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.garvovia.fon.R;
import org.garvovia.fon.TestApp;
import org.garvovia.fon.activity.ChatActivity;
import org.garvovia.fon.audio.ClipRegistry;
import org.garvovia.fon.contact.SmsContact;
import org.garvovia.fon.entry.AddAudioFileEntry;
import org.garvovia.fon.entry.EntryFactory.FontStyle;
import org.garvovia.fon.entry.ImageEntry;
import org.garvovia.fon.entry.ScriptEntry;
import org.garvovia.fon.message.MessageType;
import org.garvovia.fon.service.GLService;
import org.garvovia.fon.util.AppLinks;
import org.garvovia.fon.util.AppUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** The chat and 3-D text pages and the art the code names, read from the assets. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

	@Test
	public void storedMessageIsShownWhenTheChatOpens() throws Exception {
		TestApp.start("b7user6");
		SmsContact contact = TestApp.contact("b7peer6", "127.0.0.1");
		// a sent audio file whose name holds a quote, stored as the chat stores it
		new AddAudioFileEntry(new java.util.Date(), "b7peer6", "b7peer6", 1, "Bob's song", false, "/sdcard/Bob's song.wav");
		Intent intent = new Intent().putExtra(AppLinks.IntentKey.USERID_KEY.toString(), "b7peer6");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ChatWebView shown = TestApp.find(chat.getWindow().getDecorView(), ChatWebView.class, null);
		assertEquals(AppUtils.readAssetText(chat, "blat.fz"), shadowOf(shown).getLastLoadDataWithBaseURL().data);
		// ShadowWebView keeps only the last script, so a page of the same chat records them all
		final List<String> scripts = new ArrayList<String>();
		ChatWebView page = new ChatWebView(chat, contact) {
			@Override
			public void evaluateScript(String jsCommand) {
				scripts.add(jsCommand);
			}
		};
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		page.reloadPage();
		TestApp.idle();
		assertTrue(scripts.toString(), scripts.get(0).startsWith(
				"javascript:addAudioFileEntry('file://Bob\\u0027s song','/sdcard/Bob\\u0027s song.wav','"));
	}

	@Test
	public void everyThreeDTextOfAChatBecomesAPicture() throws Exception {
		TestApp.start("b7user7");
		TestApp.contact("b7peer7", null);
		Intent intent = new Intent().putExtra(AppLinks.IntentKey.USERID_KEY.toString(), "b7peer7");
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
		ServiceController<GLService> service = Robolectric.buildService(GLService.class, shadowOf(chat).getNextStartedService()).create().startCommand(0, 1);
		GlWebView page = ReflectionHelpers.getField(service.get(), "glView");
		// the page finishes every load, and hands back a picture of each text it draws
		shadowOf(page).performSuccessfulPageLoadClientCallbacks();
		List<Intent> shown = TestApp.record(MessageType.TEXT_MESSAGE.getKey());
		for (String text : new String[] { "one", "two" }) {
			TestApp.find(chat.getWindow().getDecorView(), EditText.class, null).setText(text);
			chat.onOptionsItemSelected(new RoboMenuItem(R.id.g));
			service.withIntent(shadowOf(chat).getNextStartedService()).startCommand(0, 2);
		}
		for (String text : new String[] { "one", "two" }) {
			assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("'" + text + "'"));
			((GlWebView.ImageBridge) shadowOf(page).getJavascriptInterface("jflo")).save3GLImage("iVBORw0KGgo=");
			TestApp.idle();
		}
		assertEquals(2, shown.size());
		assertTrue(shown.get(1).getSerializableExtra(MessageType.TEXT_MESSAGE.getKey()) instanceof ImageEntry);
	}

	@Test
	public void everyFunctionTheCodeEvaluatesIsDefinedInItsPage() throws Exception {
		String chatPage = AppUtils.readAssetText(RuntimeEnvironment.getApplication(), "blat.fz");
		String textPage = AppUtils.readAssetText(RuntimeEnvironment.getApplication(), "pln.fz");
		Pattern call = Pattern.compile("javascript:(\\w+)\\(");
		Pattern command = Pattern.compile("String getCommand\\(\\)\\s*\\{([^}]*)\\}");
		List<String> missing = new ArrayList<String>();
		int names = 0;
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
				String code = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
				String page = file.endsWith("GlWebView.java") ? textPage : chatPage;
				List<String> used = new ArrayList<String>();
				for (Matcher m = call.matcher(code); m.find();) {
					used.add(m.group(1));
				}
				for (Matcher m = command.matcher(code); m.find();) {
					for (Matcher literal = Pattern.compile("\"(\\w+)\"").matcher(m.group(1)); literal.find();) {
						used.add(literal.group(1));
					}
				}
				for (String name : used) {
					names++;
					if (!Pattern.compile("function\\s+" + name + "\\s*\\(").matcher(page).find()) {
						missing.add(file.getFileName() + ": " + name);
					}
				}
			}
		}
		assertTrue(names > 30);
		assertEquals(new ArrayList<String>(), missing);
	}

	@Test
	public void everyFontGlitterAndClipTheCodeNamesOpensFromTheAssets() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		for (FontStyle style : FontStyle.values()) {
			if (style.getFontPath() != null) {
				assertNotNull(style.getFontPath(), Typeface.createFromAsset(assets, style.getFontPath()));
			}
		}
		Pattern glitter = Pattern.compile("android_asset/(glit/\\w+\\.gif)");
		for (char c = 'a'; c <= 'z'; c++) {
			Matcher m = glitter.matcher(ScriptEntry.textStyle(String.valueOf(c), null));
			assertTrue(m.find());
			assets.open(m.group(1)).close();
		}
		ClipRegistry.loadClips(assets, "");
		assertTrue(ClipRegistry.getClipNames().length > 0);
		for (String clip : ClipRegistry.getClipNames()) {
			assets.openFd(ClipRegistry.getClipPath(clip)).close();
		}
	}
}
