// Stand-in for a CLI network device (a small router shell): telnet on a plain socket, SSH with Apache MINA SSHD.
package com.adventnet.cli.device;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.net.telnet.TelnetCommand;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

/**
 * A device with a hostname and interface descriptions, shared by all its connections. Telnet asks
 * "login:" and "Password:"; SSH takes the same user and password. The user prompt is "hostname>";
 * "enable" asks "Password:" (the enable password) and gives "hostname#". Commands: hostname X,
 * interface N description D (privileged), show hostname, show running-config (privileged),
 * show terminal, debug on, exit. Errors are lines starting with '%'. After "debug on"
 * the device sends one log line unasked a moment later.
 */
public class CLIDevice
{
    public static final String USER = "admin";
    public static final String PASSWORD = "admin";
    public static final String ENABLE_PASSWORD = "secret";
    /** Milliseconds between "debug on" and the log line the device sends unasked. */
    static final int DEBUG_DELAY = 300;

    private int telnetPort;
    private int sshPort;
    private ServerSocket telnetServer;
    private SshServer sshd;
    private String hostname = "Router";
    private final Map<String, String> descriptions = new LinkedHashMap<String, String>();

    /** Port 0 picks a free port; see getTelnetPort and getSshPort after start. */
    public CLIDevice(int telnetPort, int sshPort)
    {
        this.telnetPort = telnetPort;
        this.sshPort = sshPort;
    }

    public static void main(String[] args) throws Exception
    {
        int telnet = args.length > 0 ? Integer.parseInt(args[0]) : 2323;
        int ssh = args.length > 1 ? Integer.parseInt(args[1]) : 2222;
        CLIDevice device = new CLIDevice(telnet, ssh);
        device.start();
        System.out.println("CLI device: telnet port " + device.getTelnetPort() + ", ssh port " + device.getSshPort()
            + ", user " + USER + "/" + PASSWORD + ", enable password " + ENABLE_PASSWORD);
        // the servers' threads are daemons: keep the program up until it is stopped
        Thread.currentThread().join();
    }

    public void start() throws IOException
    {
        telnetServer = new ServerSocket(telnetPort);
        telnetPort = telnetServer.getLocalPort();
        Thread acceptor = new Thread(() -> {
            try
            {
                while (true)
                {
                    Socket s = telnetServer.accept();
                    s.setTcpNoDelay(true);
                    Thread t = new Thread(new Shell(s.getInputStream(), s.getOutputStream(), true, null, "network", s), "telnet " + s.getPort());
                    t.setDaemon(true);
                    t.start();
                }
            }
            catch (IOException e)
            {
                // server socket closed
            }
        }, "CLIDevice telnet");
        acceptor.setDaemon(true);
        acceptor.start();

        sshd = SshServer.setUpDefaultServer();
        sshd.setPort(sshPort);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        sshd.setShellFactory(channel -> new SshShell());
        sshd.start();
        sshPort = sshd.getPort();
    }

    public void stop() throws IOException
    {
        if (telnetServer != null)
            telnetServer.close();
        if (sshd != null)
            sshd.stop(true);
    }

    public int getTelnetPort()
    {
        return telnetPort;
    }

    public int getSshPort()
    {
        return sshPort;
    }

    /** One connection's command loop. */
    class Shell implements Runnable
    {
        private final InputStream in;
        private final OutputStream out;
        private final boolean askLogin;
        private final String terminal;
        private final java.io.Closeable connection;
        private String user;
        private boolean privileged = false;
        private boolean skipLF = false;
        private volatile boolean open = true;

        Shell(InputStream in, OutputStream out, boolean askLogin, String user, String terminal, java.io.Closeable connection)
        {
            this.in = in;
            this.out = out;
            this.askLogin = askLogin;
            this.user = user;
            this.terminal = terminal;
            this.connection = connection;
        }

        public void run()
        {
            try
            {
                if (!askLogin || login())
                {
                    while (true)
                    {
                        write(prompt());
                        String line = readLine(true);
                        if (line == null || !command(line.trim()))
                            break;
                    }
                }
            }
            catch (IOException e)
            {
                // connection lost
            }
            finally
            {
                open = false;
                try
                {
                    if (connection != null)
                        connection.close();
                }
                catch (IOException e)
                {
                }
            }
        }

        private boolean login() throws IOException
        {
            for (int tries = 0; tries < 3; tries++)
            {
                write("login: ");
                String name = readLine(true);
                if (name == null)
                    return false;
                write("Password: ");
                String password = readLine(false);
                if (password == null)
                    return false;
                if (USER.equals(name.trim()) && PASSWORD.equals(password))
                {
                    user = name.trim();
                    return true;
                }
                write("% Login invalid\r\n\r\n");
            }
            write("% Too many login failures\r\n");
            return false;
        }

        private String prompt()
        {
            synchronized (CLIDevice.this)
            {
                return hostname + (privileged ? "#" : ">");
            }
        }

        /** Runs one command line; false ends the connection. */
        private boolean command(String line) throws IOException
        {
            String[] w = line.split("\\s+");
            if (line.isEmpty())
                return true;
            if (line.equals("exit"))
                return false;
            if (line.equals("enable"))
            {
                if (!privileged)
                {
                    write("Password: ");
                    String password = readLine(false);
                    if (password == null)
                        return false;
                    if (ENABLE_PASSWORD.equals(password))
                        privileged = true;
                    else
                        write("% Access denied\r\n");
                }
            }
            else if (line.equals("show hostname"))
                write(current() + "\r\n");
            else if (line.equals("show terminal"))
                write("Terminal type is " + terminal + "\r\n");
            else if (line.equals("show running-config"))
            {
                if (needPrivileged())
                    write(runningConfig());
            }
            else if (w[0].equals("hostname") && w.length == 2)
            {
                if (needPrivileged())
                {
                    synchronized (CLIDevice.this)
                    {
                        hostname = w[1];
                    }
                }
            }
            else if (w[0].equals("interface") && w.length >= 4 && w[2].equals("description"))
            {
                if (needPrivileged())
                {
                    synchronized (CLIDevice.this)
                    {
                        descriptions.put(w[1], line.substring(line.indexOf("description") + 12).trim());
                    }
                }
            }
            else if (line.equals("debug on"))
            {
                write("Debugging is on\r\n");
                Thread t = new Thread(() -> {
                    try
                    {
                        Thread.sleep(DEBUG_DELAY);
                        if (open)
                            write("\r\n%DEBUG: " + current() + ": debugging turned on by " + user + "\r\n");
                    }
                    catch (Exception e)
                    {
                    }
                });
                t.setDaemon(true);
                t.start();
            }
            else
                write("% Unknown command: " + line + "\r\n");
            return true;
        }

        private boolean needPrivileged() throws IOException
        {
            if (!privileged)
                write("% Command needs privileged mode (enable)\r\n");
            return privileged;
        }

        private String current()
        {
            synchronized (CLIDevice.this)
            {
                return hostname;
            }
        }

        private String runningConfig()
        {
            synchronized (CLIDevice.this)
            {
                StringBuilder sb = new StringBuilder("hostname " + hostname + "\r\n");
                for (Map.Entry<String, String> e : descriptions.entrySet())
                    sb.append("interface ").append(e.getKey()).append("\r\n description ").append(e.getValue()).append("\r\n");
                return sb.append("end\r\n").toString();
            }
        }

        /**
         * Reads one line (ended by CR, LF or CRLF), skipping telnet commands and NULs, and echoes it
         * (a hidden line only gets the line end). Null at end of stream.
         */
        private String readLine(boolean echo) throws IOException
        {
            StringBuilder sb = new StringBuilder();
            while (true)
            {
                int c = in.read();
                if (c < 0)
                    return null;
                if (c == TelnetCommand.IAC)
                {
                    int cmd = in.read();
                    if (cmd >= TelnetCommand.WILL && cmd <= TelnetCommand.DONT)
                        in.read();
                    else if (cmd == TelnetCommand.SB)
                    {
                        int prev = 0;
                        while ((c = in.read()) >= 0 && !(prev == TelnetCommand.IAC && c == TelnetCommand.SE))
                            prev = c;
                    }
                    continue;
                }
                if (c == '\n' && skipLF)
                {
                    skipLF = false;
                    continue;
                }
                skipLF = (c == '\r');
                if (c == '\r' || c == '\n')
                    break;
                if (c == 8 || c == 127)
                {
                    if (sb.length() > 0)
                        sb.setLength(sb.length() - 1);
                }
                else if (c != 0)
                    sb.append((char)c);
            }
            write(echo ? sb + "\r\n" : "\r\n");
            return sb.toString();
        }

        private void write(String s) throws IOException
        {
            synchronized (out)
            {
                out.write(s.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
        }
    }

    /** The SSH shell: MINA SSHD has checked the password; the shell starts at the user prompt. */
    class SshShell implements Command
    {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;

        public void setInputStream(InputStream in)
        {
            this.in = in;
        }

        public void setOutputStream(OutputStream out)
        {
            this.out = out;
        }

        public void setErrorStream(OutputStream err)
        {
        }

        public void setExitCallback(ExitCallback exit)
        {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env)
        {
            String term = env.getEnv().get(Environment.ENV_TERM);
            Shell shell = new Shell(in, out, false, env.getEnv().get(Environment.ENV_USER), term == null ? "none" : term, null);
            Thread t = new Thread(() -> {
                shell.run();
                exit.onExit(0);
            }, "ssh shell");
            t.setDaemon(true);
            t.start();
        }

        public void destroy(ChannelSession channel) throws Exception
        {
            in.close();
        }
    }
}
