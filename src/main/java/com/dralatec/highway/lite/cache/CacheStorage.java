package com.dralatec.highway.lite.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dralatec.highway.lite.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides storage capabilities for Server Event.
 * All events are stored in key-value storage, allowing for easy storage and removal.
 *
 * @see KeyValueStore
 */
public class CacheStorage {

	/**
	 * Suspended property
	 */
	private boolean suspended = false;
	/**
	 * Storage name, providing logical association
	 */
	private String storageName = "";
	/**
	 * Prefix for event storage identifiers
	 */
	private String keyPrefix = "";
	/**
	 * Maximal number of events allowed
	 */
	private int maxEvents = 0;
	private boolean empty = true;
	private Context context;

	/**
	 * Constructor
	 *
	 * @param storageName
	 * 		A logical name for storage, providing debug information
	 * @param keyPrefix
	 * 		The key prefix used to store cached events
	 */
	public CacheStorage(Context context, String storageName, String keyPrefix) {
		this(context, storageName, keyPrefix, 10000);
	}

	/**
	 * Constructor
	 *
	 * @param storageName
	 * 		A logical name for storage, providing debug information
	 * @param keyPrefix
	 * 		The key prefix used to store cached events
	 * @param maxEvents
	 * 		How many events are allowed to be cached
	 */
	public CacheStorage(Context context, String storageName, String keyPrefix, int maxEvents) {
		this.keyPrefix = keyPrefix;
		this.maxEvents = maxEvents;
		this.storageName = storageName;
		this.context = context;

		// Starts from persisted state, so entries from earlier runs count toward emptiness and the
		// limit.
		refreshEmpty();
	}

	/**
	 * Prefix a passed key with object's key prefix
	 *
	 * @param key
	 * 		The key to be prefixed
	 *
	 * @return The prefixed key
	 */
	private String prefixKey(String key) {
		return keyPrefix + key;
	}

	/**
	 * A unique identifier for a JSONObject to be used as a key in the key-value storage.
	 *
	 * @param eventObject
	 * 		The object to be stored
	 *
	 * @return The object's unique identifier
	 */
	private String storageKey(JSONObject eventObject) {
		String key = null;
		try {
			// Keys are prefix plus uuid, so every entry falls under the prefixKey("*") pattern
			// used for counting and peeking.
			key = this.prefixKey(eventObject.getString("uuid"));
		} catch (JSONException jsonEx) {
			Logger.error(logTag(), "Couldn't get storage key for event!");
		}

		return key;
	}

	/**
	 * Refresh empty flag
	 */
	private void refreshEmpty() {
		// Empty means no stored key matches this storage's prefix pattern, so entries written
		// earlier under the same prefix keep the cache non-empty.
		this.empty = (KeyValueStore.countMatching(this.context, this.prefixKey("*")) <= 0);
	}

	private String logTag() {
		return "DRALATEC " + CacheStorage.class.getSimpleName()
			       + " (" + this.storageName + ")";
	}

	/**
	 * Returns the current top of the cache

	 * @return the last cache event, if any exist, otherwise null
	 */
	public JSONObject peekEvent() {
		JSONObject cachedEvent = null;
		String cachedString = KeyValueStore.getFirstMatching(this.context, this.prefixKey("*"));
		if (TextUtils.isEmpty(cachedString)) {
			// Finding nothing marks the cache empty; a stored value that fails to parse also
			// returns null.
			this.empty = true;
		}
		else {
			try {
				cachedEvent = new JSONObject(cachedString);
			} catch (JSONException jsonEx) {
				Logger.error(this.logTag(), "Couldn't create cached event. string value: "
								     + cachedString);
			}
		}

		return cachedEvent;
	}

	/**
	 * Wraps the passed data in an event object with a new unique identifier
	 */
	public JSONObject wrapEvent(JSONObject data) throws JSONException {
		JSONObject wrappedEvent = new JSONObject();
		// This uuid becomes the storage key, so wrap each payload once before caching and removing
		// it.
		wrappedEvent.put("uuid", UUID.randomUUID().toString());
		wrappedEvent.put("postData", data);
		return wrappedEvent;
	}

	/**
	 * Caches the passed event, if there is room for more. The object is serialized and stored
	 * in the key-value storage.
	 *
	 * @param eventObject
	 * 		The event to cache
	 */
	public void cacheEvent(JSONObject eventObject) {
		if (this.isSuspended()) {
			return;
		}

		// At or above maxEvents the event is dropped without logging, and a maxEvents of zero or
		// less never caches anything.
		int storedNum = KeyValueStore.countMatching(this.context, this.prefixKey("*"));
		if (storedNum < this.maxEvents) {
			String eventStr = eventObject.toString();
			Logger.debug(this.logTag(), "Caching event: " + eventStr);

			// Null when the event has no "uuid" field, for example if it did not come from
			// wrapEvent, so such events are never stored.
			String eventKey = this.storageKey(eventObject);
			if (TextUtils.isEmpty(eventKey)) {
				Logger.error(this.logTag(), "This is bad! Can't get storage key for event");
			} else {
				KeyValueStore.setValue(this.context, eventKey, eventStr);
				this.empty = false;
			}
		}
	}

	/**
	 * Tells whether the cache is empty
	 *
	 * @return False if the cache contains events, otherwise true
	 */
	public boolean isEmpty() {
		return this.empty;
	}

	/**
	 * Resume cached event storage.
	 */
	public void resume() {
		this.suspended = false;
	}

	/**
	 * Remove a cached event
	 */
	public void removeEvent(JSONObject eventObject) {
		KeyValueStore.deleteKey(this.context, this.storageKey(eventObject));
		// Emptiness is recounted from storage after removal.
		this.refreshEmpty();
	}

	/**
	 * Suspend cached event storage.
	 * When suspended the cache storage will not store new events.
	 */
	public void suspend() {
		this.suspended = true;
	}

	/**
	 * Read the suspended state
	 */
	public synchronized boolean isSuspended() {
		return suspended;
	}
}
