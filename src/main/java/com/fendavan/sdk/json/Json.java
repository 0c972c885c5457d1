/*
 * Wraps a string-keyed map and uses Gson to convert it to and from JSON text and typed objects.
 * The constructors fill the map from a serialized object or from a JSON string, and put adds
 * entries and returns the same instance for chaining. asMap first copies the runtime class's
 * non-private, non-transient declared fields into the map, so toString and as always include the
 * current field values. The field lists are cached per class in a shared static map.
 */
package com.fendavan.sdk.json;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedHashTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Json {
	
	private static final Gson gson = new Gson();
	/**
	 * This is the target type Gson uses when it parses JSON text into the params map.
	 */
	private static final Type paramsType = new TypeToken<LinkedHashTreeMap<String, Object>>(){}.getType();
	private Map<String, Serializable> params = new LinkedHashTreeMap();

	public Json() { }

	/**
	 * Round-trips obj through JSON text so its serialized fields become map entries.
	 */
	public Json(Serializable obj) {
		String json = gson.toJson(obj);
		params = gson.fromJson(json, paramsType);
	}

	public Json(String json) {
		params = gson.fromJson(json, paramsType);
	}

	public Json put(String name, Serializable value) {
		params.put(name, value);
		return this;
	}

	public String toString() {
		return gson.toJson(asMap());
	}

	private void loadDeclaredFields() {
		Field[] fields = getClass().getDeclaredFields();
		ArrayList<Field> filteredFields = new ArrayList<Field>();

		for (Field field : fields) {
			int modifiers = field.getModifiers();
			if (Modifier.isPrivate(modifiers) || Modifier.isTransient(modifiers)) continue;

			String name = field.getName();
			// Fields named with the this$ or val$ prefixes are skipped, so they never become map
			// entries.
			if (name.startsWith("this$") || name.startsWith("val$")) continue;

			field.setAccessible(true);
			filteredFields.add(field);
		}
		Field[] declaredFields = new Field[filteredFields.size()];
		// The list is cached per class; two threads may both load it, but they store equal arrays.
		Json.fields.put(getClass(), filteredFields.toArray(declaredFields));
	}
	
	private void populateParamsFromFields() {
		// Runs on every asMap call, so a field's value overwrites any entry put under the same
		// name; a field value that is not Serializable throws ClassCastException.
		if (!fields.containsKey(getClass())) loadDeclaredFields();

		for (Field field : fields.get(getClass())) {
			String name = field.getName();
			try {
				put(name, (Serializable) field.get(this));

			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Returns the live map itself, so the caller's changes persist in this object.
	 */
	public Map<String, Serializable> asMap() {
		populateParamsFromFields(); 
		return params;
	}

	/**
	 * Goes through toString, so the declared field values reach the result.
	 */
	public <T extends Serializable> T as(Class<T> objClass) {
		return gson.fromJson(toString(), objClass);
	}

	/**
	 * Keyed by the concrete subclass, because getClass() differs per subclass.
	 */
	private static final Map<Class, Field[]> fields = new ConcurrentHashMap<Class, Field[]>();

	public static Json from(String json) {
		return new Json(json);
	}

	public static String serialize(Object obj) {
		return gson.toJson(obj);
	}

	public static <T> T parse(String json, Class<T> to) {
		return gson.fromJson(json, to);
	}
}
