/*
 * Checks how LocalizationManager picks a language, what it returns for unknown keys, and how it
 * reads yes/no values. Each test calls init with the application. The device locale a test changes
 * is restored after the test.
 */
package com.tallavia.suncoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;
import java.util.Map;

public class LocalizationTest extends SunCoachCase {

	/**
	 * Captured when the test instance is created, before any test changes the default locale.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void theDeviceLanguageIsUsedWhenItHasAFileAndEnglishOtherwise() {
		Locale.setDefault(Locale.ENGLISH);
		LocalizationManager.init(RuntimeEnvironment.getApplication());
		assertEquals("en", LocalizationManager.getCurrentLanguageCode());
		assertEquals("Continue", LocalizationManager.getKey("SETTINGS_CONTINUE"));

		// German is expected to have no strings file, so init falls back to English.
		Locale.setDefault(Locale.GERMAN);
		LocalizationManager.init(RuntimeEnvironment.getApplication());
		assertEquals("en", LocalizationManager.getCurrentLanguageCode());
		// The upper-case lookup returns the English value "Continue" as "CONTINUE".
		assertEquals("CONTINUE", LocalizationManager.getKeyUpperCase("SETTINGS_CONTINUE"));
	}

	@Test
	public void anUnknownKeyShowsAsItself() {
		LocalizationManager.init(RuntimeEnvironment.getApplication());
		assertFalse(LocalizationManager.hasKey("NO_SUCH_KEY"));
		assertEquals("NO_SUCH_KEY", LocalizationManager.getKey("NO_SUCH_KEY"));
	}

	@Test
	public void yesNoKeysAreFalseOnlyWhenMissingOrSayingNo() {
		LocalizationManager.init(RuntimeEnvironment.getApplication());
		// Writing straight into the static string table lets the test set values without needing a
		// language file.
		Map<String, String> strings = ReflectionHelpers.getStaticField(LocalizationManager.class, "stringTable");
		// Each of these reads as false, the mixed-case "False" among them.
		String[] no = {"0", "no", "False"};
		for (String value : no) {
			strings.put("FLAG", value);
			assertFalse(value, LocalizationManager.getKeyBoolean("FLAG"));
		}
		strings.put("FLAG", "yes");
		assertTrue(LocalizationManager.getKeyBoolean("FLAG"));
		// A key that is missing from the table also reads as false.
		assertFalse(LocalizationManager.getKeyBoolean("MISSING_FLAG"));
	}
}
