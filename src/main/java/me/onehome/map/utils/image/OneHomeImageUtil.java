package me.onehome.map.utils.image;

public class OneHomeImageUtil {

    /** The image server's query for a picture name, picture type and size, e.g. "get.php?pn=a.jpg&pt=1&st=large". */
    public static String composeImageUrlNew(String pictureName, int pictureType, String size) {
        return "get.php?pn=" + pictureName + "&pt=" + pictureType + "&st=" + size;
    }
}
