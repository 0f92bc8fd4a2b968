/*
 * Wraps a Gson instance that uses a custom String converter, parsing JSON into T or List<T> and
 * writing objects or lists back to JSON.
 */
package com.brivedor.meal.bean;

import com.brivedor.meal.service.StringConverter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 
 * ClassName: JsonPaser
 * Gson 解析工具
 */
public class JsonPaser<T>{
		private Gson gson;
		
		public JsonPaser() {
			// 字符串字段使用自定义转换器
			GsonBuilder gb = new GsonBuilder();
			gb.registerTypeAdapter(String.class, new StringConverter());
			gson = gb.create();
		}
		
		@SuppressWarnings("unchecked")
		public T paserJsonObject(String json,Class<T> type){
			T t = gson.fromJson(json, type);
			return t;
		}
		
		/**
		 * TypeToken.getParameterized builds the List-of-type type at run time, so the elements
		 * come back as the given class rather than as generic maps.
		 */
		public List<T> paserJsonArray(String json,Class<T> type){
            @SuppressWarnings("unchecked")
            List<T> t=(List<T>)gson.fromJson(json,TypeToken.getParameterized(List.class, type).getType());
            return t;
		}

		public String paserToJsonString(Object boj){
			String result = gson.toJson(boj);
			return result;
		}

    /**
     * Joins each element's own JSON with commas inside brackets, so two items give [a,b] and an
     * empty list gives [].
     */
    public String paserToJsonArray(List<T> pics){
        StringBuffer toJsonBf = new StringBuffer();
        toJsonBf.append("[");
        for(int i=0;i<pics.size();i++){
            toJsonBf.append(this.paserToJsonString(pics.get(i)));
            if(i!=pics.size()-1){
                toJsonBf.append(",");
            }
        }
        toJsonBf.append("]");
        return toJsonBf.toString();
    }
	
}
