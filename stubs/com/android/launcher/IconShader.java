// Stand-in for a launcher's com.android.launcher.IconShader (no registry serves it): it reads the shader xml
// it is given and returns the icon unchanged.
package com.android.launcher;

import android.graphics.Bitmap;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class IconShader {

    /** What was read from a shader xml; this stand-in keeps nothing of it. */
    public static class CompiledIconShader {
    }

    /** Reads the xml to its end; a broken document ends the reading early. */
    public static CompiledIconShader parseXml(XmlPullParser parser) {
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
            }
        } catch (XmlPullParserException | IOException e) {
            Log.w("IconShader", "Could not read the icon shader: " + e.getMessage());
        }
        return new CompiledIconShader();
    }

    public static Bitmap processIcon(Bitmap icon, CompiledIconShader shader) {
        return icon;
    }
}
