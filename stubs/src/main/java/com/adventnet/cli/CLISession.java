// Stand-in for the CLI API: a command-line session to a device over a transport (telnet, SSH).
package com.adventnet.cli;

import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.CLITransportProvider;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Opens the transport class named by setTransportProviderClassName, logs in with the prompts of its
 * options and then exchanges commands: syncSend writes a command and reads up to the message's
 * prompt (or the shell prompt), answering each promptAction key it meets with its value. A reply
 * that times out keeps the data so far and is marked partial, as is a reply whose first line, or
 * first line after an answered prompt, is a device error (it starts with '%'). Output that arrives with no request pending goes to the
 * CLIClients with message id 0.
 */
public class CLISession
{
    /** Milliseconds for connecting and logging in, and for a request that sets no timeout. */
    public static final int DEFAULT_TIMEOUT = 5000;
    /** With an empty prompt, a reply ends after this many quiet milliseconds. */
    private static final int QUIET_TIME = 300;

    private final CLIProtocolOptions options;
    private String transportClassName = "com.adventnet.cli.transport.TelnetTransportImpl";
    private CLITransportProvider transport;
    private OutputStream out;
    private final Vector clients = new Vector();
    private boolean debug = false;
    private int debugLevel = 1;
    private boolean ignoreSpecialCharacters = false;

    private final Object lock = new Object();
    private final Object exchangeLock = new Object();
    private final StringBuilder received = new StringBuilder();
    private final StringBuilder idle = new StringBuilder();
    private boolean pending = true;
    private boolean eof = false;
    private long lastData = 0;
    private volatile boolean opened = false;
    private boolean allocated = false;
    private ExecutorService notifier;

    /** The flag is what the providers pass (false); this stand-in keeps no connection pool. */
    public CLISession(CLIProtocolOptions options, boolean pooled)
    {
        this.options = options;
    }

    public void setTransportProviderClassName(String className)
    {
        transportClassName = className;
    }

    public CLIResourceManager getResourceManager()
    {
        return CLIResourceManager.getInstance();
    }

    public void setDebug(boolean debug)
    {
        this.debug = debug;
    }

    public void setDebugLevel(int level)
    {
        debugLevel = level;
    }

    /** With true, control characters (escape, bell, backspace...) are dropped from replies. */
    public void setIgnoreSpecialCharacters(boolean ignore)
    {
        ignoreSpecialCharacters = ignore;
    }

    public void addCLIClient(CLIClient client)
    {
        if (!clients.contains(client))
            clients.addElement(client);
    }

    public int getCLIClientsSize()
    {
        return clients.size();
    }

    public void open() throws Exception
    {
        getResourceManager().allocate();
        allocated = true;
        try
        {
            transport = (CLITransportProvider)Class.forName(transportClassName).getDeclaredConstructor().newInstance();
            transport.open(options, DEFAULT_TIMEOUT);
            out = transport.getOutputStream();
            notifier = Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "CLISession notifier");
                t.setDaemon(true);
                return t;
            });
            final InputStream in = transport.getInputStream();
            Thread reader = new Thread(() -> readLoop(in), "CLISession reader");
            reader.setDaemon(true);
            reader.start();
            login();
        }
        catch (Exception e)
        {
            close();
            throw e;
        }
        synchronized (lock)
        {
            received.setLength(0);
            pending = false;
        }
        opened = true;
    }

    private void login() throws Exception
    {
        long deadline = System.currentTimeMillis() + DEFAULT_TIMEOUT;
        int mark = 0;
        String loginPrompt = null;
        if (options instanceof TelnetProtocolOptionsImpl)
            loginPrompt = ((TelnetProtocolOptionsImpl)options).getLoginPrompt();
        if (!isEmpty(loginPrompt))
        {
            if (waitFor(new String[] {loginPrompt}, deadline, mark) != 0)
                throw new Exception("No login prompt '" + loginPrompt + "' from " + options.getRemoteHost());
            mark = receivedLength();
            write(options.getLoginName() + "\r\n");
            String passwdPrompt = ((TelnetProtocolOptionsImpl)options).getPasswdPrompt();
            if (!isEmpty(passwdPrompt))
            {
                if (waitFor(new String[] {passwdPrompt}, deadline, mark) != 0)
                    throw new Exception("No password prompt '" + passwdPrompt + "' from " + options.getRemoteHost());
                mark = receivedLength();
                write(options.getPassword() + "\r\n");
            }
        }
        String[] ends = isEmpty(loginPrompt) ? new String[] {prompt(options.getPrompt())}
            : new String[] {prompt(options.getPrompt()), loginPrompt};
        if (waitFor(ends, deadline, mark) != 0)
            throw new Exception("Login to " + options.getRemoteHost() + " refused or no prompt: " + clean(received()).trim());
    }

    /**
     * Sends the command and waits for its reply. Returns a new message with the reply as data and
     * the request's message id.
     */
    public CLIMessage syncSend(CLIMessage msg) throws Exception
    {
        synchronized (exchangeLock)
        {
            if (!opened)
                throw new Exception("CLI session is not open");
            String command = (String)msg.getData();
            String prompt = prompt(msg.getCLIPrompt() != null ? msg.getCLIPrompt() : options.getPrompt());
            Properties actions = msg.getCLIPromptAction();
            List<String> patterns = new ArrayList<String>();
            patterns.add(prompt);
            if (actions != null)
            {
                for (Enumeration e = actions.propertyNames(); e.hasMoreElements();)
                    patterns.add((String)e.nextElement());
            }
            String[] pats = patterns.toArray(new String[0]);
            long deadline = System.currentTimeMillis() + (msg.getRequestTimeout() > 0 ? msg.getRequestTimeout() : DEFAULT_TIMEOUT);
            synchronized (lock)
            {
                received.setLength(0);
                idle.setLength(0);
                pending = true;
            }
            try
            {
                write(command + "\r\n");
                int mark = 0;
                boolean complete = false;
                while (true)
                {
                    int r = waitFor(pats, deadline, mark);
                    if (r == 0)
                    {
                        complete = true;
                        break;
                    }
                    if (r < 0)
                        break;
                    mark = receivedLength();
                    write(actions.getProperty(pats[r]));
                }
                return reply(msg, command, received(), prompt, complete, mark);
            }
            finally
            {
                synchronized (lock)
                {
                    pending = false;
                }
            }
        }
    }

    /** Sends the command in the background; the reply goes to the CLIClients. Returns the message id. */
    public int send(final CLIMessage msg) throws Exception
    {
        if (!opened)
            throw new Exception("CLI session is not open");
        notifier.execute(() -> {
            CLIMessage reply;
            try
            {
                reply = syncSend(msg);
            }
            catch (Exception e)
            {
                reply = new CLIMessage(e.getMessage());
                reply.setMsgID(msg.getMsgID());
                reply.setPartialResponse(true);
            }
            callClients(reply);
        });
        return msg.getMsgID();
    }

    public void close() throws Exception
    {
        opened = false;
        try
        {
            if (transport != null)
                transport.close();
        }
        finally
        {
            if (allocated)
            {
                allocated = false;
                getResourceManager().release();
            }
            if (notifier != null)
                notifier.shutdown();
        }
    }

    private CLIMessage reply(CLIMessage msg, String command, String text, String prompt, boolean complete, int mark)
    {
        String[] lines = clean(text).split("\n", -1);
        int first = 0;
        int last = lines.length;
        boolean echoed = last > 1 && lines[0].trim().equals(command.trim());
        if (echoed)
            first = 1;
        if (complete && !prompt.isEmpty() && last > first && rtrim(lines[last - 1]).endsWith(prompt))
            last--;
        int from = (echoed && msg.getCommandEcho()) ? 0 : first;
        String data = String.join("\n", java.util.Arrays.asList(lines).subList(from, Math.max(from, last)));
        CLIMessage reply = new CLIMessage(rtrim(data).replaceAll("^\n+", ""));
        reply.setMsgID(msg.getMsgID());
        reply.setCLIPrompt(prompt);
        reply.setPartialResponse(!complete || (last > first && lines[first].trim().startsWith("%"))
            || (mark > 0 && clean(text.substring(mark)).trim().startsWith("%")));
        return reply;
    }

    private void readLoop(InputStream in)
    {
        byte[] buf = new byte[4096];
        try
        {
            int n;
            while ((n = in.read(buf)) >= 0)
            {
                if (n == 0)
                    continue;
                String s = new String(buf, 0, n, StandardCharsets.ISO_8859_1);
                if (debug && debugLevel >= 2)
                    System.err.println("CLI< " + s);
                String unsolicited = null;
                synchronized (lock)
                {
                    lastData = System.currentTimeMillis();
                    if (pending)
                    {
                        received.append(s);
                        lock.notifyAll();
                        continue;
                    }
                    idle.append(s);
                    int nl = idle.lastIndexOf("\n");
                    if (nl >= 0)
                    {
                        unsolicited = idle.substring(0, nl + 1);
                        idle.delete(0, nl + 1);
                    }
                }
                if (unsolicited != null && clean(unsolicited).trim().length() > 0)
                {
                    CLIMessage msg = new CLIMessage(clean(unsolicited).trim());
                    msg.setMsgID(0);
                    callClients(msg);
                }
            }
        }
        catch (Exception e)
        {
            if (debug)
                System.err.println("CLI session read ended: " + e);
        }
        synchronized (lock)
        {
            eof = true;
            lock.notifyAll();
        }
    }

    private void callClients(final CLIMessage msg)
    {
        Runnable r = () -> {
            Object[] list = clients.toArray();
            for (int i = 0; i < list.length; i++)
                ((CLIClient)list[i]).callback(this, msg, msg.getMsgID());
        };
        if (!notifier.isShutdown())
            notifier.execute(r);
    }

    /**
     * Waits until the text received after mark ends with one of the patterns (an empty pattern:
     * some text and then a quiet spell). Returns the index of the pattern, -1 on timeout, -2 when
     * the device closed the connection.
     */
    private int waitFor(String[] patterns, long deadline, int mark) throws InterruptedException
    {
        synchronized (lock)
        {
            while (true)
            {
                String text = rtrim(received.length() > mark ? received.substring(mark) : "");
                for (int i = 0; i < patterns.length; i++)
                {
                    String p = patterns[i];
                    if (p.isEmpty() ? text.length() > 0 && System.currentTimeMillis() - lastData >= QUIET_TIME
                        : text.endsWith(p))
                        return i;
                }
                if (eof)
                    return -2;
                long left = deadline - System.currentTimeMillis();
                if (left <= 0)
                    return -1;
                lock.wait(Math.min(left, 50));
            }
        }
    }

    private void write(String s) throws Exception
    {
        if (s == null)
            return;
        if (debug && debugLevel >= 2)
            System.err.println("CLI> " + s);
        out.write(s.getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private String received()
    {
        synchronized (lock)
        {
            return received.toString();
        }
    }

    private int receivedLength()
    {
        synchronized (lock)
        {
            return received.length();
        }
    }

    /** Drops carriage returns, and with ignoreSpecialCharacters every other control character but tab. */
    private String clean(String s)
    {
        if (!ignoreSpecialCharacters)
            return s.replace("\r", "");
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            if (c >= ' ' || c == '\n' || c == '\t')
                sb.append(c);
        }
        return sb.toString();
    }

    private static String prompt(String p)
    {
        return p == null ? "" : rtrim(p);
    }

    private static String rtrim(String s)
    {
        int end = s.length();
        while (end > 0 && s.charAt(end - 1) <= ' ')
            end--;
        return s.substring(0, end);
    }

    private static boolean isEmpty(String s)
    {
        return s == null || s.trim().isEmpty();
    }
}
