/*
 * Describes one house photo and builds its sized URL through OneHomeImageUtil.
 */
package me.onehome.map.model;

import me.onehome.map.utils.image.OneHomeImageUtil;

public class BeanHousePhoto {
	public int id;
	public int isMain;
	public String url;
	public String description;
	public int rank;
	
	public String getUrl(String strSize) {
		// Every photo uses picture type 1, whatever its isMain or rank.
		int imgType = 1;
		return composeUserHeadUrl_v2(url, imgType, strSize);
	}
	
	public static String composeUserHeadUrl_v2(String pictureName, int pictureType, String strSize) {
		return OneHomeImageUtil.composeImageUrlNew(pictureName, pictureType, strSize);
	}
}
