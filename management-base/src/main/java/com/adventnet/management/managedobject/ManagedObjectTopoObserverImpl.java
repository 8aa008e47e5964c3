/*
 * Receives managed object updates from topology and passes each one on synchronously to every
 * MOObserver in moo, packed as a ManagedObjectPDU. An observer whose callback throws is removed
 * from the list, and the remaining observers still run. Any other failure during an update is
 * printed only when debug is on.
 */
package com.adventnet.management.managedobject;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.TopoObserver;

import java.rmi.RemoteException;
import java.util.Vector;

//! TopoObserver implementation that forwards managed object updates to the registered MOObservers
public class ManagedObjectTopoObserverImpl implements TopoObserver {
    public ManagedObjectApiHandlerIfc moapi = null;
    public Vector moo = new Vector();
    public boolean debug = false;
    public void update(String utype, ManagedObject mobj)throws RemoteException{
	try{//currently synchronus callbacks
	    int cstatus = mobj.getStatus();
	    
	    boolean manage = mobj.getManaged();
	    
	    ManagedObjectPDU pdu = new ManagedObjectPDU(mobj.getName(),utype,cstatus,manage);
	    print("Update Received for ManagedObject"+mobj.getName());
	    if(moo != null)
		{
		    // Iterates over an array snapshot, so removeObserver, called from the catch below, can
		    // shrink the Vector without disturbing this loop.
		    Object obsarray[] = moo.toArray();
		    for(int i=0; i<obsarray.length; i++) {
			try{
			    print("MOObserver CalledBack"+obsarray[i]);
			    
			    ((MOObserver)obsarray[i]).update(utype,pdu);
			}catch(Throwable e){System.out.println("Exception While Dispatching Event "+e+" Observer Removed "+ obsarray[i]);removeObserver((MOObserver)obsarray[i]);}
		    }
		}
	} catch(Throwable e) {
	    print("Exception While Dispatching Event"+e);
	}
    }
    
    /**
     * Host-level updates are ignored.
     */
    public void update(String type, String host) throws RemoteException {
    }
    
    public void addObserver(MOObserver mos) {
	print("MOObserver Added"+mos);
	moo.addElement(mos);
    }

    public boolean removeObserver(MOObserver mos) {
	print("MOObserver Deleted"+mos);
	return(moo.removeElement(mos));
    }


    //for debugging
    public void setDebug(boolean stat)
    {
	debug = stat;
    }

    public void print(String msg)
    {
	if(debug)
	    System.out.println(msg);
    }
}
