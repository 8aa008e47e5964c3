// Stand-in for the TL1 API: the response id line (ctag and completion code) of a response.
package com.adventnet.tl1.message;

/**
 * Response id line, e.g. "M  12 COMPLD".
 */
public class TL1ResponseId
{
    private String correlationTag;
    private String completionCode;

    public TL1ResponseId(String correlationTag, String completionCode)
    {
        this.correlationTag = correlationTag;
        this.completionCode = completionCode;
    }

    public String getCorrelationTag()
    {
        return correlationTag;
    }

    public String getCompletionCode()
    {
        return completionCode;
    }

    public String toString()
    {
        return "M  " + correlationTag + " " + completionCode;
    }
}
