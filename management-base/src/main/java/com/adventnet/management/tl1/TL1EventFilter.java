/*
 * Converts each autonomous TL1 message into a TL1Event stamped with the current time, carrying the
 * message text and object, a severity mapped from its alarm code, and its output code, header and
 * source id as user properties.
 */
package com.adventnet.management.tl1;

import com.adventnet.tl1.message.TL1AutonomousMessage;

import java.applet.Applet;

/**
 * An event filter implementation for TL1. Instances are converted to TL1Event objects
 */
public class TL1EventFilter implements com.adventnet.management.MSEventFilter
{
    /**
     * Default constructor.
     */
    public TL1EventFilter()
    {
	this(null); 
    }
    
    public TL1EventFilter(Applet a)
    {
    }
    
    
    /**
     * Filters TL1 events and converts them into TL1Event objects.
     *
     */
    public com.adventnet.management.Event filterEvent( Object o )
    {
       // The object must be a TL1AutonomousMessage or the cast throws ClassCastException.
       TL1AutonomousMessage m = (TL1AutonomousMessage)o;
       TL1Event e = new TL1Event();
       e.setTime(new java.util.Date().getTime());
       e.setText( o.toString() );
       e.setAutonomousMsg(m);
       String alarmCode = m.getAutoId().getAlarmCode();
       // Any alarm code other than critical, major or minor maps to NON_ALARM.
       if(alarmCode.equals(TL1AutonomousMessage.CRITICAL_ALARM))
       e.setSeverity(e.CRITICAL_ALARM);
       else if(alarmCode.equals(TL1AutonomousMessage.MAJOR_ALARM))
       e.setSeverity(e.MAJOR_ALARM);
       else if(alarmCode.equals(TL1AutonomousMessage.MINOR_ALARM))
       e.setSeverity(e.MINOR_ALARM);
       else
       e.setSeverity(e.NON_ALARM);
       String ocode = m.getAutoId().getOutputCode();
       e.setUserProperty("OutputCode",ocode);
       e.setUserProperty("Header", m.getHeader().toString());
       e.setUserProperty("Source",m.getHeader().getSourceId()); 
       return e;
    }
}
