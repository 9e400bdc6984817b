/*
 * Keeps a list of GimbalEvent objects as a single JSON string in shared values.
 */
package com.valmerel.ksola2019b.Beacon;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valmerel.ksola2019b.util.BudUtil;

import java.util.ArrayList;
import java.util.List;

public class GimbalDAO {

	private static final String EVENTS = "GimbalEvents";

	public static List<GimbalEvent> getEvents(Context context) {
		String json = BudUtil.getShareValue(context, EVENTS);
		// No stored value reads as a new empty list, which callers can add to.
		if (json.isEmpty()) {
			return new ArrayList<>();
		}
		return new Gson().fromJson(json, new TypeToken<ArrayList<GimbalEvent>>(){}.getType());
	}

	public static void addEvent(Context context, GimbalEvent event) {
		List<GimbalEvent> events = getEvents(context);
		// Each add reads the list, prepends at index 0 and rewrites the whole list, so the newest
		// event comes first.
		events.add(0, event);
		BudUtil.setShareValue(context, EVENTS, new Gson().toJson(events));
	}
}
