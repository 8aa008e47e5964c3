// Stand-in for the topology database: the remote observer told of managed object updates.
package com.adventnet.nms.topodb;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface TopoObserver extends Remote {
    void update(String updateType, ManagedObject mo) throws RemoteException;

    void update(String type, String host) throws RemoteException;
}
