// Stand-in for the topology database: a managed object with its name, status and managed flag.
package com.adventnet.nms.topodb;

import java.io.Serializable;

public class ManagedObject implements Serializable {
    private String name;
    private int status;
    private boolean managed;

    public ManagedObject(String name, int status, boolean managed) {
        this.name = name;
        this.status = status;
        this.managed = managed;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public boolean getManaged() {
        return managed;
    }
}
