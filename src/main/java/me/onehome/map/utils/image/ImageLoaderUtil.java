package me.onehome.map.utils.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.regex.Pattern;

/** Image display through Universal Image Loader, and the pick of one size out of a "newUrl" list. */
public class ImageLoaderUtil {

    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /** Shows placeholderRes while loading, for an empty url and when loading fails. */
    public static void displayImage(String url, ImageView imageView, int placeholderRes) {
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes)
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * newUrl holds the picture in several sizes, comma separated; this returns the one whose name
     * carries size as a word ("large" does not match "xlarge"), else the first.
     */
    public static String getHousePictureUrlNew(String newUrl, String size) {
        if (newUrl == null)
            return null;
        String[] urls = newUrl.split(",");
        Pattern word = Pattern.compile("(^|[^a-zA-Z])" + Pattern.quote(size) + "([^a-zA-Z]|$)");
        for (String url : urls) {
            if (word.matcher(url).find())
                return url.trim();
        }
        return urls[0].trim();
    }

    public static String getHousePictureUrl(String newUrl, String size) {
        return getHousePictureUrlNew(newUrl, size);
    }
}
