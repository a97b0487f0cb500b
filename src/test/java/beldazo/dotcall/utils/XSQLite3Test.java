/*
 * Checks XSQLite3's single-value queries on the call_history table: a matching row gives its
 * column as an int or a string, and a missing row gives 0 or null.
 */
package beldazo.dotcall.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XSQLite3Test {

	@Test
	public void singleValueQueriesAnswerFromTheRows() {
		// connect opens history.db, which already has the call_history table, before any query
		// runs.
		XSQLite3 db = new XSQLite3(RuntimeEnvironment.getApplication(), "history.db");
		db.connect();
		db.noResultQuery("INSERT INTO call_history (name, phone, phone_type, date) VALUES ('Anna', '+4930123456', 2, 1.5)");
		assertEquals(2, db.getFieldInteger("SELECT phone_type FROM call_history WHERE name = 'Anna'"));
		assertEquals("+4930123456", db.getFieldString("SELECT phone FROM call_history WHERE name = 'Anna'"));
		assertEquals(0, db.getFieldInteger("SELECT phone_type FROM call_history WHERE name = 'Bert'"));
		assertNull(db.getFieldString("SELECT phone FROM call_history WHERE name = 'Bert'"));
		db.disconnect();
	}
}
