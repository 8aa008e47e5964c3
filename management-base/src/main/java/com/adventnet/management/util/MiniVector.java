package com.adventnet.management.util;

import java.util.Vector;

/**
 * The synchronized list the protocol providers keep their listeners in.
 */
public class MiniVector extends Vector {
    public MiniVector() {
    }
}
