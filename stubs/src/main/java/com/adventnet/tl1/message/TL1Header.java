// Stand-in for the TL1 API: the header line of response and autonomous messages.
package com.adventnet.tl1.message;

/**
 * Header line: source id, date and time, e.g. "   NE1 26-12-17 21:38:20".
 */
public class TL1Header
{
    private String sourceId;
    private String date;
    private String time;

    public TL1Header(String sourceId, String date, String time)
    {
        this.sourceId = sourceId;
        this.date = date;
        this.time = time;
    }

    public String getSourceId()
    {
        return sourceId;
    }

    public Object getDate()
    {
        return date;
    }

    public Object getTime()
    {
        return time;
    }

    public String toString()
    {
        return "   " + sourceId + " " + date + " " + time;
    }
}
