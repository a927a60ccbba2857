/*
 * Checks CacheStorage through its own calls on Robolectric's application context: events get a
 * uuid and postData from wrapEvent, then are cached, peeked and removed, while suspend, key
 * prefixes, a missing uuid and a size limit each change what is stored. Every test builds its own
 * CacheStorage, and most make events with the event helper.
 */
package com.dralatec.highway.lite.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Tests CacheStorage as a caller uses it, on Robolectric's key-value storage.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheStorageTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Wraps a minimal event named open, so it carries the uuid that cacheEvent is expected to
	 * need.
	 */
	private JSONObject event(CacheStorage storage) throws Exception {
		return storage.wrapEvent(new JSONObject().put("name", "open"));
	}

	@Test
	public void wrapEventGivesUuidAndData() throws Exception {
		JSONObject event = this.event(new CacheStorage(this.context, "test", "event_"));
		assertFalse(event.getString("uuid").isEmpty());
		assertEquals("open", event.getJSONObject("postData").getString("name"));
	}

	@Test
	public void cachedEventIsPeekedAndRemoved() throws Exception {
		CacheStorage storage = new CacheStorage(this.context, "test", "event_");
		assertTrue(storage.isEmpty());
		JSONObject event = this.event(storage);
		storage.cacheEvent(event);
		assertFalse(storage.isEmpty());
		// JSONObject has no value equality, so comparing toString output checks that the peeked
		// event matches the cached one.
		assertEquals(event.toString(), storage.peekEvent().toString());
		storage.removeEvent(event);
		assertTrue(storage.isEmpty());
		assertNull(storage.peekEvent());
	}

	@Test
	public void suspendedStorageStoresNothingUntilResumed() throws Exception {
		CacheStorage storage = new CacheStorage(this.context, "test", "event_");
		// While suspended, cacheEvent keeps nothing, and only the event cached after resume comes
		// back.
		storage.suspend();
		storage.cacheEvent(this.event(storage));
		assertNull(storage.peekEvent());
		storage.resume();
		storage.cacheEvent(this.event(storage));
		assertNotNull(storage.peekEvent());
	}

	@Test
	public void storedEventsAreFoundUnderTheirPrefixOnly() throws Exception {
		CacheStorage storage = new CacheStorage(this.context, "test", "event_");
		JSONObject event = this.event(storage);
		storage.cacheEvent(event);
		// The name differs but the prefix matches, so stored events are found by prefix, and a
		// storage with another prefix sees none.
		CacheStorage later = new CacheStorage(this.context, "later", "event_");
		assertFalse(later.isEmpty());
		assertEquals(event.toString(), later.peekEvent().toString());
		CacheStorage other = new CacheStorage(this.context, "other", "other_");
		assertTrue(other.isEmpty());
		assertNull(other.peekEvent());
	}

	@Test
	public void eventWithoutUuidIsNotStored() throws Exception {
		CacheStorage storage = new CacheStorage(this.context, "test", "event_");
		// This event skips wrapEvent, so it has no uuid, and cacheEvent is expected to drop it.
		storage.cacheEvent(new JSONObject().put("name", "open"));
		assertNull(storage.peekEvent());
	}

	@Test
	public void atMostMaxEventsAreStored() throws Exception {
		// With a limit of 2, three events are cached, and the loop peeks and removes until
		// peekEvent gives null, so count ends at 2.
		CacheStorage storage = new CacheStorage(this.context, "test", "event_", 2);
		for (int i = 0; i < 3; i++) {
			storage.cacheEvent(this.event(storage));
		}
		int count = 0;
		for (JSONObject event = storage.peekEvent(); event != null; event = storage.peekEvent()) {
			storage.removeEvent(event);
			count++;
		}
		assertEquals(2, count);
	}
}
