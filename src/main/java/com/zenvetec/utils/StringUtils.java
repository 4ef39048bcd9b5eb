/*
 * Null and "" count as empty, while whitespace counts as content. With no arguments,
 * allAreNullOrEmpty returns true and anyIsNotNullOrEmpty returns false.
 */
package com.zenvetec.utils;

public class StringUtils {
	public static boolean allAreNullOrEmpty(String ...args){
		for(String arg : args){
			if(arg!=null && !arg.equals("")){
				return false;
			}
		}
		return true;
	}
	public static boolean anyIsNotNullOrEmpty(String ...args){
		for(String arg : args){
			if(arg!=null && !arg.equals("")){
				return true;
			}
		}
		return false;
	}
}
