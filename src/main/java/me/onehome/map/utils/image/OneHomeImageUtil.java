package me.onehome.map.utils.image;

import me.onehome.map.utils.http.EAPIConsts;

public class OneHomeImageUtil {

    /**
     * The image server's address of a picture in one size, e.g.
     * BASE_URL + "get.php?pn=a.jpg&pt=1&st=large" (pictureType as OneHomeGlobals.imgUserHeader or imgHouser).
     */
    public static String composeImageUrlNew(String pictureName, int pictureType, String size) {
        return EAPIConsts.BASE_URL + "get.php?pn=" + pictureName + "&pt=" + pictureType + "&st=" + size;
    }
}
