/*
 * Translates text between language codes by trying web translation services in a fixed order and
 * returning the first result that does not throw; equal codes return the text unchanged. When one
 * side is "es" and the other is en, it, fr or pt, Apertium is tried first; otherwise, or if it
 * fails, a Google Apps Script endpoint, then Yandex, then the Google Translate mobile page, whose
 * failure reaches the caller. Each service builds a GET URL with the text URL-encoded and cuts the
 * translation from the raw response by splitting on fixed markers, so a missing marker throws and
 * moves translate to the next service. Yandex needs a session id cached in a static field.
 */
package org.garvovia.fon.q.translation;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.garvovia.fon.exception.ErrorLogger;
import org.garvovia.fon.util.HttpClient;
import org.garvovia.fon.util.StringUtils;

public class Translator {
	private static volatile String sessionId;
	/**
	 * Codes for which Apertium is tried when the other side is "es".
	 */
	private static HashSet<String> languages = new HashSet<String>();
	private static int failureCount;
	
	static {
		languages.add("en");
		languages.add("it");
		languages.add("fr");
		languages.add("pt");
		failureCount = 0;
	}

	public static String translate(String text, String fromLanguage, String toLanguage) throws IOException, 
	KeyManagementException, NoSuchAlgorithmException {
		if (fromLanguage.equals(toLanguage)) {
			return text;
		}
		try {
			// && binds tighter than ||, so this reads as (to es and from listed) or (from es and
			// to listed): fr to es qualifies, fr to it does not.
			if (toLanguage.equals("es") && languages.contains(fromLanguage) || fromLanguage.equals("es") && languages.contains(toLanguage)) {
				text = translateWithApertium(text, fromLanguage, toLanguage);
				return text;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		try {
			text = translateWithScript(text, fromLanguage, toLanguage);
		} catch (Exception e) {
			ErrorLogger.log(e);
			// Counts, across all calls, how often the script request threw.
			failureCount++;
			try {
				text = translateWithYandex(text, fromLanguage, toLanguage);
			} catch (Exception d) {
				ErrorLogger.log(d);
				// An exception here is not caught and propagates out of translate.
				text = translateWithGoogle(text, fromLanguage, toLanguage);
			}
		}
		return text;
	}
	/**
	 * Google Script
	 */
	public static String translateWithScript(String text, String fromLanguage, String toLanguage) throws IOException, 
	KeyManagementException, NoSuchAlgorithmException {		
		String languagePair = "&s=" + fromLanguage + "&t=" + toLanguage;
		text = HttpClient.get("https://script.google.com/macros/s/SCRIPT_ID_PLACEHOLDER/exec?q=" 
				+ StringUtils.urlEncode(text) + languagePair);
		return text;
	}
	/**
	 * Yandex
	 */
	public static String translateWithYandex(String text, String fromLanguage, String toLanguage) throws IOException, 
	KeyManagementException, NoSuchAlgorithmException {
		// read once, since the timer below clears the field on its own thread
		String id = sessionId;
		if (id == null) {
			// Takes the text between "SID: '" and the next quote and splits it on dots; fewer than
			// three parts throw, which sends translate on to Google.
			String[] sessionParts = HttpClient.get("https://translate.yandex.com").split("SID: '")[1].split("'")[0].split("\\.");
			// Each part is reversed on its own and the parts are rejoined in their original order.
			id = StringUtils.reverse(sessionParts[0]) + "." + StringUtils.reverse(sessionParts[1]) + "." 
							+ StringUtils.reverse(sessionParts[2]) + "-0-0";
			sessionId = id;
			Timer timer = new Timer();
			// clear session after 10 minutes
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					sessionId = null;
				}
			}, 10 * 1000 * 60);
		}
		String languagePair = "&lang=" + fromLanguage + "-" + toLanguage;
		text = HttpClient.get("https://translate.yandex.net/api/v1/tr.json/translate?srv=tr-text&id="
								+ id + "&text=" + StringUtils.urlEncode(text) + languagePair);		
			// Keeps only the first string of the response's "text" array; JSON escapes inside it
			// are returned unchanged.
			text = text.split("\"text\":\\[\"")[1].split("\"\\]")[0];		
		return text;
	}
	/**
	 * Official Apertium
	 */
	public static String translateWithApertium(String text, String fromLanguage, String toLanguage) throws IOException, 
	KeyManagementException, NoSuchAlgorithmException {
		text = HttpClient.get("https://www.apertium.org/apy/translate" + "?q=" + StringUtils.urlEncode(text)
						+ "&langpair=" + fromLanguage + "|" + toLanguage);
			// Takes the quoted value after "translatedText", ending at the first quote followed by
			// "},".
			text = text.split("translatedText")[1].split(": \"")[1].split("\"},")[0];
		return text;
	}
	/**
	 * Google Translate mobile page
	 * @param text
	 * @param fromLanguage
	 * @param toLanguage
	 * @return text
	 * @throws IOException
	 * @throws KeyManagementException 
	 * @throws NoSuchAlgorithmException 
	 */
	public static String translateWithGoogle(String text, String fromLanguage, String toLanguage) throws IOException, KeyManagementException, NoSuchAlgorithmException {
		String languagePair = "&sl=" + fromLanguage + "&tl=" + toLanguage;
		text = HttpClient.get("https://translate.google.com/m?&q=" + StringUtils.urlEncode(text) + languagePair);		
			// Returns the markup inside the first element with this exact opening tag, up to the
			// next closing div.
			text = text.split("<div dir=\"ltr\" class=\"t0\">")[1].split("</div>")[0];
		return text;
	}
}
