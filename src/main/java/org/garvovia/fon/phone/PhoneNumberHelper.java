/*
 * Reads identity details from the device: the first email-shaped account name, and the line's
 * phone number as a string. getPhoneNumber reads the line number and country ISO code from
 * TelephonyManager, stores the country in UserSession, then tries PhoneContacts.normalizeNumber.
 * Only when that throws does it use the private getCountryCode table to put a dialing prefix
 * before the raw digits, by a textual check. findAccountEmail works on its own through
 * AccountManager and shares nothing with the phone path.
 */
package org.garvovia.fon.phone;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.Hashtable;
import java.util.regex.Pattern;

import org.garvovia.fon.contact.PhoneContacts;
import org.garvovia.fon.session.UserSession;

/**
 * Has only static methods and keeps no state of its own, so callers use it without an instance.
 */
public class PhoneNumberHelper {

    /**
     * Walks the accounts in the order AccountManager lists them and returns the name of the first
     * that matches the platform email pattern; with no accounts, or none matching, the result is
     * null.
     */
    public static final String findAccountEmail(Context context) {
        String account = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // matches() needs the whole name to be an address, so a name that only contains one inside
        // other text is skipped.
        for (final Account candidate : AccountManager.get(context).getAccounts())
            if (emailPattern.matcher(candidate.name).matches()) {
                account = candidate.name;
                // Stopping here keeps the first match; later matching accounts are never looked
                // at.
                break;
            }
        return account;
    }

    /**
     * Returns the dialing prefix for the given ISO country code
     */
    private static final String getCountryCode(String countryIso) {
        // The table is built anew on each call and read once. Lookup is by exact key, so the ISO
        // code must already be upper case, as getPhoneNumber makes it; an empty or unknown code
        // gives null.
        final Hashtable<String, String> phonePrefixes = new Hashtable<String, String>();
        phonePrefixes.put("BE", "32");
        phonePrefixes.put("BZ", "501");
        phonePrefixes.put("BJ", "229");
        phonePrefixes.put("BT", "975");
        phonePrefixes.put("BO", "591");
        phonePrefixes.put("BA", "387");
        phonePrefixes.put("BW", "267");
        phonePrefixes.put("BR", "55");
        phonePrefixes.put("BN", "673");
        phonePrefixes.put("BG", "359");
        phonePrefixes.put("BF", "226");
        phonePrefixes.put("MM", "95");
        phonePrefixes.put("BI", "257");
        phonePrefixes.put("KH", "855");
        phonePrefixes.put("CM", "237");
        // Several codes share one prefix, for example "CA", "US" and "PR" all give "1", and "AU",
        // "CX" and "CC" all give "61", so a prefix cannot be mapped back to a single country.
        phonePrefixes.put("CA", "1");
        phonePrefixes.put("CV", "238");
        phonePrefixes.put("CF", "236");
        phonePrefixes.put("TD", "235");
        phonePrefixes.put("CL", "56");
        phonePrefixes.put("CN", "86");
        phonePrefixes.put("CX", "61");
        phonePrefixes.put("CC", "61");
        phonePrefixes.put("CO", "57");
        phonePrefixes.put("KM", "269");
        phonePrefixes.put("CG", "242");
        phonePrefixes.put("CD", "243");
        phonePrefixes.put("CK", "682");
        phonePrefixes.put("CR", "506");
        phonePrefixes.put("HR", "385");
        phonePrefixes.put("CU", "53");
        phonePrefixes.put("CY", "357");
        phonePrefixes.put("AF", "93");
        phonePrefixes.put("AL", "355");
        phonePrefixes.put("DZ", "213");
        phonePrefixes.put("AD", "376");
        phonePrefixes.put("AO", "244");
        phonePrefixes.put("AQ", "672");
        phonePrefixes.put("AR", "54");
        phonePrefixes.put("AM", "374");
        phonePrefixes.put("AW", "297");
        phonePrefixes.put("AU", "61");
        phonePrefixes.put("AT", "43");
        phonePrefixes.put("AZ", "994");
        phonePrefixes.put("BH", "973");
        phonePrefixes.put("BD", "880");
        phonePrefixes.put("BY", "375");
        phonePrefixes.put("CZ", "420");
        phonePrefixes.put("DK", "45");
        phonePrefixes.put("DJ", "253");
        phonePrefixes.put("TL", "670");
        phonePrefixes.put("EC", "593");
        phonePrefixes.put("EG", "20");
        phonePrefixes.put("SV", "503");
        phonePrefixes.put("GQ", "240");
        phonePrefixes.put("FI", "358");
        phonePrefixes.put("FR", "33");
        phonePrefixes.put("ER", "291");
        phonePrefixes.put("EE", "372");
        phonePrefixes.put("ET", "251");
        phonePrefixes.put("FK", "500");
        phonePrefixes.put("FO", "298");
        phonePrefixes.put("FJ", "679");
        phonePrefixes.put("PF", "689");
        phonePrefixes.put("GA", "241");
        phonePrefixes.put("GM", "220");
        phonePrefixes.put("GE", "995");
        phonePrefixes.put("DE", "49");
        phonePrefixes.put("GH", "233");
        phonePrefixes.put("GI", "350");
        phonePrefixes.put("GR", "30");
        phonePrefixes.put("GL", "299");
        phonePrefixes.put("GT", "502");
        phonePrefixes.put("GN", "224");
        phonePrefixes.put("GW", "245");
        phonePrefixes.put("GY", "592");
        phonePrefixes.put("HT", "509");
        phonePrefixes.put("HN", "504");
        phonePrefixes.put("HK", "852");
        phonePrefixes.put("HU", "36");
        phonePrefixes.put("IN", "91");
        phonePrefixes.put("ID", "62");
        phonePrefixes.put("IR", "98");
        phonePrefixes.put("IQ", "964");
        phonePrefixes.put("IE", "353");
        phonePrefixes.put("IM", "44");
        phonePrefixes.put("IL", "972");
        phonePrefixes.put("IT", "39");
        phonePrefixes.put("CI", "225");
        phonePrefixes.put("JP", "81");
        phonePrefixes.put("JO", "962");
        phonePrefixes.put("KZ", "7");
        phonePrefixes.put("KE", "254");
        phonePrefixes.put("KI", "686");
        phonePrefixes.put("KW", "965");
        phonePrefixes.put("KG", "996");
        phonePrefixes.put("LA", "856");
        phonePrefixes.put("LV", "371");
        phonePrefixes.put("LB", "961");
        phonePrefixes.put("LS", "266");
        phonePrefixes.put("LR", "231");
        phonePrefixes.put("LY", "218");
        phonePrefixes.put("LI", "423");
        phonePrefixes.put("LT", "370");
        phonePrefixes.put("LU", "352");
        phonePrefixes.put("MO", "853");
        phonePrefixes.put("MK", "389");
        phonePrefixes.put("MG", "261");
        phonePrefixes.put("MW", "265");
        phonePrefixes.put("MY", "60");
        phonePrefixes.put("MV", "960");
        phonePrefixes.put("ML", "223");
        phonePrefixes.put("MT", "356");
        phonePrefixes.put("MH", "692");
        phonePrefixes.put("MR", "222");
        phonePrefixes.put("MU", "230");
        phonePrefixes.put("YT", "262");
        phonePrefixes.put("MX", "52");
        phonePrefixes.put("FM", "691");
        phonePrefixes.put("MD", "373");
        phonePrefixes.put("MC", "377");
        phonePrefixes.put("MN", "976");
        phonePrefixes.put("ME", "382");
        phonePrefixes.put("MA", "212");
        phonePrefixes.put("MZ", "258");
        phonePrefixes.put("NA", "264");
        phonePrefixes.put("NR", "674");
        phonePrefixes.put("NP", "977");
        phonePrefixes.put("NL", "31");
        phonePrefixes.put("AN", "599");
        phonePrefixes.put("NC", "687");
        phonePrefixes.put("NZ", "64");
        phonePrefixes.put("NI", "505");
        phonePrefixes.put("NE", "227");
        phonePrefixes.put("NG", "234");
        phonePrefixes.put("NU", "683");
        phonePrefixes.put("KP", "850");
        phonePrefixes.put("NO", "47");
        phonePrefixes.put("OM", "968");
        phonePrefixes.put("PK", "92");
        phonePrefixes.put("PW", "680");
        phonePrefixes.put("PA", "507");
        phonePrefixes.put("PG", "675");
        phonePrefixes.put("PY", "595");
        phonePrefixes.put("PE", "51");
        phonePrefixes.put("PH", "63");
        phonePrefixes.put("PN", "870");
        phonePrefixes.put("PL", "48");
        phonePrefixes.put("PT", "351");
        phonePrefixes.put("PR", "1");
        phonePrefixes.put("QA", "974");
        phonePrefixes.put("RO", "40");
        phonePrefixes.put("RU", "7");
        phonePrefixes.put("RW", "250");
        phonePrefixes.put("BL", "590");
        phonePrefixes.put("WS", "685");
        phonePrefixes.put("SM", "378");
        phonePrefixes.put("ST", "239");
        phonePrefixes.put("SA", "966");
        phonePrefixes.put("SN", "221");
        phonePrefixes.put("RS", "381");
        phonePrefixes.put("SC", "248");
        phonePrefixes.put("SL", "232");
        phonePrefixes.put("SG", "65");
        phonePrefixes.put("SK", "421");
        phonePrefixes.put("SI", "386");
        phonePrefixes.put("SB", "677");
        phonePrefixes.put("SO", "252");
        phonePrefixes.put("ZA", "27");
        phonePrefixes.put("KR", "82");
        phonePrefixes.put("ES", "34");
        phonePrefixes.put("LK", "94");
        phonePrefixes.put("SH", "290");
        phonePrefixes.put("PM", "508");
        phonePrefixes.put("SD", "249");
        phonePrefixes.put("SR", "597");
        phonePrefixes.put("SZ", "268");
        phonePrefixes.put("SE", "46");
        phonePrefixes.put("CH", "41");
        phonePrefixes.put("SY", "963");
        phonePrefixes.put("TW", "886");
        phonePrefixes.put("TJ", "992");
        phonePrefixes.put("TZ", "255");
        phonePrefixes.put("TH", "66");
        phonePrefixes.put("TG", "228");
        phonePrefixes.put("TK", "690");
        phonePrefixes.put("TO", "676");
        phonePrefixes.put("TN", "216");
        phonePrefixes.put("TR", "90");
        phonePrefixes.put("TM", "993");
        phonePrefixes.put("TV", "688");
        phonePrefixes.put("AE", "971");
        phonePrefixes.put("UG", "256");
        phonePrefixes.put("GB", "44");
        phonePrefixes.put("UA", "380");
        phonePrefixes.put("UY", "598");
        phonePrefixes.put("US", "1");
        phonePrefixes.put("UZ", "998");
        phonePrefixes.put("VU", "678");
        phonePrefixes.put("VA", "39");
        phonePrefixes.put("VE", "58");
        phonePrefixes.put("VN", "84");
        phonePrefixes.put("WF", "681");
        phonePrefixes.put("YE", "967");
        phonePrefixes.put("ZM", "260");
        phonePrefixes.put("ZW", "263");
        // Null here means the caller adds no prefix at all, not an error.
        return phonePrefixes.get(countryIso);
    }

    /**
     * called to return phone number
     */
    public static final String getPhoneNumber(final Context context) {
        // The service is cast directly; everything after this reads from this one manager.
        final TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        String phoneNumber = tm.getLine1Number();
        // Returning here also skips setCountryCode, so UserSession keeps whatever country it held
        // before when no line number is available.
        if (phoneNumber == null) return null;
        // The builder only receives a prefix in the fallback; after a successful normalization it
        // stays empty, and the result is just the normalized number.
        final StringBuilder builder = new StringBuilder();
        // country of the network on CDMA phones, else of the SIM
        final String countryIso = tm.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA ? tm.getNetworkCountryIso().toUpperCase() : tm.getSimCountryIso().toUpperCase();
        // The country is stored before parsing, so it is recorded whether normalization succeeds
        // or fails.
        UserSession.setCountryCode(countryIso);
        try {
            // On success phoneNumber is replaced with the normalized form. If any exception is
            // thrown, phoneNumber still holds the raw line number, which the fallback then checks
            // and returns.
            phoneNumber = PhoneContacts.normalizeNumber(phoneNumber);
        } catch (Exception notParsable) {
            // try by guessing
            final String countryCode = getCountryCode(countryIso);
            // This is a purely textual check. For example, with country "DE" the raw "15123456789"
            // becomes "4915123456789", while a raw number already starting with "49" is returned
            // unprefixed. A country missing from the table adds no prefix.
            if (countryCode != null && !phoneNumber.startsWith(countryCode))
                builder.append(countryCode);
        }
        // In the fallback with country "FR", a raw "612345678" does not start with "33", so the
        // result is "33612345678". No plus sign is added in either path.
        return builder.append(phoneNumber).toString();
    }

}
