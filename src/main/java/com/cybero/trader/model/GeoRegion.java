package com.cybero.trader.model;

import android.content.Context;

import com.cybero.trader.R;

import java.util.ArrayList;

/**
 * A delivery region of the coin shop: the shop's zone id and the region's name. The list comes
 * from the resources geo_region_ids and geo_region_names (same order).
 */
public class GeoRegion {

	private final int m_Id;
	private final String m_Name;

	public GeoRegion(int id, String name) {
		m_Id = id;
		m_Name = name;
	}

	public int getId() {
		return m_Id;
	}

	public String getName() {
		return m_Name;
	}

	/** The region's name, as the region spinner shows it. */
	@Override
	public String toString() {
		return m_Name;
	}

	public static ArrayList<GeoRegion> getRegions(Context context) {
		int[] ids = context.getResources().getIntArray(R.array.geo_region_ids);
		String[] names = context.getResources().getStringArray(R.array.geo_region_names);
		ArrayList<GeoRegion> regions = new ArrayList<GeoRegion>();
		for (int i = 0; i < ids.length && i < names.length; i++)
			regions.add(new GeoRegion(ids[i], names[i]));
		return regions;
	}
}
