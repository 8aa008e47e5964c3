// Stand-in for the SNMP beans: an SNMP table polled from an agent.
package com.adventnet.snmp.beans;

public class SnmpTable
{
}
