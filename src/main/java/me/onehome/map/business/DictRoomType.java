package me.onehome.map.business;

/**
 * Maps a numeric room type to its display name.
 */
public class DictRoomType {

	/**
	 * Only 1 and 2 have their own names; any other value, including 0, gets the default name.
	 */
	public static String getNameByType(int roomType) {
		String cnname = "合住";
		if (roomType == 1) {
			cnname = "整套";
		} else if (roomType == 2) {
			cnname = "单间";
		}
		return cnname;
	}

}
