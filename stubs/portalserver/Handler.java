/*
 * Stand-in for the portal server: one area of requests (session, files ...). register() adds the
 * commands it serves with srv.on(cmd, this); handle() answers one of them on the connection and
 * returns true, or false when it does not serve it after all (the server then refuses it).
 */
package portalserver;

import java.io.IOException;

public interface Handler {

	void register(PortalServer srv);

	boolean handle(Conn c, Request r) throws IOException;
}
