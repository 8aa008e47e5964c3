// Stand-in for the SNMP API: the OCTET STRING value type.
package com.adventnet.snmp.snmp2;

public class SnmpString extends SnmpVar
{
}
