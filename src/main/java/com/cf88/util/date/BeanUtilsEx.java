package com.cf88.util.date;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.DateConverter;

/**
 * BeanUtils that copies a null date, or "yyyy-MM-dd HH:mm:ss" text, into a Date field
 */
public class BeanUtilsEx extends BeanUtils {
	static {
		// The null default makes a null value copy as a null Date instead of throwing.
		DateConverter converter = new DateConverter(null);
		converter.setPattern("yyyy-MM-dd HH:mm:ss");
		// Registered globally in ConvertUtils, so every BeanUtils copy sees it once this class
		// loads.
		ConvertUtils.register(converter, Date.class);
	}

	/**
	 * Calling through this class makes sure the static block has run first.
	 */
	public static void copyProperties(Object dest, Object orig) throws IllegalAccessException, InvocationTargetException {
		BeanUtils.copyProperties(dest, orig);
	}
}
