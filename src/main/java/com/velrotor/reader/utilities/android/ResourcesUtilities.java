/*
 * Static helpers for app resources, theme attributes, assets, key-value asset files and
 * downloading an image from a URL. The action bar and status bar heights are cached in static
 * fields where 0 means not yet computed, so a genuine 0 is looked up again on every call. The
 * array helpers recycle their TypedArray and return 0 or an empty list when the array or the index
 * is missing.
 */
package com.velrotor.reader.utilities.android;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.velrotor.reader.Application;
import com.velrotor.reader.R;
import com.velrotor.reader.base.utils.L;
import com.velrotor.reader.base.utils.UIHelper;
import com.velrotor.reader.base.utils.Utils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public final class ResourcesUtilities {

	private final static String logTag = ResourcesUtilities.class.getSimpleName();

	private static int actionBarHeight;
	private static int statusBarHeight;

	private ResourcesUtilities()
	{
		// Pure utility class
	}

	/**
	 * %x gives unpadded hex, so 0xFF336699 becomes ff336699, which loses its first two characters
	 * to give #336699. A value with zero alpha such as 0x00336699 is already six digits. Only six-
	 * and eight-digit results give a six-digit color.
	 */
	public static String convertColor2Html( final int color )
	{
        final String conversion = String.format("%x", color);

        if(conversion.length() == 6)
        {
            return "#"+ conversion;
        }
        else
        {
            return "#"+ conversion.substring(2);
        }
	}

	/**
	 * Blocking network call, so it cannot run on the main thread. BitmapFactory returns null for
	 * data it cannot decode.
	 */
	public static Drawable drawableFromUrl( final String url) throws IOException
	{
		final HttpURLConnection urlConnection = (HttpURLConnection)(new URL(url)).openConnection();
		urlConnection.connect();

		final InputStream inputStream = urlConnection.getInputStream();
		final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

		return new BitmapDrawable(Application.getVR().getAndroidResources(), bitmap);
	}

	public static boolean existsAssetFile(final String path)
	{
		// Opens the asset only to probe for it, then closes it. A null here means the asset is
		// missing or the path lacks the asset prefix.
		final InputStream inputStream = ResourcesUtilities.getAsset( path);
		Utils.closeQuietly( inputStream);
		return inputStream != null;
	}

	public static int getActionBarHeight( )
	{
		if(actionBarHeight == 0)
		{
	        final TypedArray styledAttributes = Application.getAppContext().getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });

	        // getDimension returns float pixels, and the cast drops the fraction.
	        actionBarHeight = (int) styledAttributes.getDimension(0, 0);
	        styledAttributes.recycle();
		}

    	return actionBarHeight;
    }

	/**
	 * Returns the color value at the index, not a resource id. It gives 0 when the index is past
	 * the end.
	 */
	public static int getArrayColorResourceId(final int resourceId, final int index )
	{
        final TypedArray typedArray = Application.getVR().obtainTypedArray( resourceId);

        int id = 0;
        if( typedArray != null)
        {
	        if( index < typedArray.length())
	        {
	        	id = typedArray.getColor(index, 0);
	        }
	        typedArray.recycle();
        }

        return id;
	}

	public static List<Integer> getArrayResourceIDs(final Context context, final int resourceId)
	{
        final List<Integer> images = new ArrayList<Integer>();

        final TypedArray typedArray = Application.getVR().obtainTypedArray( resourceId);

        if( typedArray != null)
        {
	        for(int x = 0; x < typedArray.length(); x++)
	        {
	        	// Entries that are not references are added as 0, so positions in the list still
	        	// match the array.
	        	images.add(typedArray.getResourceId( x, 0));
	        }
	        typedArray.recycle();
        }

        return images;
	}

	public static int getArrayResourceId(final int resourceId, final int index )
	{
        final TypedArray typedArray = Application.getVR().obtainTypedArray( resourceId);

        int id = 0;
        if( typedArray != null)
        {
	        if( index < typedArray.length())
	        {
	        	id = typedArray.getResourceId(index, 0);
	        }
	        typedArray.recycle();
        }

        return id;
	}

	public static InputStream getAsset(final String path)
	{
		try
		{
			final String startString = Application.getVR().getString(R.string.android_assets);
            // Paths that do not start with the prefix from R.string.android_assets are not treated
            // as assets.
            if(path == null || !path.startsWith(startString))
            {
                return null;
            }
            final int queryIndex = path.indexOf("?");
            // Strips the prefix and any query, so a path of the prefix followed by fonts/a.ttf?x=1
            // opens fonts/a.ttf.
            final String correctedPath = path.substring(startString.length(), queryIndex > 0 ? queryIndex : path.length());
			return Application.getVR().getAssets().open(correctedPath);
		}
		catch (final FileNotFoundException e)
		{
		}
		catch (final IOException e)
		{
			// FileNotFoundException returns null silently, while other I/O errors are logged
			// before returning null.
			L.d(logTag, e.getMessage(), e);
		}

		return null;
	}

	/**
	 * Reads key=value lines and returns the text between the first and second '=' of the first
	 * matching line, so a=b=c gives b. It returns null when no line matches, when the key has no
	 * value, or on a read error. Both streams are closed in finally.
	 */
	public static String getConfigFromAsset(final Context context, final String fileName, final String key)
    {
        InputStream in = null;
	    BufferedReader reader = null;
	    String line = null;
        try
        {
            in = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(in));
                while(true)
                {
                    line = reader.readLine();
                    if(line == null)
                    {
                        break;
                    }
                    final String[] allValues = line.split("=");
                    if(allValues.length > 1 && key.equals(allValues[0]))
                    {
                        return line.split("=")[1];
                    }
                }
        }
        catch (final IOException e)
        {
            return null;
        }
		finally
		{
	        try
	        {
	        	if(in != null)
	        	{
	        		in.close();
	        	}
	        	if(reader != null)
	        	{
	        		reader.close();
	        	}
	        }
	        catch(final IOException e)
	        {
	            //NOOP
	        }
	    }
        return null;
    }

	public static String getFirstLetterUpperCase(final String s)
	{
        // Null or empty input gives an empty string.
        return s != null && s.length() > 0 ? Character.toUpperCase(s.charAt(0)) + s.substring(1) : "";
	}

	public static float getFloatValue(final int id)
	{
        final TypedValue value = new TypedValue();
        // References are resolved, and getFloat is only meaningful when the resolved value is
        // float-typed.
        Application.getVR().getValue(id, value, true);

        return value.getFloat();
	}

	public static int getIconSize()
	{
	    // Exact match on the density constant, so any other density, xhigh included, gets 64.
	    switch(Application.getVR().getDisplayMetrics().densityDpi)
	    {
	        case DisplayMetrics.DENSITY_HIGH:
	            return 48;
	        case DisplayMetrics.DENSITY_XXHIGH:
	            return 96;
	        case DisplayMetrics.DENSITY_MEDIUM:
	        default:
	            return 64;
	    }
	}

	public static int getStatusBarHeight( )
	{
		if(statusBarHeight == 0)
		{
		    // Looks up the platform dimen by name. An id of 0 means it was not found.
		    final int resourceId = Application.getVR().getIdentifier("status_bar_height", "dimen", "android");

		    if(resourceId > 0)
		    {
		    	statusBarHeight = Application.getVR().getDimensionPixelSize(resourceId);
		    }
		    if(statusBarHeight == 0)
		    {
	        	// Falls back to UIHelper.getPixels(30) when the lookup failed or returned 0.
	        	statusBarHeight = UIHelper.getPixels(30);
		    }
		}

    	return statusBarHeight;
    }

	public static String getString(final TypedArray array, final int index)
	{
        // Returns null instead of reading past the end of the array.
        if(array.length() > index)
        {
            return array.getString(index);
        }

        return null;
	}

	public static String getStringWithDefaultPublicationTerm(int resourceId) {

        final Resources resources = Application.getAppContext().getResources();

        String defaultPublicationTerm = resources.getString( R.string.defaultPublicationTerm);

        // The resource string is formatted with the default singular term as its only argument.
        // The next method does the same with the plural term.
        return resources.getString(resourceId, defaultPublicationTerm);
    }

    public static String getStringWithDefaultPublicationsTerm(int resourceId) {
        final Resources resources = Application.getAppContext().getResources();

        String defaultPublicationsTerm = resources.getString( R.string.defaultPublicationsTerm);
        return resources.getString(resourceId, defaultPublicationsTerm);
    }
}
