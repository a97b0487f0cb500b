/*
 * Robolectric tests of the dialing engine without any UI. setUp parses and stores CONFIG, a
 * three-location configuration written in relaxed JSON, and each test queries
 * DialingConfigurations, Locations, Prefix, Language or WebSender. Together they pin down how
 * locations are filtered by type, how numbers are matched and rewritten, how masks are filled, how
 * the active location is chosen and how requests are serialised.
 */
package beldazo.dotcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import beldazo.dotcall.languages.Language;
import beldazo.dotcall.system.SystemSettings;
import beldazo.dotcall.system.configuration.Location;
import beldazo.dotcall.system.configuration.Locations;
import beldazo.dotcall.system.configuration.Prefix;
import beldazo.dotcall.system.configuration.processor.DialingConfigurations;

import beldazo.dotcall.net.WebSender;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engine's rules: configuration, number formats, masks, location lookup, DIDs, languages. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	/**
	 * Two formats: + becomes 00 for lengths 7 to 12, and a leading 0 becomes 0049 for lengths 5 to
	 * 9.
	 */
	static final String FORMATS = "formats:[{prefix:'+',replaced_prefix:'00',min_length:7,max_length:12,type:'international'},"
			+ "{prefix:'0',replaced_prefix:'0049',min_length:5,max_length:9,type:'local'}]";
	/**
	 * Three locations of types callthrough, callback and sms-callback; the first test shows the
	 * callback one is dropped on parsing. Russia uses pin rule 1 (min 4, max 8), lp credentials, a
	 * balance URL and the catch-all MCC 0.
	 */
	static final String CONFIG = "{name:'Brand',about:'About us',logo:'iVBORw0KGgo=',pins:[{id:1,min:4,max:8}],configurations:["
			+ "{type:'callthrough',id:'49',name:'Germany',mask:'CALLED#',mccs:['262'],dids:['+49305550100']," + FORMATS + "},"
			+ "{type:'callback',id:'44',name:'United Kingdom',mask:'CALLED',mccs:['0'],dids:[],formats:[]},"
			+ "{type:'sms-callback',id:'7',name:'Russia',mask:'CALLED',pin-id:1,web_credentials_type:'lp',"
			+ "url_balance:'http://b',mccs:['250','0'],dids:['+75550100']," + FORMATS + "}]}";

	SystemSettings settings;
	DialingConfigurations cfg;

	@Before
	public void setUp() {
		settings = new SystemSettings(RuntimeEnvironment.getApplication());
		cfg = new DialingConfigurations(settings);
		assertTrue(cfg.parseAndSaveConfiguration(CONFIG));
	}

	@Test
	public void parsingDropsUnknownTypesAndDefaultsOptionalKeys() {
		String[][] names = cfg.getLocationNames();
		// Only two of the three locations remain, and with no default location key the default is
		// empty.
		assertEquals(2, names.length);
		assertEquals("Germany", names[0][0]);
		assertEquals("Russia", names[1][0]);
		assertEquals("Brand", cfg.getBrandName());
		assertEquals("", cfg.getDefaultLocation());

		cfg.setCurrentLocationId("49");
		Location germany = cfg.getActiveLocation();
		// Germany has no url_balance, pin-id or web_credentials_type, so these come back as null,
		// false and UNDEFINED.
		assertNull(germany.getUrlBalanceChecker());
		assertFalse(germany.isPinRequired());
		assertEquals(Location.WebCredentionsType.UNDEFINED, germany.getWebCredentialsType());
		assertFalse(cfg.isPinRequired("49"));
		assertTrue(cfg.isPinRequired("7"));

		// a configuration missing a required key is refused and the stored one stays
		assertFalse(cfg.parseAndSaveConfiguration("{name:'Other',about:'',configurations:[]}"));
		assertEquals(CONFIG, settings.getSetting("configuration"));
	}

	@Test
	public void numberFormatsAcceptByPrefixAndLengthAndFixTheNumber() {
		cfg.setCurrentLocationId("49");
		Location germany = cfg.getActiveLocation();
		Prefix international = germany.getAcceptablePrefixForPhoneNumber("+4930123456");
		assertEquals(Prefix.PrefixType.INTERNATIONAL_TYPE, international.getType());
		// A prefix is accepted by its start and the number's length. getFixedPhoneNumber drops
		// spaces, brackets and dashes and swaps + for 00, so +49 (30) 123-456 gives 004930123456.
		assertEquals("004930123456", international.getFixedPhoneNumber("+49 (30) 123-456"));
		Prefix local = germany.getAcceptablePrefixForPhoneNumber("030123456");
		assertEquals(Prefix.PrefixType.LOCAL_TYPE, local.getType());
		// The local format swaps the leading 0 for 0049, so 030123456 also gives 004930123456.
		assertEquals("004930123456", local.getFixedPhoneNumber("030123456"));
		// +49301 is shorter than 7 and +4930123456789 longer than 12, whether or not the plus is
		// counted; 112 starts with neither prefix.
		assertNull(germany.getAcceptablePrefixForPhoneNumber("+49301"));
		assertNull(germany.getAcceptablePrefixForPhoneNumber("+4930123456789"));
		assertNull(germany.getAcceptablePrefixForPhoneNumber("112"));
	}

	@Test
	public void masksAreFilledAndUrlEncoded() {
		cfg.setCurrentLocationId("7");
		cfg.setPin("7", "1234");
		settings.setSetting("login", "a b&c");
		settings.setSetting("password", "secret");
		settings.setSetting("my_number", "+7 911");
		// CALLED becomes the converted number, PIN the stored pin, and LOGIN, PASSWORD and
		// MYNUMBER their URL-encoded settings, so a b&c becomes a+b%26c. The expected text shows
		// MD5PIN and MD5PASSWORD replaced by whole hashes rather than split into MD5 plus the
		// plain value.
		String filled = cfg.processParamsInSendingString("CALLED/MD5PIN/PIN/LOGIN/MD5PASSWORD/PASSWORD/MYNUMBER", "+79111234567", false);
		assertEquals("0079111234567/81dc9bdb52d04dc20036dbd8313ed055/1234/a+b%26c/5ebe2294ecd0e0f08eab7690d2a6ee69/secret/%2B7+911", filled);
		// getSendingString fills the active location's CALLED mask with the converted number.
		assertEquals("0079111234567", cfg.getSendingString("+79111234567"));
		// a number no format accepts leaves the mask
		assertEquals("CALLED", cfg.getSendingString("12"));
	}

	@Test
	public void activeLocationIsFoundByIdThenMccThenCatchAllThenFirst() throws Exception {
		// France lists 0, the catch-all MCC, next to 208.
		Locations locations = new Locations(new JSONArray("["
				+ "{type:'callthrough',id:'49',name:'Germany',mask:'',mccs:['262'],dids:[],formats:[]},"
				+ "{type:'callthrough',id:'33',name:'France',mask:'',mccs:['208','0'],dids:[],formats:[]},"
				+ "{type:'callthrough',id:'43',name:'Austria',mask:'',mccs:['232'],dids:[],formats:[]}]"));
		// An existing id, 43, wins over MCC 262; with id 0 or null the MCC picks the location.
		assertEquals("43", locations.getActiveLocation("43", "262").getID());
		assertEquals("49", locations.getActiveLocation("0", "262").getID());
		assertEquals("43", locations.getActiveLocation(null, "232").getID());
		// The unknown id 99 does not fall back to the MCC: the catch-all France is taken even
		// though 262 matches Germany, just as when MCC 999 matches nothing.
		assertEquals("33", locations.getActiveLocation("99", "262").getID());
		assertEquals("33", locations.getActiveLocation("0", "999").getID());
		Locations noCatchAll = new Locations(new JSONArray(
				"[{type:'callthrough',id:'43',name:'Austria',mask:'',mccs:['232'],dids:[],formats:[]}]"));
		// Without a catch-all location the first location is used.
		assertEquals("43", noCatchAll.getActiveLocation("0", "262").getID());
	}

	@Test
	public void didsMatchOnTheirTrailingDigits() {
		// DIDs match on trailing digits: 0305550100 ends like +49305550100 and 0305550199 does
		// not. 50100, though a suffix of the DID, is too short to match.
		assertTrue(cfg.DoesContainDID("+49305550100"));
		assertTrue(cfg.DoesContainDID("0305550100"));
		assertFalse(cfg.DoesContainDID("0305550199"));
		assertFalse(cfg.DoesContainDID("50100"));
	}

	@Test
	public void languageFollowsLocaleAndBrandReplacesDotCall() throws Exception {
		// Texts follow the locale: German and Russian have their own, and other locales such as
		// French fall back to English.
		Language.setLocale(Locale.GERMANY);
		assertEquals("Beenden", Language.getText(cfg, 30));
		Language.setLocale(new Locale("ru", "RU"));
		assertEquals("Закрыть", Language.getText(cfg, 30));
		// The word dotCall in a text is replaced by the brand name.
		assertEquals("Пожалуйста, активируйте и настройте приложение Brand перед звонком.", Language.getText(cfg, 42));
		Language.setLocale(Locale.FRANCE);
		assertEquals("Please activate and configure Brand application before dialing.", Language.getText(cfg, 42));
		// a brand that holds the word itself
		assertTrue(cfg.parseAndSaveConfiguration(CONFIG.replace("name:'Brand'", "name:'dotCall Plus'")));
		// The text is built on a daemon thread with a join timeout, so a replacement that does not
		// end leaves text null and fails the assertion instead of hanging the run.
		String[] text = { null };
		Thread replacing = new Thread(() -> text[0] = Language.getText(cfg, 42));
		replacing.setDaemon(true);
		replacing.start();
		replacing.join(5000);
		assertEquals("Please activate and configure dotCall Plus application before dialing.", text[0]);
	}

	@Test
	public void senderRunsOneRequestAtATimeAndWakesTheCallerThatWaits() throws Exception {
		// entered signals that the slow request has reached the server; release lets it answer.
		CountDownLatch entered = new CountDownLatch(1), release = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean slow = exchange.getRequestURI().getPath().equals("/slow");
			if (slow) {
				entered.countDown();
				try {
					release.await();
				} catch (InterruptedException e) {
				}
			}
			byte[] body = (slow ? "one" : "two").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		// A thread pool lets the server accept the second request while the first one blocks, so
		// any waiting happens inside WebSender.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		WebSender sender = new WebSender();
		int[] status = { 1, 1 };
		Thread first = new Thread(() -> status[0] = sender.sendURL(base + "/slow"));
		Thread second = new Thread(() -> status[1] = sender.sendURL(base + "/fast"));
		first.start();
		entered.await();
		second.start();
		// Waits until the second caller is waiting inside sendURL, showing it cannot start while
		// the first request is in flight.
		while (second.getState() != Thread.State.WAITING)
			Thread.sleep(5);
		release.countDown();
		first.join(5000);
		second.join(5000);
		server.stop(0);
		// Both calls return 0 and the content left is the second response, so the requests ran one
		// after the other.
		assertEquals(0, status[0]);
		assertEquals(0, status[1]);
		assertEquals("two", sender.getHttpContent());
	}
}
