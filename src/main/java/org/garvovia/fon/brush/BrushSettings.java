/*
 * Global brush state held in static fields. Size starts at 10, the colours and the background
 * colour come from Preferences when the class loads, and the brush type comes from
 * Preferences.getBrushType(). The setters only change these in-memory fields. Tool reads size and
 * colours when it is constructed and again on each touchDown through applyDefaults, so a change
 * here shows in the next stroke, not in the one being drawn.
 */
package org.garvovia.fon.brush;

import org.garvovia.fon.util.Preferences;

public class BrushSettings
{
    private static int size = 10;
    private static int color = (int) Preferences.getValue( Preferences.PrefKey.DRAWCOLOR_KEY );
    private static int secondaryColor = (int) Preferences.getValue( Preferences.PrefKey.DRAWCOLOR2_KEY );
    /**
     * The background colour is loaded from preferences like the colors. The background image has
     * no preference backing and starts as null.
     */
    private static int backgroundColor = (int) Preferences.getValue( Preferences.PrefKey.DRAWBGCOLOR_KEY );
    private static String backgroundImage = null;
    /**
     * Read once at class load; after that, setType decides what BrushType.createCurrent builds.
     */
    private static BrushType type = Preferences.getBrushType();

    public static BrushType getType()
    {
        return type;
    }

    public static void setSize( int size )
    {
        BrushSettings.size = size;
    }

    public static void setBackgroundImage( String backgroundImage )
    {
        BrushSettings.backgroundImage = backgroundImage;
    }

    public static void setType( BrushType type )
    {
        BrushSettings.type = type;
    }

    public static int getSize()
    {
        return size;
    }

    public static void setColor( int color )
    {
        BrushSettings.color = color;
    }

    public static int getColor()
    {
        return color;
    }

    public static void setSecondaryColor( int secondaryColor )
    {
        BrushSettings.secondaryColor = secondaryColor;
    }

    public static int getSecondaryColor()
    {
        return secondaryColor;
    }

    public static void setBackgroundColor( int backgroundColor )
    {
        BrushSettings.backgroundColor = backgroundColor;
    }

    public static int getBackgroundColor()
    {
        return backgroundColor;
    }

    public static String getBackgroundImage()
    {
        return backgroundImage;
    }
}
