/*
 * Wraps the default SSLContext's socket factory. Every createSocket overload delegates to that
 * factory and passes the result through enableTLS, which widens the enabled protocol list before
 * the socket is returned. Cipher-suite queries are forwarded unchanged. A socket that is not an
 * SSLSocket comes back untouched.
 */
package com.cybero.trader.transport;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSL sockets from the default SSLContext with TLS 1.2 (and 1.1) enabled on every socket: older
 * systems support them but leave them off.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	private static final String[] PROTOCOLS = { "TLSv1.1", "TLSv1.2" };

	private final SSLSocketFactory m_Factory;

	public TLSSocketFactory() throws NoSuchAlgorithmException {
		// SSLContext.getDefault can throw NoSuchAlgorithmException, and the constructor passes it
		// on to the caller.
		m_Factory = SSLContext.getDefault().getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return m_Factory.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return m_Factory.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		// This socket is not yet connected, so the protocol list is already in place before any
		// handshake.
		return enableTLS(m_Factory.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLS(m_Factory.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLS(m_Factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLS(m_Factory.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLS(m_Factory.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTLS(m_Factory.createSocket(address, port, localAddress, localPort));
	}

	/** Adds TLS 1.1 and 1.2 to the socket's enabled protocols, where it supports them. */
	private Socket enableTLS(Socket socket) {
		if (socket instanceof SSLSocket) {
			SSLSocket ssl = (SSLSocket) socket;
			List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
			List<String> enabled = new ArrayList<String>(Arrays.asList(ssl.getEnabledProtocols()));
			// Only protocols the socket reports as supported are added, since setEnabledProtocols
			// rejects unknown names. Entries already enabled stay, and none is added twice. For
			// example, enabled {TLSv1} with supported {TLSv1, TLSv1.1, TLSv1.2} becomes {TLSv1,
			// TLSv1.1, TLSv1.2}.
			for (String p : PROTOCOLS)
				if (supported.contains(p) && !enabled.contains(p))
					enabled.add(p);
			// The zero-length array only fixes the element type; toArray allocates one sized to
			// the list.
			ssl.setEnabledProtocols(enabled.toArray(new String[0]));
		}
		return socket;
	}
}
