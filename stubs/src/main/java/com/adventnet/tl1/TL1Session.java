// Stand-in for the TL1 API: a TL1 session over TCP (or a transport provider) that matches
// replies to requests by correlation tag.
package com.adventnet.tl1;

import com.adventnet.tl1.message.TL1AckMessage;
import com.adventnet.tl1.message.TL1AutonomousMessage;
import com.adventnet.tl1.message.TL1InputMessage;
import com.adventnet.tl1.message.TL1Message;
import com.adventnet.tl1.message.TL1ResponseMessage;
import com.adventnet.tl1.parser.TL1MessageParser;
import com.adventnet.tl1.transport.TL1TransportProvider;

import java.applet.Applet;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * syncSend waits past IP/PF acknowledgements (each one restarts the timeout) for the final
 * reply and gives null on timeout. Replies to send, timeouts and autonomous messages go to the
 * TL1Clients; a lost connection goes to the ConnectionListener.
 */
public class TL1Session
{
    private TL1API api;
    private Socket socket;
    private TL1TransportProvider transport;
    private boolean transportEnabled = false;
    private InputStream in;
    private OutputStream out;
    private String host = "";
    private int port = -1;
    private int timeout = 5000;
    private boolean log = false;
    private volatile boolean open = false;
    private Vector clients = new Vector();
    private ConnectionListener connectionListener;
    private ConnectionHandler connectionHandler;
    private MessageFormatter formatter;
    /** ctag -> Pending, for requests waiting for their final reply */
    private Hashtable pending = new Hashtable();

    private static class Pending
    {
        boolean sync;
        long deadline;
        TL1Message reply;
        boolean done;
    }

    public TL1Session(TL1API api)
    {
        this.api = api;
    }

    public void open(String host, int port) throws Exception
    {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), 5000);
        this.socket = s;
        this.host = host;
        this.port = port;
        connected(s.getInputStream(), s.getOutputStream());
    }

    public void open(String host, int port, Applet applet) throws Exception
    {
        open(host, port);
    }

    /**
     * Opens the session through its transport provider, which must be set and enabled.
     */
    public void open(Hashtable options) throws Exception
    {
        if (!transportEnabled || transport == null)
        {
            throw new IllegalStateException("No transport provider enabled");
        }
        transport.open(options);
        Object h = options.get("host");
        Object p = options.get("port");
        host = h == null ? "" : h.toString();
        try
        {
            port = p == null ? -1 : Integer.parseInt(p.toString().trim());
        }
        catch (NumberFormatException e)
        {
            port = -1;
        }
        connected(transport.getInputStream(), transport.getOutputStream());
    }

    private void connected(InputStream in, OutputStream out) throws Exception
    {
        this.in = in;
        this.out = out;
        open = true;
        api.addSession(this);
        Thread reader = new Thread(new Runnable() {
            public void run()
            {
                readLoop();
            }
        }, "TL1Session-" + host + ":" + port);
        reader.setDaemon(true);
        reader.start();
        if (connectionHandler != null)
        {
            connectionHandler.connectionEstablished(this);
        }
    }

    public void close()
    {
        if (!open)
        {
            return;
        }
        open = false;
        api.removeSession(this);
        try
        {
            if (transport != null && transportEnabled)
            {
                transport.close();
            }
            if (socket != null)
            {
                socket.close();
            }
        }
        catch (Exception e)
        {
            log("close: " + e);
        }
        releaseWaiters();
    }

    public String getTargetHost()
    {
        return host;
    }

    public int getTargetPort()
    {
        return port;
    }

    /**
     * Timeout in milliseconds for each request.
     */
    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setLog(boolean log)
    {
        this.log = log;
    }

    public void addTL1Client(TL1Client client)
    {
        if (!clients.contains(client))
        {
            clients.addElement(client);
        }
    }

    public void setConnectionListener(ConnectionListener listener)
    {
        connectionListener = listener;
    }

    public void setConnectionHandler(ConnectionHandler handler)
    {
        connectionHandler = handler;
    }

    public void setMessageFormatter(MessageFormatter formatter)
    {
        this.formatter = formatter;
    }

    public void enableTransportProvider(boolean enable)
    {
        transportEnabled = enable;
    }

    public void setTransportProvider(TL1TransportProvider provider)
    {
        transport = provider;
    }

    public TL1TransportProvider getTransportProvider()
    {
        return transport;
    }

    /**
     * Sends without waiting; the replies and a timeout reach the TL1Clients.
     */
    public void send(TL1Message msg) throws Exception
    {
        String ctag = ctagOf(msg);
        if (ctag != null)
        {
            Pending p = new Pending();
            p.deadline = System.currentTimeMillis() + timeout;
            pending.put(ctag, p);
        }
        write(msg);
    }

    /**
     * Sends and waits for the final reply with the message's ctag; null on timeout or
     * connection loss.
     */
    public TL1Message syncSend(TL1Message msg) throws Exception
    {
        String ctag = ctagOf(msg);
        if (ctag == null)
        {
            throw new IllegalArgumentException("syncSend needs an input message with a ctag");
        }
        Pending p = new Pending();
        p.sync = true;
        p.deadline = System.currentTimeMillis() + timeout;
        pending.put(ctag, p);
        try
        {
            write(msg);
            synchronized (p)
            {
                long left;
                while (!p.done && open && (left = p.deadline - System.currentTimeMillis()) > 0)
                {
                    p.wait(left);
                }
                return p.reply;
            }
        }
        finally
        {
            pending.remove(ctag);
        }
    }

    private static String ctagOf(TL1Message msg)
    {
        if (msg instanceof TL1InputMessage)
        {
            String ctag = ((TL1InputMessage) msg).getCorrelationTag();
            return ctag == null ? null : ctag.trim();
        }
        return null;
    }

    private void write(TL1Message msg) throws IOException
    {
        if (!open)
        {
            throw new IOException("TL1Session is not open");
        }
        String text = formatter != null ? formatter.format(msg) : msg.toString();
        log("sent: " + text);
        synchronized (out)
        {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        }
    }

    /**
     * Reads messages until the connection ends. A message ends with ';' or '>' (response,
     * autonomous) or '<' (acknowledgement) as the first character of a line outside quotes.
     */
    private void readLoop()
    {
        StringBuffer buf = new StringBuffer();
        boolean quoted = false;
        boolean lineStart = true;
        try
        {
            int c;
            while ((c = in.read()) != -1)
            {
                buf.append((char) c);
                if (c == '"' && !(buf.length() > 1 && buf.charAt(buf.length() - 2) == '\\'))
                {
                    quoted = !quoted;
                }
                if (!quoted && lineStart && (c == ';' || c == '>' || c == '<'))
                {
                    dispatch(buf.toString());
                    buf.setLength(0);
                }
                if (c == '\r' || c == '\n')
                {
                    lineStart = true;
                    quoted = false;
                }
                else if (c != ' ' && c != '\t')
                {
                    lineStart = false;
                }
            }
        }
        catch (IOException e)
        {
            log("read: " + e);
        }
        if (open)
        {
            open = false;
            api.removeSession(this);
            releaseWaiters();
            if (connectionListener != null)
            {
                connectionListener.processConnectionDown(this);
            }
        }
    }

    private void dispatch(String text)
    {
        log("received: " + text);
        TL1Message msg;
        try
        {
            msg = new TL1MessageParser(text).getObject();
        }
        catch (Exception e)
        {
            for (int i = 0; i < clients.size(); i++)
            {
                ((TL1Client) clients.elementAt(i)).processErrorMessage(this, "Unparsable message: " + text);
            }
            return;
        }
        String ctag = null;
        boolean fin = true;
        if (msg instanceof TL1AckMessage)
        {
            TL1AckMessage ack = (TL1AckMessage) msg;
            ctag = ack.getCorrelationTag().trim();
            fin = !(TL1AckMessage.IN_PROGRESS.equals(ack.getAckCode())
                || TL1AckMessage.PRINTOUT_FOLLOWS.equals(ack.getAckCode()));
        }
        else if (msg instanceof TL1ResponseMessage)
        {
            ctag = ((TL1ResponseMessage) msg).getResponseId().getCorrelationTag().trim();
        }
        Pending p = ctag == null ? null : (Pending) pending.get(ctag);
        if (p != null)
        {
            synchronized (p)
            {
                if (fin)
                {
                    pending.remove(ctag);
                    p.reply = msg;
                    p.done = true;
                }
                else
                {
                    p.deadline = System.currentTimeMillis() + timeout;
                }
                p.notifyAll();
            }
            if (p.sync)
            {
                return;
            }
        }
        if (msg instanceof TL1AutonomousMessage)
        {
            ctag = null;
        }
        for (int i = 0; i < clients.size(); i++)
        {
            ((TL1Client) clients.elementAt(i)).callback(this, msg, ctag);
        }
    }

    /**
     * Reports requests sent with send whose time is up (called by the TL1API timer).
     */
    void checkTimeouts()
    {
        long now = System.currentTimeMillis();
        for (Enumeration e = pending.keys(); e.hasMoreElements();)
        {
            String ctag = (String) e.nextElement();
            Pending p = (Pending) pending.get(ctag);
            if (p != null && !p.sync && p.deadline <= now && pending.remove(ctag) != null)
            {
                for (int i = 0; i < clients.size(); i++)
                {
                    ((TL1Client) clients.elementAt(i)).callback(this, null, ctag);
                }
            }
        }
    }

    private void releaseWaiters()
    {
        for (Enumeration e = pending.elements(); e.hasMoreElements();)
        {
            Pending p = (Pending) e.nextElement();
            synchronized (p)
            {
                p.notifyAll();
            }
        }
    }

    private void log(String s)
    {
        if (log)
        {
            System.out.println("TL1Session " + host + ":" + port + " " + s);
        }
    }
}
