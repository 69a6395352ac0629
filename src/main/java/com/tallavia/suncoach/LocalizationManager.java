/*
 * Keeps a static table of interface strings. init lists assets/Localization and takes each file
 * name's part before the first dot as a language code. It then loads the device language's file,
 * or "en" when that code is missing. Each file holds key=value pairs in URL query form, split by
 * UrlQuerySanitizer into stringTable. Lookups fall back to the key itself when no entry exists.
 * init must run before any getter, because stringTable is null until a language has loaded.
 */
package com.tallavia.suncoach;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.UrlQuerySanitizer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class LocalizationManager {
	private static Context context = null;
	private static final String localizationFolderPath = "Localization";
	private static Vector<String> languageCodes = null;
	private static String currentLanguageCode = null;
	private static Hashtable<String, String> stringTable = null;
	
	public static void init(Context context) {
		LocalizationManager.context = context;
		
		try {
			// List assets in the localization folder
			debug("Listing Localization Assets");
			String paths[] = context.getAssets().list(localizationFolderPath);
			languageCodes = new Vector<String>(paths.length);
			for(String path : paths) {
				// For example "en.txt" gives "en".
				String parts[] = path.split("\\.");
				String name = parts[0];
				languageCodes.add(name);
			}
			debug("Language Codes: " + languageCodes);
			
			// See if we have current language locale
			String useLocale = Locale.getDefault().getLanguage();
			String fallbackLocale = "en";
			// The device code is compared as is against the file-name codes; the "en" fallback is
			// not checked against the list.
			if(languageCodes.contains(useLocale)) {
				// Ok
				debug("Using device language code '" + useLocale + "'.");
				loadLanguage(useLocale);
			} else {
				// Default
				debug("Can't use device language code '" + useLocale + "', going with '" + fallbackLocale + "'.");
				loadLanguage(fallbackLocale);
			}
		} catch (IOException e) {
			debug("Failed to initialize Localization!");
			e.printStackTrace();
		}
	}

	public static void loadLanguage(String languageCode) {
		LocalizationManager.currentLanguageCode = languageCode;
		
		AssetManager assetManager = context.getAssets();
		// A fresh table on every load, so no keys from an earlier language survive. If the file
		// cannot be opened it stays empty, and getKey then returns each key unchanged.
		stringTable = new Hashtable<String, String>(200);
		
		try {
			InputStream stream = assetManager.open(localizationFolderPath + "/" + languageCode + ".txt");
			InputStreamReader reader =  new InputStreamReader(stream, "UTF-8");
			// available() only sets the buffer's starting capacity; the loop below reads until
			// read returns -1 at the end of the stream.
			StringBuffer text = new StringBuffer(stream.available());
			
			char[] buffer = new char[1024];
			int bytesRead;
			while((bytesRead = reader.read(buffer)) >= 0) {
				text.append(buffer, 0, bytesRead);
			}
			stream.close();
			
			// Process the string table
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			// Allowing unregistered parameters keeps every key in the file, and the all-but-NUL
			// sanitizer keeps every character of each value except NUL.
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
			sanitizer.parseQuery(text.toString());
			List<UrlQuerySanitizer.ParameterValuePair> pairs = sanitizer.getParameterList();
			for(UrlQuerySanitizer.ParameterValuePair pair : pairs) {
				String key = pair.mParameter;
				String value = pair.mValue;
				
				// Handle special new line stuff.
				value = value.replace("\\n", "\n");
				value = value.replace("<br>", "\n");
				
				// When a key appears twice, the later pair overwrites the earlier one.
				stringTable.put(key, value);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		debug("Loaded " + stringTable.size() + " entries loaded for language code '" + languageCode + "'.");
	}
	
	//
	// Getters
	//
	
	public static String getCurrentLanguageCode() {
		return LocalizationManager.currentLanguageCode;
	}
	
	private static void debug(Object message) {
		boolean debug = true;
		if(debug) {
			System.out.println("LocalizationManager: " + message);
		}
	}
	
	public static String getKey(String key, boolean isUpperCase) {
		// Upper-cases with the device's default locale, after the lookup and its fallback to the
		// key.
		return isUpperCase ? getKey(key).toUpperCase(Locale.getDefault()) : getKey(key);
	}
	
	public static String getKeyUpperCase(String key) {
		return getKey(key, true);
	}
	
	public static String getKey(String key) {
		String string = stringTable.get(key);
		// A missing key is returned as is, so the interface shows the key name instead of failing.
		if(string == null) return key;
		return string;
	}
	
	public static boolean getKeyBoolean(String key) {
		// False when the key is absent, or when its value in lower case is "0", "no" or "false";
		// "No" gives false, and any other value, such as "yes", gives true.
		boolean result = false;
		if(hasKey(key)) {
			String string = getKey(key);
			string = string.toLowerCase(Locale.US);
			if(string.equals("0") || string.equals("no") || string.equals("false")) {
				result = false;
			} else {
				result = true;
			}
		}
		return result;
	}
	
	public static boolean hasKey(String key) {
		return stringTable.containsKey(key);
	}
}
