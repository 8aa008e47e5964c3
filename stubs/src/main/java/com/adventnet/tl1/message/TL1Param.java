// Stand-in for the TL1 API: one parameter of a text block line ("name=value" or positional).
package com.adventnet.tl1.message;

public class TL1Param
{
    private String name;
    private String value;

    /**
     * @param name the parameter name, null for a positional parameter
     */
    public TL1Param(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getParamValueString()
    {
        return value;
    }

    public String toString()
    {
        return name == null ? value : name + "=" + value;
    }
}
