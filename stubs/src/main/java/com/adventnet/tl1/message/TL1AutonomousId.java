// Stand-in for the TL1 API: the autonomous id line (alarm code, ATAG, output code).
package com.adventnet.tl1.message;

/**
 * Autonomous id line, e.g. "** 7 REPT ALM EQPT"; the output code is the verb with its modifiers.
 */
public class TL1AutonomousId
{
    private String alarmCode;
    private String aTag;
    private String outputCode;

    public TL1AutonomousId(String alarmCode, String aTag, String outputCode)
    {
        this.alarmCode = alarmCode;
        this.aTag = aTag;
        this.outputCode = outputCode;
    }

    public String getAlarmCode()
    {
        return alarmCode;
    }

    public Object getATag()
    {
        return aTag;
    }

    public String getOutputCode()
    {
        return outputCode;
    }

    public String toString()
    {
        return (alarmCode.length() < 2 ? alarmCode + " " : alarmCode) + " " + aTag + " " + outputCode;
    }
}
