package com.ex.app.somenew;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared mutable static map of name to class name; it starts empty.
 */
public class ActivitysConfig {
	public static Map<String,String> activityMap=new HashMap<String, String>();
}
