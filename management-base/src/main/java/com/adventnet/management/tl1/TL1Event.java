package com.adventnet.management.tl1;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 *  A convenience wrapper class for handling TL1 events. When filtering events,
 *  the properties of clients may vary based on the management settings of the target it
 *  is managing. Instead of using a commonly used union of property fields for all events,
 *  clients may find using an event wrapper class is more straightforward and useful
 *
 *  @see com.adventnet.management.Event
 */
public class TL1Event extends com.adventnet.management.Event
{
    /**
     * Critical alarms.
     */
    public static final int CRITICAL_ALARM = 1;

    /**
     * Major alarms.
     */
    public static final int MAJOR_ALARM = 2;

    /**
     * minor alarms.
     */
    public static final int MINOR_ALARM = 3;
    
    /**
     * Non alarms
     */
    public static final int NON_ALARM = 4;
    private Object eventObject = null;
        
    /**
     * Returns a java.util.Properties object containing this events properties.
     */
    public Properties getProperties()
    {
        Properties p = new Properties();
        try
        {
            // Each property is stored as a string so that setProperties can parse it back.
            if( getText() != null )
                p.put( "Text", getText() );
            p.put( "Severity", Integer.toString( getSeverity() ) );
            p.put( "Time", Long.toString(getTime() ));
            Hashtable t = getUserProperties();
            if (t != null)
            {
                // Keys and values are read in two passes from the same table, so they are assumed
                // to pair up by position. This holds only while the table is not changed between
                // the passes.
                String[] s = new String[t.size()];
                String [] name = new String[t.size()];
                int i = 0;
                for (Enumeration e=t.keys(); e.hasMoreElements();)
                {
                    name[i] = e.nextElement().toString();
                    i++;
                }
                i = 0;
                
                for (Enumeration e=t.elements(); e.hasMoreElements();)
                {
                    s[i] = e.nextElement().toString();
                    i++;
                }
                
                // A null key or value would throw at toString, and the catch then returns null,
                // not a partial result.
                for (i=0; i<t.size(); i++)
                    p.put(name[i], s[i]);
            } 
            return p;
        }
        catch(Exception e)
        {
            System.err.println( "Error getting properties of TL1Event:"+e );
            return null;
        }
    }
    
    /**
     * Copy this event's properties from another event.
     */
    public void copy( com.adventnet.management.Event e )
    {
        if( e == null )
            return;
        // This goes through Properties, so only string forms of user properties are copied.
        setProperties( e.getProperties() );
    }
    
    /**
     * Set this event's properties to those in supplied java.util.Properties
     * object.
     */
    public void setProperties( Properties p )
    {
        // The removals alter the caller's Properties, so that Text, Severity and Time are not also
        // stored as user properties by the loop below. A non-numeric Severity or Time throws
        // NumberFormatException.
        if (p.get("Text") != null)
            setText( p.remove( "Text" ).toString() );
        if (p.get("Severity")!= null)
            setSeverity( Integer.parseInt( p.remove( "Severity" ).toString() ));
        if (p.get("Time")!= null)
            setTime( Long.parseLong( p.remove( "Time" ).toString() ));
        for( Enumeration e = p.propertyNames(); e.hasMoreElements(); )
        {
            String s = (String)e.nextElement();
            setUserProperty( s, p.getProperty( s ) );
        }
    }
    /**
     * sets the autonomous message
     * @param obj Object
     */
    
    public void setAutonomousMsg(Object obj) {
        this.eventObject = obj;
    }
    
    /**
     * gets the autonomous message
     */
    
    public Object getAutonomousMsg() {
        return this.eventObject;   
    }  
}
