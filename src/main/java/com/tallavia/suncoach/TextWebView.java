package com.tallavia.suncoach;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.Method;

/**
 * The TextWebView is just a simple web view that shows a certain HTML text. As HTML text can contain
 * markup it is the most suitable way of displaying most of the long text strings in our application.
 *
 */
public class TextWebView extends WebView {

    /* The text that the web view will display. */
    public String text = "";

    /* The style details for the text element. */
    public String align = null;
    public String color = null;

    /* The size of the font and the height of a single line. */
    public float fontSize = 9;
    /**
     * Both sizes are scaled by 1.5 in updateHTML, so the defaults give font-size 13.5px and
     * line-height 18px. A value of zero or less leaves the property out.
     */
    public float lineHeight = 12;

    /* Whether the scrolling is enabled. */
    public boolean scrolling = true;

    /* Creates the view. */
    public TextWebView(Context context, AttributeSet attrs) {

        // Call the constructor from the superclass.
        super(context, attrs);

        // We need to load the align, color and text size.
        align = attrs.getAttributeValue(null, "align");
        // Attributes are read with no namespace, so only unprefixed XML attributes are found. An
        // absent one stays null and its CSS property is omitted.
        color = attrs.getAttributeValue(null, "color");

        // Load and convert the font size.
        String fontSizeString = attrs.getAttributeValue(null, "fontSize");
        // Store the font size, or keep the default without one.
        if (fontSizeString != null) {
            // Everything but digits and dots is dropped, so "9sp" becomes 9 and "12.5dp" becomes
            // 12.5. A minus sign is dropped too, so "-3" reads as 3. A value with no digits left
            // makes parseFloat throw from the constructor.
            fontSizeString = fontSizeString.replaceAll("[^\\d.]", "");
            fontSize = Float.parseFloat(fontSizeString);
        }

        // Finally disable the background of the actual browser view.
        setBackgroundColor(0x00000000);

        // Switch to a software layer where setLayerType is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            // Call setLayerType.
            try {
                // The method is looked up and invoked reflectively. Any failure is swallowed and
                // the view keeps its default layer type.
                Method setLayerType = View.class.getMethod("setLayerType", int.class, Paint.class);
                setLayerType.invoke(this, View.LAYER_TYPE_SOFTWARE, new Paint());
            }

            // Ignore failures to call setLayerType.
            catch (Exception e) { }
        }

        // Draw the scroll bars outside the content as an overlay.
        setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    }

    /* Rebuilds the HTML from the parameters and reloads it in the view. */
    public void updateHTML() {

        // Create the string builder that constructs our HTML.
        StringBuilder html = new StringBuilder();

        // Start the basic HTML.
        html.append("<html><head>");

        // Declare the UTF-8 encoding explicitly.
        html.append("<meta http-equiv='Content-Type' content='text/html; charset=utf-8'>");

        // Start the style.
        html.append("<style>");

        // We need to set up our custom font.
        html.append("@font-face {");
        html.append("font-family: TallaviaFutura;");

        if ("vi".equals(LocalizationManager.getCurrentLanguageCode())) {
            html.append("src: url('Fonts/Arial.ttf');");
        }
        else {
            html.append("src: url('Fonts/FuturaStd-Medium.otf');");
        }

        html.append("}");

        // Add the class for the body.
        html.append("body{");
        html.append("margin:0;");
        html.append("padding:0;");
        html.append("background-color:transparent;");
        html.append("}");

        // We need to add the top style element.
        html.append("div{font-family:'TallaviaFutura';");

        // Add the values as passed from the XML file.
        if (align != null) html.append("text-align:" + align + ";");
        if (color != null) html.append("color: " + color + ";");

        // Multiply the sizes by a multiplier.
        float multiplier = 1.5f;

        // If a font size is provided.
        if (fontSize > 0) html.append("font-size: " + fontSize * multiplier + "px;");

        // We also need to add in the proper line height for this text.
        if (lineHeight > 0) html.append("line-height: " + lineHeight * multiplier + "px;");

        // Enable vertical scrolling via CSS.
        if (scrolling) html.append("overflow-y: scroll;");

        // Finish the style part.
        html.append("}");
        html.append("</style></head>");

        // Add the field tags. Currently only one field will be supported.
        html.append("<body><div>");
        // The text is appended without escaping, so any markup in it is rendered. Changes to text
        // or the style fields only show after updateHTML runs again, and the constructor never
        // calls it.
        html.append(text);
        html.append("</div></body>");

        // Now we can reload the web view with the values from this buffer.
        loadDataWithBaseURL("file:///android_asset/", html.toString(), "text/html", null, null);
    }
}
