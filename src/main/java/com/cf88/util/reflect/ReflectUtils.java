package com.cf88.util.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class ReflectUtils {

	/**
	 * @return the first type argument of clazz's generic superclass, Object.class where there is none
	 */
	public static Class<?> getSuperClassGenricType(Class<?> clazz) {
		Type type = clazz.getGenericSuperclass();
		if (!(type instanceof ParameterizedType)) {
			return Object.class;
		}
		Type[] args = ((ParameterizedType) type).getActualTypeArguments();
		// A type variable such as T or a parameterized argument such as List<String> is not a
		// Class, so it gives Object.
		if (args.length == 0 || !(args[0] instanceof Class)) {
			return Object.class;
		}
		return (Class<?>) args[0];
	}
}
