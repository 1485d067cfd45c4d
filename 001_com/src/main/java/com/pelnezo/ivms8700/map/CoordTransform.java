/*
 * Converts a WGS84 longitude and latitude pair to GCJ-02 by adding an offset to the input point.
 * wgs84ToGcj02 evaluates the two series in transformLat and transformLng on the point shifted by
 * (-105, -35). It then rescales both results by latitude-dependent radii into degree offsets and
 * returns them added to the input as [lng, lat].
 */
package com.pelnezo.ivms8700.map;

/**
 * WGS84 坐标转换为 GCJ-02 坐标
 */
public class CoordTransform {

	/**
	 * WGS84 转 GCJ-02
	 *
	 * @param lng 经度
	 * @param lat 纬度
	 * @return [经度, 纬度]
	 */
	public static Double[] wgs84ToGcj02(Double lng, Double lat) {
		double pi = 3.14159265358979324;
		double a = 6378245.0;
		double ee = 0.00669342162296594323;
		Double[] datas = new Double[2];

		// Both series take the shifted point, e.g. input (116, 40) gives x = 11, y = 5.
		Double tempLat = transformLat(lng - 105, lat - 35);
		Double tempLng = transformLng(lng - 105, lat - 35);

		Double radLat = lat / 180.0 * pi;
		Double magic = Math.sin(radLat);
		magic = 1 - ee * magic * magic;
		Double sqrtMagic = Math.sqrt(magic);
		// The latitude term is divided by a(1-ee)/(magic·√magic)·π/180 and the longitude term by
		// a/√magic·cos(lat)·π/180, turning series values into degrees.
		tempLat = (tempLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic)
				* pi);
		tempLng = (tempLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * pi);

		datas[0] = lng + tempLng;
		datas[1] = lat + tempLat;

		return datas;
	}

	/**
	 * Latitude series: a polynomial in x and y plus sine terms in x and y; a null argument throws
	 * on unboxing.
	 */
	public static double transformLat(Double x, Double y) {
		double pi = 3.14159265358979324;
		double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y
				+ 0.2 * Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(y * pi) + 40.0 * Math.sin(y / 3.0 * pi)) * 2.0 / 3.0;
		ret += (160.0 * Math.sin(y / 12.0 * pi) + 320 * Math.sin(y * pi / 30.0)) * 2.0 / 3.0;
		return ret;
	}

	/**
	 * Longitude series: the same shape as transformLat, but its later sine terms depend on x only.
	 */
	public static double transformLng(Double x, Double y) {
		double pi = 3.14159265358979324;
		double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1
				* Math.sqrt(Math.abs(x));
		ret += (20.0 * Math.sin(6.0 * x * pi) + 20.0 * Math.sin(2.0 * x * pi)) * 2.0 / 3.0;
		ret += (20.0 * Math.sin(x * pi) + 40.0 * Math.sin(x / 3.0 * pi)) * 2.0 / 3.0;
		ret += (150.0 * Math.sin(x / 12.0 * pi) + 300.0 * Math.sin(x / 30.0
				* pi)) * 2.0 / 3.0;
		return ret;
	}

}
