package com.brivedor.meal.utility;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 反射调用: 按类名、方法名和参数调用静态方法
 */
public class JavaCalls {

	/**
	 * 调用className的静态方法method, 选参数个数相同且参数类型都能接受args的那个 (基本类型按其包装类比较)
	 */
	public static Object callStaticMethod(String className, String method, Object... args) {
		try {
			for (Method m : Class.forName(className).getMethods()) {
				if (m.getName().equals(method) && Modifier.isStatic(m.getModifiers()) && accepts(m.getParameterTypes(), args)) {
					return m.invoke(null, args);
				}
			}
			throw new NoSuchMethodException(className + "." + method);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> type = types[i];
			if (type.isPrimitive()) {
				type = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
			}
			if (args[i] == null ? types[i].isPrimitive() : !type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
