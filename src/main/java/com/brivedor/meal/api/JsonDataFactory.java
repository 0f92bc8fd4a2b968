package com.brivedor.meal.api;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 把JSON对象映射为AbsApiData: 每个公有字段取同名键的值(文本, 数字, 布尔, JSONArray, JSONObject,
 * 嵌套的AbsApiData), 并把原对象保存在mJson。
 */
public class JsonDataFactory {

	/** 接口应答; 没有"state"键时state为1 */
	public static RootData getData(JSONObject json) {
		RootData data = getData(RootData.class, json);
		if (!json.has("state"))
			data.state = 1;
		return data;
	}

	public static <T> T getData(Class<T> c, JSONObject json) {
		if (json == null)
			return null;
		T data;
		try {
			data = c.newInstance();
			for (Field field : c.getFields()) {
				int modifiers = field.getModifiers();
				Object value = json.opt(field.getName());
				if (value != null && value != JSONObject.NULL && !Modifier.isStatic(modifiers)
						&& !Modifier.isFinal(modifiers))
					setField(data, field, value);
			}
		} catch (InstantiationException e) {
			throw new IllegalArgumentException(c + " needs a public constructor without arguments", e);
		} catch (IllegalAccessException e) {
			throw new IllegalArgumentException(c + " needs a public constructor without arguments", e);
		}
		if (data instanceof AbsApiData)
			((AbsApiData) data).mJson = json;
		return data;
	}

	/** 数组中的每个对象映射为c; 非对象元素跳过 */
	public static <T> List<T> getDataArray(Class<T> c, JSONArray array) {
		ArrayList<T> list = new ArrayList<T>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject json = array.optJSONObject(i);
			if (json != null)
				list.add(getData(c, json));
		}
		return list;
	}

	/** 类型不符的值被忽略, 字段保持默认值 */
	private static void setField(Object data, Field field, Object value) throws IllegalAccessException {
		Class<?> type = field.getType();
		String text = String.valueOf(value);
		try {
			if (type == String.class)
				field.set(data, text);
			else if (type == int.class || type == Integer.class)
				field.set(data, value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text.trim()));
			else if (type == long.class || type == Long.class)
				field.set(data, value instanceof Number ? ((Number) value).longValue() : Long.parseLong(text.trim()));
			else if (type == double.class || type == Double.class)
				field.set(data, value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text));
			else if (type == float.class || type == Float.class)
				field.set(data, value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text));
			else if (type == boolean.class || type == Boolean.class)
				field.set(data, value instanceof Number ? ((Number) value).intValue() != 0
						: "true".equalsIgnoreCase(text) || "1".equals(text));
			else if (type.isInstance(value))
				field.set(data, value); // JSONArray, JSONObject
			else if (AbsApiData.class.isAssignableFrom(type) && value instanceof JSONObject)
				field.set(data, getData(type, (JSONObject) value));
		} catch (NumberFormatException e) {
		}
	}
}
