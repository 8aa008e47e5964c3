package com.adventnet.management.managedobject;

import com.adventnet.management.Event;
import com.adventnet.management.MSEventFilter;

import java.util.Date;

/**
 * ManagedObjectEventFilter class is used to convert ManagedObjectPDU to Event.
 * The PDU received from the managed object observer update is converted, setting
 * properties like entity and node as the managed object name.
 */
public class ManagedObjectEventFilter implements MSEventFilter{

/**
 * Converts the ManagedObjectPDU to Event in order to support to the alarm view.
 * Event contains attributes like Entity and Node as managedobject name.
 * @param obj ManagedObjectPDU
 */
    public Event filterEvent (Object obj)
    {        
        ManagedObjectPDU pdu= (ManagedObjectPDU)obj;
        Event ev = new ManagedObjectEvent();
                  
        long time = new Date().getTime();
        ev.setTime(time);
        ev.setDomain("");
        ev.setNetwork("");
        
        ev.setUserProperty("ManagedObjectName", pdu.moname);
	ev.setUserProperty("UpdateType", pdu.updateType);
	ev.setUserProperty("Status", String.valueOf(pdu.currentStatus));
	ev.setUserProperty("Manage", String.valueOf(pdu.managable));
	
	String moname=pdu.moname;
	ev.setEntity(moname);
	ev.setNode(moname);
        return (ev);
    }


}
