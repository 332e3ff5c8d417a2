// Replaces ParamMap of the Money-more-more (乾多多) payment SDK (not in any reachable registry). Working replacement:
// the request's name/value pairs, passed to ControllerActivity as the "params" extra.
package com.money.more.bean;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class ParamMap implements Serializable {
	private static final long serialVersionUID = 1L;
	private LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

	public void setMap(Map<String, String> map) {
		this.map = new LinkedHashMap<String, String>(map);
	}

	public Map<String, String> getMap() {
		return map;
	}
}
