/*
 * Registry that links each brush to a numeric id and its class. The static block runs after all
 * constants exist, filling an id-to-type table and a class-to-id table, and it ends the process if
 * two constants share an id. createCurrent turns the type held in BrushSettings into a new tool by
 * reflection, and Tool.getId maps a tool back to its id through idOf.
 */
package org.garvovia.fon.brush;

import java.util.Hashtable;

import org.garvovia.fon.exception.ErrorLogger;

public enum BrushType
{
    BASIC( 1, BasicBrush.class ),
    RIBBON( 2, RibbonBrush.class ),
    SMOOTH( 3, SmoothBrush.class ),
    SLICK( 4, SlickBrush.class ),
    VELO( 5, FreehandPen.class ),
    ARC( 6, ArcBrush.class ),
    SWIRL( 7, SwirlBrush.class ),
    SWIFT( 8, SwiftBrush.class ),
    FLO( 9, FlowBrush.class ),
    GLO( 10, GlowBrush.class ),
    BORD( 11, BorderBrush.class ),
    FLICK( 12, FlickBrush.class ),
    SUPO( 13, ScatterBrush.class );

    private static final Hashtable<Integer, BrushType> byId = new Hashtable<Integer, BrushType>();
    private static final Hashtable<Class, Integer> idByClass = new Hashtable<Class, Integer>();

    static
    {
        BrushType[] types = values();
        for ( BrushType type : types )
        {
            if ( byId.containsKey( type.getId() ) )
            {
                ErrorLogger.log( new Exception( "Duplicate message key " + type.getId() ) );
                System.exit( 1 );
            }
            byId.put( type.getId(), type );
            idByClass.put( type.getImplClass(), type.getId() );
        }
    }

    int id;
    Class implClass;

    BrushType( int id, Class implClass )
    {
        this.id = id;
        this.implClass = implClass;
    }

    public static int idOf( Class clazz )
    {
        // A class that is not in the table returns null here, and unboxing that null to int throws
        // NullPointerException.
        return idByClass.get( clazz );
    }

    public static BrushType fromId( int id )
    {
        // Gives null for an id that has no constant.
        return byId.get( id );
    }

    public static Tool createCurrent()
    {
        return BrushType.fromId( BrushSettings.getType().getId() ).newInstance();
    }

    public int getId()
    {
        return id;
    }

    public Class getImplClass()
    {
        return implClass;
    }

    public Tool newInstance()
    {
        Tool tool = null;
        try
        {
            // Needs a public no-argument constructor; on failure the exception is logged and null
            // is returned.
            tool = (Tool) this.implClass.newInstance();
        }
        catch ( Exception e )
        {
            ErrorLogger.log( e );
        }
        return tool;
    }
}
