package com.brivedor.meal.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 接口数据的基类: JsonDataFactory把同名的JSON键写入公有字段, 并在mJson保留原对象。
 */
public class AbsApiData {
	/** getArrayData: 各元素类型所在的JSON键 */
	private static final HashMap<Class<?>, String> ARRAY_KEYS = new HashMap<Class<?>, String>();
	static {
		ARRAY_KEYS.put(Img.class, "imgs");
		ARRAY_KEYS.put(Visitor.class, "visitors");
		ARRAY_KEYS.put(Actor.class, "actors");
		ARRAY_KEYS.put(CookVisitor.class, "cookvisitors");
		ARRAY_KEYS.put(Deals.class, "deals");
	}

	public JSONObject mJson;

	public JSONObject getJson() {
		return mJson;
	}

	/**
	 * mJson中该类型的数组(键见ARRAY_KEYS), 单个对象视为一个元素; 没有时返回空列表。
	 */
	public <T> List<T> getArrayData(Class<T> c) {
		Object value = mJson == null ? null : mJson.opt(ARRAY_KEYS.get(c));
		if (value instanceof JSONArray)
			return JsonDataFactory.getDataArray(c, (JSONArray) value);
		List<T> list = new ArrayList<T>();
		if (value instanceof JSONObject)
			list.add(JsonDataFactory.getData(c, (JSONObject) value));
		return list;
	}
}
