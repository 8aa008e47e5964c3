/*
 * Serializable value for one managed object update, holding its name, the update type, its status
 * code and its managed flag, all set once by the constructor.
 */
package com.adventnet.management.managedobject;

import java.io.Serializable;

public class ManagedObjectPDU implements Serializable{
    public String moname = null;
    public String updateType = null;
    public int currentStatus = 0;
    public boolean managable = false;
    public ManagedObjectPDU(String moname, String updateType, int currentStatus, boolean managable)
    {
	this.moname = moname;
	this.updateType = updateType;
	this.currentStatus = currentStatus;
	this.managable = managable;
    }
}
