// Stand-in for a TL1 network element: answers TL1 input messages over TCP from a small
// in-memory state of equipment slots and their alarms, and reports alarm changes autonomously.
package com.adventnet.tl1.ne;

import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.parser.TL1InputMessageParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Commands: RTRV-HDR; RTRV-ALM-ALL; RTRV-EQPT (an AID, or ALL/empty for every slot); ED-EQPT with
 * payload "NAME=value,..." (TYPE, PST IS|OOS, TEMP, TEMPTH); DGN-EQPT, which is acknowledged with
 * IP at once and answered 2 s later. Unknown verbs (IICM), TIDs (IITA), AIDs
 * (IIAC), parameter names (IPNV) and values (IDNV) are denied with that error code. An edit that
 * changes a slot's alarms (PST=OOS major OOS, TEMP at TEMPTH-5 minor TEMPWARN, TEMP at TEMPTH
 * critical HITEMP) sends REPT ALM EQPT to every connection, with alarm code A when cleared.
 */
public class TL1NetworkElement
{
    private static final String[] NAMES = {"TYPE", "PST", "TEMP", "TEMPTH"};

    private final String tid = "NE1";
    private int port;
    private final long slowReplyDelay = 2000;
    private ServerSocket server;
    private final List conns = new CopyOnWriteArrayList();
    /** AID -> parameters (empty for an unprovisioned slot) */
    private final Map equipment = new TreeMap();
    /** "AID,COND" -> {notification code, condition, service effect, date, time, description} */
    private final Map alarms = new LinkedHashMap();
    private int atag = 0;

    public TL1NetworkElement(int port)
    {
        this.port = port;
        slot("SLOT-1", "OC48", 40);
        slot("SLOT-2", "OC12", 35);
        equipment.put("SLOT-3", new LinkedHashMap());
    }

    private void slot(String aid, String type, int temp)
    {
        Map p = new LinkedHashMap();
        p.put("TYPE", type);
        p.put("PST", "IS");
        p.put("TEMP", Integer.toString(temp));
        p.put("TEMPTH", "60");
        equipment.put(aid, p);
    }

    /**
     * Listens on the loopback address; port 0 picks a free port (see getPort).
     */
    public void start() throws IOException
    {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        port = server.getLocalPort();
        Thread t = new Thread(new Runnable() {
            public void run()
            {
                accept();
            }
        }, "TL1NE-accept-" + port);
        t.setDaemon(true);
        t.start();
    }

    public int getPort()
    {
        return port;
    }

    /**
     * Closes the listener and every connection.
     */
    public void stop() throws IOException
    {
        server.close();
        for (Iterator it = conns.iterator(); it.hasNext();)
        {
            ((Socket) it.next()).close();
        }
    }

    private void accept()
    {
        try
        {
            while (true)
            {
                final Socket s = server.accept();
                conns.add(s);
                Thread t = new Thread(new Runnable() {
                    public void run()
                    {
                        serve(s);
                    }
                }, "TL1NE-conn");
                t.setDaemon(true);
                t.start();
            }
        }
        catch (IOException e)
        {
            // listener closed
        }
    }

    private void serve(Socket s)
    {
        StringBuffer buf = new StringBuffer();
        boolean quoted = false;
        try
        {
            InputStream in = s.getInputStream();
            int c;
            while ((c = in.read()) != -1)
            {
                if (buf.length() == 0 && Character.isWhitespace((char) c))
                {
                    continue;
                }
                buf.append((char) c);
                if (c == '"')
                {
                    quoted = !quoted;
                }
                else if (c == ';' && !quoted)
                {
                    handle(s, buf.toString());
                    buf.setLength(0);
                }
            }
        }
        catch (IOException e)
        {
            // connection gone
        }
        conns.remove(s);
        try
        {
            s.close();
        }
        catch (IOException e)
        {
        }
    }

    private void handle(final Socket s, String text) throws IOException
    {
        TL1InputMessage msg;
        try
        {
            msg = new TL1InputMessageParser().parse(text);
        }
        catch (Exception e)
        {
            write(s, response("0", "DENY", deny("IISP", "Input, Invalid Syntax or Punctuation")));
            return;
        }
        final String ctag = msg.getCorrelationTag();
        String verb = msg.getCommandCode().toUpperCase();
        String aid = msg.getAccessId().toUpperCase();
        if (msg.getTargetId().length() > 0 && !msg.getTargetId().equalsIgnoreCase(tid))
        {
            write(s, response(ctag, "DENY", deny("IITA", "Input, Invalid Target identifier")));
        }
        else if (verb.equals("RTRV-HDR"))
        {
            write(s, response(ctag, "COMPLD", ""));
        }
        else if (verb.equals("RTRV-ALM-ALL"))
        {
            write(s, response(ctag, "COMPLD", alarmLines(null)));
        }
        else if (verb.equals("RTRV-EQPT"))
        {
            retrieve(s, ctag, aid);
        }
        else if (verb.equals("ED-EQPT"))
        {
            edit(s, ctag, aid, msg.getPayload());
        }
        else if (verb.equals("DGN-EQPT"))
        {
            final Map p = (Map) equipment.get(aid);
            if (p == null || p.isEmpty())
            {
                write(s, response(ctag, "DENY", deny("IIAC", "Input, Invalid Access identifier")));
                return;
            }
            write(s, "IP " + ctag + "\r\n<");
            Thread t = new Thread(new Runnable() {
                public void run()
                {
                    try
                    {
                        Thread.sleep(slowReplyDelay);
                        String result;
                        synchronized (TL1NetworkElement.this)
                        {
                            result = "IS".equals(p.get("PST")) && alarmLines(aid).length() == 0 ? "PASS" : "FAIL";
                        }
                        write(s, response(ctag, "COMPLD", "   \"" + aid + ":RESULT=" + result + "\"\r\n"));
                    }
                    catch (Exception e)
                    {
                        // connection gone
                    }
                }
            }, "TL1NE-slow");
            t.setDaemon(true);
            t.start();
        }
        else
        {
            write(s, response(ctag, "DENY", deny("IICM", "Input, Invalid Command")));
        }
    }

    private synchronized void retrieve(Socket s, String ctag, String aid) throws IOException
    {
        StringBuffer lines = new StringBuffer();
        if (aid.equals("ALL") || aid.equals(""))
        {
            for (Iterator it = equipment.keySet().iterator(); it.hasNext();)
            {
                lines.append(eqptLine((String) it.next()));
            }
        }
        else if (equipment.containsKey(aid))
        {
            lines.append(eqptLine(aid));
        }
        else
        {
            write(s, response(ctag, "DENY", deny("IIAC", "Input, Invalid Access identifier")));
            return;
        }
        write(s, response(ctag, "COMPLD", lines.toString()));
    }

    private String eqptLine(String aid)
    {
        Map p = (Map) equipment.get(aid);
        StringBuffer sb = new StringBuffer("   \"").append(aid);
        String sep = ":";
        for (Iterator it = p.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            sb.append(sep).append(e.getKey()).append('=').append(e.getValue());
            sep = ",";
        }
        return sb.append("\"\r\n").toString();
    }

    private void edit(Socket s, String ctag, String aid, String payload) throws IOException
    {
        List events = new ArrayList();
        synchronized (this)
        {
            Map p = (Map) equipment.get(aid);
            if (p == null)
            {
                write(s, response(ctag, "DENY", deny("IIAC", "Input, Invalid Access identifier")));
                return;
            }
            Map changes = new LinkedHashMap();
            String[] items = payload == null ? new String[0] : payload.split("[,:]");
            for (int i = 0; i < items.length; i++)
            {
                if (items[i].trim().length() == 0)
                {
                    continue;
                }
                int eq = items[i].indexOf('=');
                String name = eq < 0 ? items[i].trim().toUpperCase() : items[i].substring(0, eq).trim().toUpperCase();
                String value = eq < 0 ? "" : items[i].substring(eq + 1).trim().toUpperCase();
                if (!java.util.Arrays.asList(NAMES).contains(name))
                {
                    write(s, response(ctag, "DENY", deny("IPNV", "Input, Parameter Not Valid: " + name)));
                    return;
                }
                if (value.length() == 0 || (name.equals("PST") && !value.matches("IS|OOS"))
                    || (name.startsWith("TEMP") && !value.matches("-?[0-9]+")))
                {
                    write(s, response(ctag, "DENY", deny("IDNV", "Input, Data Not Valid: " + name)));
                    return;
                }
                changes.put(name, value);
            }
            if (changes.isEmpty())
            {
                write(s, response(ctag, "DENY", deny("IDNV", "Input, Data Not Valid: no parameters")));
                return;
            }
            p.putAll(changes);
            updateAlarms(aid, p, events);
        }
        write(s, response(ctag, "COMPLD", ""));
        for (int i = 0; i < events.size(); i++)
        {
            for (Iterator it = conns.iterator(); it.hasNext();)
            {
                try
                {
                    write((Socket) it.next(), (String) events.get(i));
                }
                catch (IOException e)
                {
                    // that connection is gone
                }
            }
        }
    }

    /**
     * Works out the slot's alarms from its parameters; each raised or cleared alarm adds an
     * autonomous message to events.
     */
    private void updateAlarms(String aid, Map p, List events)
    {
        Map want = new LinkedHashMap();
        if ("OOS".equals(p.get("PST")))
        {
            want.put("OOS", new String[] {"MJ", "Out of service", "**"});
        }
        if (p.get("TEMP") != null && p.get("TEMPTH") != null)
        {
            int temp = Integer.parseInt((String) p.get("TEMP"));
            int th = Integer.parseInt((String) p.get("TEMPTH"));
            if (temp >= th)
            {
                want.put("HITEMP", new String[] {"CR", "Temperature over threshold", "*C"});
            }
            else if (temp >= th - 5)
            {
                want.put("TEMPWARN", new String[] {"MN", "Temperature near threshold", "*"});
            }
        }
        Date now = new Date();
        String date = new SimpleDateFormat("MM-dd").format(now);
        String time = new SimpleDateFormat("HH-mm-ss").format(now);
        for (Iterator it = new ArrayList(alarms.keySet()).iterator(); it.hasNext();)
        {
            String key = (String) it.next();
            String cond = key.substring(key.indexOf(',') + 1);
            if (key.startsWith(aid + ",") && !want.containsKey(cond))
            {
                String[] a = (String[]) alarms.remove(key);
                events.add(autonomous("A", aid + ",EQPT:CL," + cond + "," + a[2] + "," + date + "," + time
                    + ":\\\"" + a[5] + " cleared\\\""));
            }
        }
        for (Iterator it = want.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String cond = (String) e.getKey();
            String[] w = (String[]) e.getValue();
            if (!alarms.containsKey(aid + "," + cond))
            {
                String effect = w[0].equals("MN") ? "NSA" : "SA";
                alarms.put(aid + "," + cond, new String[] {w[0], cond, effect, date, time, w[1]});
                events.add(autonomous(w[2], aid + ",EQPT:" + w[0] + "," + cond + "," + effect + "," + date + ","
                    + time + ":\\\"" + w[1] + "\\\""));
            }
        }
    }

    /**
     * Quoted lines of the active alarms, of every slot when aid is null.
     */
    private synchronized String alarmLines(String aid)
    {
        StringBuffer sb = new StringBuffer();
        for (Iterator it = alarms.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry e = (Map.Entry) it.next();
            String key = (String) e.getKey();
            String[] a = (String[]) e.getValue();
            String alarmAid = key.substring(0, key.indexOf(','));
            if (aid == null || aid.equals(alarmAid))
            {
                sb.append("   \"").append(alarmAid).append(",EQPT:").append(a[0]).append(',').append(a[1]).append(',')
                    .append(a[2]).append(',').append(a[3]).append(',').append(a[4]).append(":\\\"").append(a[5])
                    .append("\\\"\"\r\n");
            }
        }
        return sb.toString();
    }

    private String header()
    {
        return "\r\n\n   " + tid + " " + new SimpleDateFormat("yy-MM-dd HH:mm:ss").format(new Date()) + "\r\n";
    }

    private String response(String ctag, String code, String lines)
    {
        return header() + "M  " + ctag + " " + code + "\r\n" + lines + ";";
    }

    private String deny(String errorCode, String text)
    {
        return "   " + errorCode + "\r\n   /* " + text + " */\r\n";
    }

    private synchronized String autonomous(String alarmCode, String line)
    {
        atag++;
        return header() + (alarmCode.length() < 2 ? alarmCode + " " : alarmCode) + " " + atag
            + " REPT ALM EQPT\r\n   \"" + line + "\"\r\n;";
    }

    private void write(Socket s, String text) throws IOException
    {
        synchronized (s)
        {
            OutputStream out = s.getOutputStream();
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * Usage: TL1NetworkElement [port] (default 9099).
     */
    public static void main(String[] args) throws Exception
    {
        TL1NetworkElement ne = new TL1NetworkElement(args.length > 0 ? Integer.parseInt(args[0]) : 9099);
        ne.start();
        System.out.println("TL1 network element " + ne.tid + " listening on 127.0.0.1:" + ne.getPort());
        Thread.currentThread().join();
    }
}
