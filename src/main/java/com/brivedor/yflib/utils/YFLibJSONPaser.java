package com.brivedor.yflib.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/** 
 * 	JSON解析封装
 *  对gson JSON解析进行一次封装，可直接调用解析集合对象
 *  传入解析格式即可实现对象解析
 *  例：
 *    List<Person> personList = jsonPaser.paserJsonArray(jsonArray, Person.class);
 */
public class YFLibJSONPaser<T> {
	private Gson gson;
	public YFLibJSONPaser(){
		GsonBuilder gb = new GsonBuilder();  
		gb.registerTypeAdapter(String.class,new GsonFormat()); 
		gson = gb.create();
	}
	/***
	 * 通过Gson解析出对象
	 * @param jsonObject 被解析的对象
	 * @param type 解析格式
	 * @return
	 */
	public T paserJsonObject(String jsonObject, Class<T> type){
		return gson.fromJson(jsonObject, type);
	}
	/***
	 * 通过Gson解析出集合
	 * @param jsonArray 被解析的集合
	 * @param type 集合元素的解析格式
	 * @return 
	 */
	public List<T> paserJsonArray(String jsonArray, Class<T> type){
		return gson.fromJson(jsonArray, TypeToken.getParameterized(List.class, type).getType());
	}
	/***
	 * 通过Gson封装成JSON对象 
	 * @param boj
	 * @return
	 */
	public String paserToJsonString(Object boj){
		return gson.toJson(boj);
	}
	/***
	 * 通过Gson封装成JSON对象集合
	 * @param ts
	 * @return
	 */
	public String paserToJsonArray(List<T> ts){
		StringBuffer toJsonBf = new StringBuffer();
		toJsonBf.append("[");
		for (int i = 0; i < ts.size();i++) {
			toJsonBf.append(paserToJsonString(ts.get(i)));
			if(i!=ts.size()-1){
				toJsonBf.append(",");
			}
		}
		toJsonBf.append("]");
		return toJsonBf.toString();
	}
	
}
