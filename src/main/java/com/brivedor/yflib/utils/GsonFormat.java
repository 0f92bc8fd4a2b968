package com.brivedor.yflib.utils;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/** 
 * 	Gson字符串格式：解析和生成JSON时把null字符串当作""
 */
public class GsonFormat extends TypeAdapter<String> {

	@Override
	public void write(JsonWriter out, String value) throws IOException {
		out.value(value == null ? "" : value);
	}

	@Override
	public String read(JsonReader in) throws IOException {
		if (in.peek() == JsonToken.NULL) {
			in.nextNull();
			return "";
		}
		return in.nextString();
	}
}
