// Stand-in for the SNMP beans: base of the SNMP beans.
package com.adventnet.snmp.beans;

public class SnmpServer
{
}
