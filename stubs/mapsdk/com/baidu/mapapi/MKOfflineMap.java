// Stand-in for the map SDK, written for this project. The city list is a small built-in table and a
// "download" only advances its ratio by 10% every half second on the main thread; no data is fetched.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {
	/** listener types: a city's download state changed (state = city id); new packages found (state = count) */
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_NEW_OFFLINE = 6;

	private static final int TICK_MILLIS = 500;
	private static final int HOT_CITIES = 4;
	/** id, name, size in bytes, latitude E6, longitude E6 */
	private static final Object[][] CITIES = {
			{ 1, "北京", 31457280, 39915000, 116404000 },
			{ 2, "上海", 28311552, 31230000, 121473000 },
			{ 3, "广州", 24117248, 23129000, 113264000 },
			{ 4, "深圳", 20971520, 22543000, 114057000 },
			{ 5, "天津", 15728640, 39084000, 117200000 },
			{ 6, "杭州", 14680064, 30274000, 120155000 },
			{ 7, "南京", 13631488, 32060000, 118796000 },
			{ 8, "成都", 16777216, 30572000, 104066000 },
			{ 9, "武汉", 14155776, 30593000, 114305000 },
			{ 10, "西安", 12582912, 34341000, 108940000 },
	};

	private final Map<Integer, MKOLUpdateElement> elements = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private MKOfflineMapListener listener = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick = new Runnable() {
		public void run() {
			advance();
		}
	};

	public boolean init(BMapManager manager, MKOfflineMapListener listener) {
		this.listener = listener;
		return manager != null;
	}

	/** Looks for offline packages copied in by hand; the stand-in has none, so finds 0. */
	public int scan() {
		return 0;
	}

	/** Starts or resumes the city's download (waiting while another one runs). */
	public boolean start(int cityId) {
		Object[] city = findCity(cityId);
		MKOLUpdateElement e = elements.get(cityId);
		if (city == null || (e != null && e.status != MKOLUpdateElement.SUSPENDED))
			return false;
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityId;
			e.cityName = (String) city[1];
			e.size = (Integer) city[2];
			e.geoPt = new GeoPoint((Integer) city[3], (Integer) city[4]);
			elements.put(cityId, e);
		}
		e.status = MKOLUpdateElement.WAITING;
		report(cityId);
		next();
		return true;
	}

	public boolean pause(int cityId) {
		MKOLUpdateElement e = elements.get(cityId);
		if (e == null || (e.status != MKOLUpdateElement.DOWNLOADING && e.status != MKOLUpdateElement.WAITING))
			return false;
		e.status = MKOLUpdateElement.SUSPENDED;
		report(cityId);
		next();
		return true;
	}

	public boolean remove(int cityId) {
		if (elements.remove(cityId) == null)
			return false;
		report(cityId);
		next();
		return true;
	}

	/** The cities started so far (live records, in a new list). */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(elements.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return elements.get(cityId);
	}

	public ArrayList<MKOLSearchRecord> getHotCityList() {
		return records(0, HOT_CITIES, null);
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		return records(0, CITIES.length, null);
	}

	public ArrayList<MKOLSearchRecord> searchCity(String name) {
		return records(0, CITIES.length, name);
	}

	private ArrayList<MKOLSearchRecord> records(int from, int to, String name) {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (int i = from; i < to; i++) {
			if (name != null && !((String) CITIES[i][1]).contains(name))
				continue;
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = (Integer) CITIES[i][0];
			r.cityName = (String) CITIES[i][1];
			r.size = (Integer) CITIES[i][2];
			list.add(r);
		}
		return list;
	}

	private static Object[] findCity(int cityId) {
		for (Object[] city : CITIES)
			if ((Integer) city[0] == cityId)
				return city;
		return null;
	}

	/** Makes the first waiting city the running one when none runs, and keeps the tick going while one runs. */
	private void next() {
		MKOLUpdateElement running = null, waiting = null;
		for (MKOLUpdateElement e : elements.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING)
				running = e;
			else if (waiting == null && e.status == MKOLUpdateElement.WAITING)
				waiting = e;
		}
		if (running == null && waiting != null) {
			running = waiting;
			running.status = MKOLUpdateElement.DOWNLOADING;
			report(running.cityID);
		}
		handler.removeCallbacks(tick);
		if (running != null)
			handler.postDelayed(tick, TICK_MILLIS);
	}

	private void advance() {
		for (MKOLUpdateElement e : elements.values()) {
			if (e.status == MKOLUpdateElement.DOWNLOADING) {
				e.ratio = Math.min(100, e.ratio + 10);
				if (e.ratio == 100)
					e.status = MKOLUpdateElement.FINISHED;
				report(e.cityID);
				break;
			}
		}
		next();
	}

	private void report(int cityId) {
		if (listener != null)
			listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
	}
}
