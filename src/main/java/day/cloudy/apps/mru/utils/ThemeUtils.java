/*
 * Reads launcher icon packs: other installed packages whose appfilter XML maps app components to
 * drawable names, and may name background, overlay and mask images and a scale factor. Every
 * public method opens the pack's resources through a package context. All but getIconPackTypeface
 * then walk the appfilter with a pull parser from openAppFilterParser. applyIconPack gathers the
 * pack-wide images and reworks a source bitmap through the private drawing helpers in a fixed
 * order, while the other methods look up drawables or entries. Errors while reading the appfilter
 * are logged, and each method returns what it has.
 */
package day.cloudy.apps.mru.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.android.launcher.IconShader;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import timber.log.Timber;

public class ThemeUtils {
    /**
     * Returns source untouched when the pack cannot be opened. Otherwise the appfilter is scanned
     * once for pack-wide settings, then the bitmap passes through an optional shader resource,
     * scale, mask, background and overlay in that order, each step taking the previous step's
     * output.
     */
    public static Bitmap applyIconPack(Context context, String iconPack, Bitmap source) {
        Resources iconPackRes;
        // A value of 0 means there is no scale step. A scale tag with an unparsable factor sets
        // 1.0, which still runs applyScale at full size.
        float scaleFactor = 0;
        // Each image stays null unless its tag is seen, and the latest occurrence of a tag decides
        // the image, even when that one resolves to nothing.
        Bitmap iconMask = null;
        Bitmap iconBack = null;
        Bitmap iconUpon = null;

        try {
            // A missing pack package ends the method here, returning source.
            iconPackRes = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
        } catch (PackageManager.NameNotFoundException nex) {
            Timber.e("Icon pack resources not found for package {" + iconPack + "}, " + nex.getMessage());
            return source;
        }

        // A parse failure stops the scan but keeps whatever settings were read before it, and the
        // later steps still run with them.
        try {
            XmlPullParser parser = openAppFilterParser(iconPack, iconPackRes);
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        // Tag names match case-insensitively, and other tags such as item are
                        // passed over here.
                        if (tag.equalsIgnoreCase("iconback"))
                            iconBack = loadIconBitmap(iconPack, iconPackRes, parser);
                        else if (tag.equalsIgnoreCase("iconupon"))
                            iconUpon = loadIconBitmap(iconPack, iconPackRes, parser);
                        else if (tag.equalsIgnoreCase("iconmask"))
                            iconMask = loadIconBitmap(iconPack, iconPackRes, parser);
                        else if (tag.equalsIgnoreCase("scale")) {
                            String factor = parser.getAttributeValue(null, "factor");
                            // An empty or missing factor leaves the previous value, which is 0 if
                            // none was read.
                            if (!TextUtils.isEmpty(factor)) {
                                try {
                                    scaleFactor = Float.parseFloat(factor);
                                } catch (NumberFormatException nfe) {
                                    scaleFactor = 1.0f;
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            Timber.e("Error parsing icon pack appfilter {" + iconPack + "}, " + e.getMessage());
        }

        Bitmap result = source;
        // An optional shader xml in the pack is applied before every other step, so scaling and
        // masking act on the shaded icon.
        int resId = iconPackRes.getIdentifier("shader", "xml", iconPack);
        if (resId > 0) {
            XmlResourceParser parser = iconPackRes.getXml(resId);
            if (parser != null) {
                result = IconShader.processIcon(result, IconShader.parseXml(parser));
            }
        }
        if (scaleFactor > 0)
            result = applyScale(result, scaleFactor);
        // Masking comes before the background, so the areas it cuts out let iconBack show through
        // afterwards.
        if (iconMask != null)
            result = applyMask(result, iconMask);
        if (iconBack != null)
            result = applyIconBack(result, iconBack);
        if (iconUpon != null)
            result = applyIconUpon(result, iconUpon);
        return result;
    }

    /**
     * The result takes iconBack's size. iconBack is drawn first, then source is stretched over the
     * whole area on top of it, so transparent parts of source show the background; for example, a
     * 100x100 back with a 192x192 source yields 100x100.
     */
    private static Bitmap applyIconBack(Bitmap source, Bitmap iconBack) {
        int width = iconBack.getWidth();
        int height = iconBack.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(iconBack, 0, 0, null);
        canvas.drawBitmap(source, null, new Rect(0, 0, width, height), null);
        return result;
    }

    /**
     * Draws source and then the overlay into a new bitmap, so source itself is left as it was. The
     * overlay is stretched to the size of source.
     */
    private static Bitmap applyIconUpon(Bitmap source, Bitmap iconUpon) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(iconUpon, null, new Rect(0, 0, width, height), null);
        return result;
    }

    /**
     * Each non-empty attribute value on the current tag is a candidate drawable name, whatever the
     * attribute is called. A single candidate is looked up directly. With several, random
     * candidates are drawn, repeats allowed, until one resolves or attrCount draws are made.
     * Returns null when nothing resolves.
     */
    private static Bitmap loadIconBitmap(String iconPack, Resources iconPackRes, XmlPullParser parser) {
        int attrCount = parser.getAttributeCount();
        ArrayList<String> iconNames = Lists.newArrayListWithCapacity(attrCount);

        for (int i = 0; i < attrCount; i++) {
            String value = parser.getAttributeValue(i);
            if (!TextUtils.isEmpty(value))
                iconNames.add(value);
        }

        int id = 0;
        // For example, with names a, b and c where only c exists, each draw hits c one time in
        // three, so all three draws can miss and the result is null.
        if (iconNames.size() > 1) {
            Random random = new Random();
            // pick random names until one resolves to a drawable
            for (int i = 0; id == 0 && i < attrCount; i++) {
                String pick = iconNames.get(random.nextInt(iconNames.size()));
                id = iconPackRes.getIdentifier(pick, "drawable", iconPack);
            }
        } else if (iconNames.size() > 0) {
            id = iconPackRes.getIdentifier(iconNames.get(0), "drawable", iconPack);
        }

        if (id > 0) {
            return BitmapFactory.decodeResource(iconPackRes, id);
        }

        return null;
    }

    /**
     * Finds the first item or calendar entry whose ComponentInfo{package/class} names appPackage
     * and one of the activities that answer that app's launch intent, and returns that entry's
     * drawable. Returns null when nothing matches or any step throws, including a drawable that is
     * not a BitmapDrawable.
     */
    public static BitmapDrawable getIconDrawable(Context context, String iconPack, String appPackage) {
        try {
            Resources iconPackRes = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
            XmlPullParser parser = openAppFilterParser(iconPack, iconPackRes);
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("item") || tag.equalsIgnoreCase("calendar")) {
                            String component = parser.getAttributeValue(null, "component");
                            if (!TextUtils.isEmpty(component) && component.startsWith("ComponentInfo{")) {
                                // For ComponentInfo{a.b/a.b.Main}, start is 14 and end is 26,
                                // giving a.b/a.b.Main. The end > start check skips empty braces.
                                int start = component.indexOf("{") + 1;
                                int end = component.indexOf("}");
                                if (start > 0 && end > start) {
                                    String flattenedComponent = component.substring(start, end);
                                    if (flattenedComponent.contains("/")) {
                                        String[] componentParts = flattenedComponent.split("/");
                                        if (componentParts[0].equals(appPackage)) {
                                            PackageManager packageManager = context.getPackageManager();
                                            // The launch intent is queried again for each entry
                                            // naming the package, and the search ends at the first
                                            // entry whose class matches.
                                            List<ResolveInfo> activities = packageManager.queryIntentActivities(packageManager.getLaunchIntentForPackage(appPackage), 0);
                                            for (ResolveInfo info : activities) {
                                                String activityName = info.activityInfo.name;
                                                // The class part is compared verbatim with the
                                                // resolved activity's fully qualified class name.
                                                if (componentParts[1].equals(activityName)) {
                                                    String drawableName = parser.getAttributeValue(null, "drawable");
                                                    if (!TextUtils.isEmpty(drawableName)) {
                                                        int drawableResId = iconPackRes.getIdentifier(drawableName, "drawable", iconPack);
                                                        if (drawableResId > 0) {
                                                            return (BitmapDrawable) iconPackRes.getDrawable(drawableResId);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            Timber.e("Error parsing icon pack, " + e.getMessage());
        }
        return null;
    }

    /**
     * Lists each distinct drawable name from item entries with the component it maps to, sorted by
     * drawable name ignoring case. An item is kept only when its drawable exists in the pack and
     * its component unflattens, and for a repeated drawable name the first item wins.
     */
    public static List<Map.Entry<String, ComponentName>> getIconPackEntries(Context context, String iconPack) {
        Map<String, ComponentName> iconDrawables = Maps.newHashMap();
        try {
            Resources iconPackRes = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
            XmlPullParser parser = openAppFilterParser(iconPack, iconPackRes);
            if (parser != null) {
                int eventType = parser.getEventType();
                // A do-while, so the event that is current when the parser is returned is examined
                // before the first call to next.
                do {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("item")) {
                            String component = parser.getAttributeValue(null, "component");
                            String drawableName = parser.getAttributeValue(null, "drawable");
                            // Calendar tags are not read here, unlike in getIconDrawable and
                            // getIconPackDrawables.
                            if (!TextUtils.isEmpty(component) && !TextUtils.isEmpty(drawableName) && !iconDrawables.containsKey(drawableName)) {
                                int drawableResId = iconPackRes.getIdentifier(drawableName, "drawable", iconPack);
                                // ComponentInfo{ is 14 characters, so the length check leaves at
                                // least one character inside the braces;
                                // ComponentInfo{a.b/a.b.Main} becomes a.b/a.b.Main.
                                if (drawableResId != 0 && component.startsWith("ComponentInfo{") && component.endsWith("}") && component.length() >= 16) {
                                    String cn = component.substring(14, component.length() - 1);
                                    // unflattenFromString returns null when the text has no slash,
                                    // so such entries are left out.
                                    ComponentName componentName = ComponentName.unflattenFromString(cn);
                                    if (componentName != null) {
                                        if (!TextUtils.isEmpty(drawableName)) {
                                            iconDrawables.put(drawableName, componentName);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
                while (eventType != XmlPullParser.END_DOCUMENT);
            }
        } catch (Exception e) {
            // A failure part way through keeps the entries read so far, and they are still sorted
            // and returned.
            Timber.e("Error parsing icon pack, " + e.getMessage());
        }
        // The entries are copied into a list for sorting, because the hash map's own order is
        // arbitrary.
        ArrayList<Map.Entry<String, ComponentName>> entries = Lists.newArrayList(iconDrawables.entrySet());
        Collections.sort(entries, new Ordering<Map.Entry<String, ComponentName>>() {
            @Override
            public int compare(Map.Entry<String, ComponentName> left, Map.Entry<String, ComponentName> right) {
                return left.getKey().compareToIgnoreCase(right.getKey());
            }
        });

        return entries;
    }


    /**
     * Collects up to numDrawables distinct drawables named by item or calendar entries whose
     * component holds a slash, reading in file order until the limit is reached. The list comes
     * from a hash map's values, so its order need not follow the file.
     */
    public static ArrayList<BitmapDrawable> getIconPackDrawables(Context context, String iconPack, int numDrawables) {
        Map<String, BitmapDrawable> iconDrawables = Maps.newHashMapWithExpectedSize(numDrawables);
        try {
            Resources iconPackRes = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
            XmlPullParser parser = openAppFilterParser(iconPack, iconPackRes);
            if (parser != null) {
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();
                        if (tag.equalsIgnoreCase("item") || tag.equalsIgnoreCase("calendar")) {
                            String component = parser.getAttributeValue(null, "component");
                            if (!TextUtils.isEmpty(component) && component.startsWith("ComponentInfo{")) {
                                int start = component.indexOf("{") + 1;
                                int end = component.indexOf("}");
                                // Unlike in getIconDrawable, the component is not matched against
                                // any app; it only needs a slash between the braces.
                                if (start > 0 && end > start && component.substring(start, end).contains("/")) {
                                    String drawableName = parser.getAttributeValue(null, "drawable");
                                    // A name that is already loaded is skipped, so duplicates
                                    // count only once toward the limit.
                                    if (iconDrawables.get(drawableName) == null && !TextUtils.isEmpty(drawableName)) {
                                        int drawableId = iconPackRes.getIdentifier(drawableName, "drawable", iconPack);
                                        if (drawableId > 0) {
                                            // A drawable that is not a BitmapDrawable makes the
                                            // cast throw, which ends the scan, and the drawables
                                            // loaded before it are still returned.
                                            iconDrawables.put(drawableName, (BitmapDrawable) iconPackRes.getDrawable(drawableId));
                                            // Leaves the scan once the map holds numDrawables
                                            // entries. With numDrawables of 0 or less the size
                                            // never matches after a put, so the whole file is
                                            // read.
                                            if (iconDrawables.size() == numDrawables) break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        } catch (Exception e) {
            Timber.e("Error parsing icon pack, " + e.getMessage());
        }
        return Lists.newArrayList(iconDrawables.values());
    }

    /**
     * Loads themefont.ttf from the pack's assets. An empty or null pack name, a missing package or
     * a missing font all give Typeface.DEFAULT.
     */
    public static Typeface getIconPackTypeface(Context context, String iconPack) {
        if (TextUtils.isEmpty(iconPack))
            return Typeface.DEFAULT;

        try {
            Resources resources = context.createPackageContext(iconPack, Context.CONTEXT_IGNORE_SECURITY).getResources();
            AssetManager assetManager = resources.getAssets();
            return Typeface.createFromAsset(assetManager, "themefont.ttf");
        } catch (Exception e) {
            Timber.d("Could not create theme typeface from asset, using default");
            return Typeface.DEFAULT;
        }
    }

    /**
     * Prefers a compiled xml resource named appfilter, and otherwise parses the appfilter.xml
     * asset as UTF-8 with a namespace-aware parser. A missing asset throws IOException, which
     * every caller catches.
     */
    private static XmlPullParser openAppFilterParser(String iconPack, Resources iconPackRes) throws IOException, XmlPullParserException {
        XmlPullParser parser;
        int resId = iconPackRes.getIdentifier("appfilter", "xml", iconPack);
        if (resId > 0) {
            parser = iconPackRes.getXml(resId);
        } else {
            InputStream appFilterStream = iconPackRes.getAssets().open("appfilter.xml");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            parser = factory.newPullParser();
            parser.setInput(appFilterStream, "utf-8");
            // Positions the asset parser on the root element's start tag before callers read
            // getEventType.
            parser.nextTag();
        }
        return parser;
    }

    /**
     * The result takes the mask's size, and source is stretched to fill it. The mask is then drawn
     * with DST_OUT, which removes source pixels in proportion to the mask's alpha, so opaque mask
     * areas become transparent and clear ones keep the icon.
     */
    private static Bitmap applyMask(Bitmap source, Bitmap iconMask) {
        Bitmap result = Bitmap.createBitmap(iconMask.getWidth(), iconMask.getHeight(), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect(0, 0, result.getWidth(), result.getHeight());

        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, rect, null);

        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        canvas.drawBitmap(iconMask, null, rect, maskPaint);
        return result;
    }

    /**
     * Draws source resized by factor and centred on a transparent canvas of the original size. For
     * 192x192 and factor 0.8, the icon becomes 153x153 (153.6 truncated) with offset (192-153)/2 =
     * 19, filling the rect from 19,19 to 172,172. A factor above 1 gives negative offsets, so the
     * edges are cropped.
     */
    private static Bitmap applyScale(Bitmap source, float factor) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        int scaledWidth = (int) (width * factor);
        int scaledHeight = (int) (height * factor);
        int offsetX = (width - scaledWidth) / 2;
        int offsetY = (height - scaledHeight) / 2;
        canvas.drawBitmap(source, null, new Rect(offsetX, offsetY, scaledWidth + offsetX, scaledHeight + offsetY), null);
        return scaledBitmap;
    }
}
