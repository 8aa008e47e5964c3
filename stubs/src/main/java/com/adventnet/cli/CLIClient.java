// Stand-in for the CLI API: the receiver of a CLISession's async replies and unsolicited output.
package com.adventnet.cli;

public interface CLIClient
{
    /** A reply to send() carries its message id; output that came with no request pending has id 0. */
    boolean callback(CLISession session, CLIMessage msg, int reqId);
}
