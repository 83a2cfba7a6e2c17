/*
 * Looks up resource ids by name within the app's own package, and loads image files into drawables
 * that are kept in a static map keyed by file path for the life of the process.
 */
package com.obrinia.lib;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;

public class LoadResource {



    /**
     * Created on the first getimage call and shared by all callers; entries are never removed.
     */
    private static HashMap<String, Drawable> mDrawables_image;


    /**
     * getIdentifier gives 0 when no color with that name exists; the drawable lookup below behaves
     * the same way.
     */
    public static int getColorResourceByName(final Context ct, final String resourceName) {
        String packageName = ct.getPackageName();
        int resId = ct.getResources().getIdentifier(resourceName, "color", packageName);

        return resId;
    }


    public static int getDrawableResourceByName(final Context ct, final String resourceName) {
        String packageName = ct.getPackageName();
        int resId = ct.getResources().getIdentifier(resourceName, "drawable", packageName);

        return resId;
    }

    // Loads a drawable from a file path, caching it by path.
    public static Drawable getimage(String fileImg, final ImageView image) {

        try {
            if (mDrawables_image == null)
                mDrawables_image = new HashMap<String, Drawable>();
            // A path that fails to decode is stored as null, so later calls return null without
            // trying again.
            if (!mDrawables_image.containsKey(fileImg)) {

                mDrawables_image.put(fileImg, BitmapDrawable
                        .createFromPath(fileImg));
            }

        } catch (Exception ex){
            ex.printStackTrace();
        }
        return mDrawables_image.get(fileImg);
    }



}
