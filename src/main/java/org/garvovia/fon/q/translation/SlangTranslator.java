/*
 * Rewrites English text into a slang register: the input is lowercased, a few two-word phrases are
 * replaced first, then each space-separated word loses at most one leading and one trailing
 * non-alphanumeric character, is looked up in synonymIndex and is swapped for a randomly chosen
 * alternative. An index value is either a numeric key into variants, which lets many source words
 * share one pool of alternatives, or its own slash-separated list. Every emitted word, substituted
 * or not, then goes through applySuffixRules, which respells at most one ending such as "er" or
 * "ing". Both tables are filled once in the static initializer, toSlang only reads them, and all
 * random picks come from one shared Random.
 */
package org.garvovia.fon.q.translation;

import java.util.Hashtable;
import java.util.Random;

import org.garvovia.fon.util.NumberParser;
import org.garvovia.fon.util.StringUtils;

public class SlangTranslator {
	/**
	 * Shared by every toSlang call; each pick is random.nextInt(n) over the n alternatives of one
	 * entry, so the same input can give different output on each call.
	 */
	private static final Random random = new Random();
	/**
	 * Groups of alternatives keyed by a decimal string such as "3"; the value is one
	 * slash-separated string that toSlang splits on "/" each time it picks, so an alternative
	 * cannot itself contain "/".
	 */
	public static final Hashtable<String, String> variants = new Hashtable<String, String>();
 	/**
 	 * Maps a source word to either a variants key or its own slash-separated alternatives; toSlang
 	 * matches keys only against lowercased single words.
 	 */
 	private static final Hashtable<String, String> synonymIndex = new Hashtable<String, String>();
 	static {
		// The hello, hi and hey keys below all point at this group, so each draws from the same
		// eight greetings; capitals and question marks inside an alternative pass into the output
		// as written.
		variants.put("0", "Yo Yo yo/Sup/wuz goood?/ayy/wuz hapnin?/howdy doody partna/What da Dilly Yo?/What da deal?"); //hi
			synonymIndex.put("hello", "0");
			synonymIndex.put("hi", "0");
			synonymIndex.put("hey", "0");
		variants.put("1", "Off da hook/Off da hizzook/hizzle/pimpin/coolio/all dat/all dat and a big bag of chips/def/fly/bangin/ill/phat/tight/butter/swag/buzz"); //nice/cool/good
			synonymIndex.put("nice", "1");
			synonymIndex.put("good", "1");
			synonymIndex.put("excellent", "1");
			synonymIndex.put("great", "1");
			synonymIndex.put("wonderful", "1");
			synonymIndex.put("splendid", "1");
			synonymIndex.put("fantastic", "1");
			synonymIndex.put("awesome", "1");
			synonymIndex.put("cool", "1");
		// From here on, entries whose value is not a variants key hold their alternatives
		// directly; toSlang tells the two kinds apart by whether the value parses as an integer
		// that is also a variants key.
		synonymIndex.put("feel", "vibe");
		synonymIndex.put("feeling", "vibin");
		synonymIndex.put("feelings", "vibez");
		synonymIndex.put("to", "ta");		
		// With two alternatives, each occurrence of "the" becomes "da" or "tha" with equal chance.
		synonymIndex.put("the", "da/tha");
		synonymIndex.put("that", "dat/dizzat/thizzat");
		synonymIndex.put("they", "dey/themz");
		synonymIndex.put("their", "dey/they");
		synonymIndex.put("those", "doze");
		synonymIndex.put("these", "deez");
		synonymIndex.put("thing", "thang");
		synonymIndex.put("this", "dis here/diz");
		// An alternative may hold several words; it is appended as one piece and applySuffixRules
		// looks only at its end, so "us peeps" comes out as "us peepz".
		synonymIndex.put("we", "us peeps/us homiez/we");
		synonymIndex.put("why", "wut be da exact reason y/y");
		synonymIndex.put("what", "wut/da wut/whizzat");
		synonymIndex.put("how", "hizzow/how");
		synonymIndex.put("your", "yall/yizall/yo");
		synonymIndex.put("you", "u/yall/yizall/yo");
		synonymIndex.put("my", "muh");
		synonymIndex.put("did", "dun did/dun do/bin dun doin");
		synonymIndex.put("had", "bin had/dun had");
		synonymIndex.put("no", "nah/nizzo");
		synonymIndex.put("know", "knizzow");
		synonymIndex.put("are", "iz");
		synonymIndex.put("am", "be/iz");
		synonymIndex.put("is", "iz/be");
		synonymIndex.put("want", "gwan/wan/gotsta have");
		synonymIndex.put("would", "wud");
		synonymIndex.put("more", "mo");
		synonymIndex.put("was", "wuz");
		synonymIndex.put("and", "-n-");
		synonymIndex.put("be", "b");
		synonymIndex.put("something", "sumtin");
		synonymIndex.put("do", "dun do/dizzo");		
		synonymIndex.put("doing", "dun didly doin/schemin/plottin/dizzoin");
		synonymIndex.put("with", "wit/wid/wif");
		synonymIndex.put("without", "widout/wizzout");
		synonymIndex.put("a", "uh");
		synonymIndex.put("for", "fo");
		synonymIndex.put("because", "cuz");
		synonymIndex.put("cause", "cuz");
		synonymIndex.put("bathroom", "wipeyoassroom/bizzazzroom");
		synonymIndex.put("here", "dis funky thang here/dis joint/dis right here");
		synonymIndex.put("it", "it/dat funky thang/dat ish/dat funk/da wut");		
		synonymIndex.put("call", "holla");
		synonymIndex.put("high", "liftd/high/trippin/trizzippin");
		synonymIndex.put("dog", "dawg/dogg/dizzog");
		synonymIndex.put("style", "steez/steelo");
		synonymIndex.put("bad", "whack/bad/bizzad");
		synonymIndex.put("enough", "nuff");
		synonymIndex.put("nothing", "nuffin");
		synonymIndex.put("them", "drizzem/demz");
		synonymIndex.put("ready", "rizzeady");
		synonymIndex.put("sure", "shizzle");
		// Suffix rules reach group alternatives too: "peoples" becomes "peoplez", while "headz"
		// and "dem" stay as they are.
		variants.put("2", "peoples/peeps/headz/dem");
			synonymIndex.put("guys", "2");
			synonymIndex.put("people", "2");
		variants.put("3", "dawg/blood/homeboy/homie/couzin/son/dun/bredrin");
			synonymIndex.put("friend", "3");
			synonymIndex.put("bro", "3");
			synonymIndex.put("buddy", "3");
			synonymIndex.put("pal", "3");
			synonymIndex.put("chum", "3");
			synonymIndex.put("man", "3");
			synonymIndex.put("coworker", "3");
		variants.put("4", "crew/posse/clan/click/fam/mafia");
			synonymIndex.put("friends", "4");
			synonymIndex.put("family", "4");
		variants.put("5", "papes/paperz/benjaminz/dead presidents/cheddar/cheese/chipz/scrilla/cream/dough/scrizzo/chizzo"); //money
			synonymIndex.put("money", "5");
			synonymIndex.put("cash", "5");
			synonymIndex.put("finance", "5");
		synonymIndex.put("secret", "d-lo");
		synonymIndex.put("most", "mos");
		synonymIndex.put("raw", "rizzaw");
		variants.put("6", "ah yeah/tru dat/tru tru/aiiight aiiight/werd 2 big bird/word up/no diggity/no doubt/fo shizzle/oh fo sho/down fo whateva/mos def"); //yes
			synonymIndex.put("ok", "6");
			synonymIndex.put("okay", "6");
			synonymIndex.put("yes", "6");
			synonymIndex.put("ya", "6");
		synonymIndex.put("problem", " beefsteak wit lobsta on da side");
		synonymIndex.put("her", "dis fine shorty/wutz her face/wutz her name");
		synonymIndex.put("every", "erry");
		synonymIndex.put("everytime", "errtime");
		synonymIndex.put("everything", "errthin");
		synonymIndex.put("erryone", "erryon");
		synonymIndex.put("copy", "bite");
		synonymIndex.put("copying", "biting");
		synonymIndex.put("phone", "celly");
		synonymIndex.put("about", "bout/abizzout");
		variants.put("7", "boo"); //girlfriend
			synonymIndex.put("baby", "7");
			synonymIndex.put("dear", "7");
		// Besides the bye, goodbye and farewell keys, toSlang draws from this group directly when
		// the text holds the phrase "take care".
		variants.put("8", "bout ta bounce/time ta bust out/and i'm outy/i'm audi/Peas Out/bout ta roll out"); //bye
			synonymIndex.put("bye", "8");
			synonymIndex.put("goodbye", "8");
			synonymIndex.put("farewell", "8");
			synonymIndex.put("take care", "8");
		synonymIndex.put("crazy", "buggin/cray cray/flippin out/bezerkin");
		synonymIndex.put("relax", "chill/chizzill/rizzelax");
		synonymIndex.put("relaxing", "kickin it/loungin/chillin/rizzelaxin");
		variants.put("9", "dat dude/dat neolithic lookin dude/dat dude wit dat face/dat cat/dat cat from way back/wutz hiz face");
			synonymIndex.put("he", "9");
			synonymIndex.put("him", "9");
			synonymIndex.put("that guy", "9");
		synonymIndex.put("neighborhood", "hood/hizzood");
		synonymIndex.put("school", "skool/skewl/skizzool");
		synonymIndex.put("drive", "cruisin");
		synonymIndex.put("show", "floss/flex/shizzow");
		synonymIndex.put("scared", "shook/skizzard");
		synonymIndex.put("hot", "hawt/hizzot");
		synonymIndex.put("just", " jus");
		synonymIndex.put("smart", "mad scientist");
		synonymIndex.put("dealer", "droppin science");
		synonymIndex.put("work", "hustle/wizzork");
		synonymIndex.put("worked", "hustld//wizzorkd");
		synonymIndex.put("working", "hustlin/wizzorkin");
		synonymIndex.put("fast", "quickfast/fizzast");
		synonymIndex.put("hurry", "jet/hustle");
		synonymIndex.put("ugly", "butterface");
		synonymIndex.put("lawyer", "snake");
		synonymIndex.put("doctor", "cash money potion hustla");
		synonymIndex.put("confused", "confumbld/confizzld");
		variants.put("10", "shorty/shawtee");
			synonymIndex.put("she", "10");
			synonymIndex.put("girl", "10");
			synonymIndex.put("woman", "10");
			synonymIndex.put("lady", "10");
		variants.put("11", "purpl drizzank");
			synonymIndex.put("soda", "11");
			synonymIndex.put("cola", "11");
			synonymIndex.put("beer", "11");
			synonymIndex.put("liquor", "11");
			synonymIndex.put("beverage", "11");
		variants.put("12", "heatd/mad/fumin/mizzad");
			synonymIndex.put("angry", "12");
			synonymIndex.put("mad", "12");
		// The only alternative, "gots", has four letters and ends in "s", so got, has and have
		// always come out as "gotz".
		variants.put("13", "gots");
			synonymIndex.put("got", "13");
			synonymIndex.put("has", "13");
			synonymIndex.put("have", "13");
		variants.put("14", "shady/snake/shifty");
			synonymIndex.put("miserable", "14");
			synonymIndex.put("lies", "14");
			synonymIndex.put("untrustworthy", "14");
			synonymIndex.put("deceitful", "14");
		variants.put("15", "crib/pad/hizzouse");
			synonymIndex.put("home", "15");
			synonymIndex.put("house", "15");
			synonymIndex.put("apartment", "15");
		variants.put("16", "po po/five-oh/blue oyster boys/exterminatorz/one time");
			synonymIndex.put("police", "16");
			synonymIndex.put("cops", "16");
			synonymIndex.put("cop", "16");
			synonymIndex.put("officer", "16");
		variants.put("17", "roll/jet/bounce/peas out/get outta dis joint/head fo da borda");
			synonymIndex.put("leave", "17");
			synonymIndex.put("depart", "17");
		variants.put("18", "get down/boogie");
			synonymIndex.put("join", "18");
			synonymIndex.put("agree", "18");
			synonymIndex.put("party", "18");
			synonymIndex.put("dance", "18");
		variants.put("19", "ballin/makin dump like trump/stackin chipz/jackin it like bill gates/pimpin on a soros level/ballin outta control");
			synonymIndex.put("rich", "19");
			synonymIndex.put("wealthy", "19");
			synonymIndex.put("affluent", "19");
		variants.put("20", "rilla/bout it/rilla than a truck dealer");
			synonymIndex.put("true", "20");
			synonymIndex.put("real", "20");
		variants.put("21", "hella/mad");
			synonymIndex.put("really", "21");
			synonymIndex.put("very", "21");
		synonymIndex.put("little", "lil");
		synonymIndex.put("teach", "preach");
		synonymIndex.put("teaching", "preachn");
		synonymIndex.put("taught", "preachd");
		synonymIndex.put("searching", "houndin/seekin/on da look out/chasin");
		variants.put("23", "flava/flizzava");
			synonymIndex.put("flavor", "23");
			synonymIndex.put("favor", "23");
		variants.put("24", "hot sec/hot second/hot sizzec");
			synonymIndex.put("minute", "24");
			synonymIndex.put("hour", "24");
		variants.put("25", "spit/spit madizm/blast");
			synonymIndex.put("speak", "25");
			synonymIndex.put("talk", "25");
			synonymIndex.put("conversate", "25");
		variants.put("26", "spittin/spittin madizm/blastin");
			synonymIndex.put("speaking", "26");
			synonymIndex.put("talking", "26");
		variants.put("27", "masta hustla/stalin-lite/mini-dictator");
			synonymIndex.put("entrepreneur", "27");
			synonymIndex.put("president", "27");
			synonymIndex.put("politician", "27");
	}	
	/**
	 * Checks whether each word in string matches a key in the synonym index
	 * and substitutes it when true
	 * @param statement
	 * @return translation
	 */	
	public static String toSlang(String statement) {
		// Lowercasing first lets the lowercase phrase patterns and index keys match input in any
		// case; as a result, words that are not replaced also come out lowercase.
		String translation = normalize(statement);
		// Only the first phrase rule that matches is applied, so text holding both "is not" and
		// "give me" gets only "aint". Each rule replaces every occurrence of its phrase as whole
		// words, so "his notes" stays. These run before the split because each phrase spans two
		// words.
		if (translation.matches(".*\\btake care\\b.*")) {
			// The chosen farewell is written into the text before the split, so its words are then
			// looked up like any others: picking "and i'm outy" turns its "and" into "-n-".
			String[] choices = variants.get("8").split("/");
			translation = translation.replaceAll("\\btake care\\b", choices[random.nextInt(choices.length)]);
		} else if (translation.matches(".*\\bis not\\b.*")) {
			translation = translation.replaceAll("\\bis not\\b", "aint");
		} else if (translation.matches(".*\\bgive me\\b.*")) {
			translation = translation.replaceAll("\\bgive me\\b", "gimme");
		} else if (translation.matches(".*\\bam not\\b.*")) {
			translation = translation.replaceAll("\\bam not\\b", "aint");	
		} else if (translation.matches(".*\\balot of\\b.*")) {
			translation = translation.replaceAll("\\balot of\\b", "hella");
		}
		// Splitting on single spaces yields an empty token between two adjacent spaces.
		String tokens[] = translation.split(" ");
		
		StringBuilder sb = new StringBuilder();
		String substitution;
		for (String token : tokens) {
			// A skipped token adds nothing to the output, not even the trailing space.
			if (StringUtils.isBlank(token)) {
				continue;
			}
			// Tokens starting with "http" bypass punctuation stripping, lookup and suffix rules
			// and are copied whole.
			if (token.toLowerCase().startsWith("http")) { // URL
				sb.append(token + " ");
				continue;
			}
			// Only one leading character is peeled off: for "((hi" the first "(" is appended and
			// "(hi" goes on, which then matches no key.
			char firstChar = token.charAt(0);
			int lastIndex = token.length();
			
			// The peeled character is appended before whatever replaces the word, so "(hello"
			// keeps its parenthesis in front of the greeting.
			if (!Character.isLetterOrDigit(firstChar)) {
				sb.append(firstChar);
				token = token.substring(1,lastIndex);
				lastIndex--;
			}
			
			// lastChar stays null when the token was a single punctuation mark, so "!" alone is
			// emitted once, followed by an empty word and a space.
			Character lastChar = null;
			if (lastIndex != 0) {
				lastChar = token.charAt(lastIndex - 1);
			}
			// Trace for "hello!": lastChar is '!', the token shrinks to "hello", which hits group
			// 0, and '!' is re-appended after the greeting; "hello!!" instead looks up "hello!",
			// matches nothing and is emitted unchanged.
			boolean hasEndPunctuation = (lastChar != null && !Character.isLetterOrDigit(lastChar));
			if (hasEndPunctuation) {
				lastIndex--;
				token = token.substring(0, lastIndex);
			}
			if (synonymIndex.containsKey(token)) {
				substitution = synonymIndex.get(token);
				// A value counts as a group only if it parses as an integer and variants holds
				// that key; any other value is split as literal alternatives.
				if (NumberParser.toIntegerOrNull(substitution) != null && variants.containsKey(substitution)) {									
					String[] choices = variants.get(substitution).split("/");
					sb.append(applySuffixRules(choices[random.nextInt(choices.length)]));								
				} else {
					String[] choices = substitution.split("/");
					sb.append(applySuffixRules(choices[random.nextInt(choices.length)]));
				}							
			} else {
				// Unknown words still get suffix rules, so "teachers" becomes "teachaz" and
				// "running" becomes "runnin".
				sb.append(applySuffixRules(token));
			}
			if (hasEndPunctuation) {
				sb.append(lastChar);
			}
			// Every emitted word, the last included, is followed by one space, so output holding
			// any word ends in a space.
			sb.append(" ");
		}
		return sb.toString();
	}	
	private static String replaceEnding(String original, String ending, String substitution) {
		// The ending is used as a regular expression anchored with $, so only a final occurrence
		// is replaced, e.g. "speakers" with "ers" gives "speakaz"; the endings passed in are plain
		// letters and match literally.
		return original.replaceAll(ending + "$", substitution);
	}
	/**
	 * Converts string to lowercase
	 * @param statement
	 * @return normalized
	 */	
	public static String normalize(String statement) {
		// Lowercasing uses the default locale, as String.toLowerCase() does.
		return statement == null ? null : statement.toLowerCase();
	}
	/**
	 * Checks multiple rules to determine proper endings for each word 
	 * @param word
	 * @return word
	 */	
	private static String applySuffixRules(String word) {
		// Words shorter than four characters are left alone, so "bus" keeps its "s".
		if (word.length() >= 4) {
			// Only the first matching ending is rewritten, and "ers" is tested before "er" and
			// "s", so "players" gives "playaz" rather than "playerz".
			if (word.endsWith("ers")) {
				word = replaceEnding(word, "ers", "az");
			} else if (word.endsWith("er")) {
				word = replaceEnding(word, "er", "a");
			} else if (word.endsWith("s")) {
				word = replaceEnding(word, "s", "z");
			} else if (word.endsWith("ing")) {
				word = replaceEnding(word, "ing", "in");
			} else if (word.endsWith("ism")) {
				word = replaceEnding(word, "ism", "izm");
			}
		}
		return word;
	}
}
