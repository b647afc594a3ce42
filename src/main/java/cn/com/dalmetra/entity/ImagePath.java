/*
 * One home-page poster: its image path, link URL and a MobileType code.
 */
package cn.com.dalmetra.entity;

/**
 * 首页海报 (Gson)
 */
public class ImagePath {

	public String Poster;
	public String PosterUrl;
	public int MobileType;
}
