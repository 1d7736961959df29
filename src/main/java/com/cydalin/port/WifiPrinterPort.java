/*
 * Talks to a network printer over a TCP socket to a fixed host and port, 9100 by default. open()
 * resolves the host, connects and keeps the socket's streams; write, read, discardInput and
 * checkConnection use those streams and report failure while they are unset. listPorts finds
 * printers over UDP: it builds a ".10" address for each local IPv4 subnet, and discoverHosts
 * broadcasts a query to each subnet's ".255" address on port 988 and gathers the addresses that
 * reply. The constructor sets a permit-all StrictMode policy on the calling thread.
 */
package com.cydalin.port;

import android.os.Build;
import android.os.NetworkOnMainThreadException;
import android.os.StrictMode;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;

public class WifiPrinterPort implements PrinterPort{
	private String logTag = "WIFI"; 
	private String ipAddress = "";
	private int port = 9100;
	private Socket socket = null;
	private OutputStream outputStream_ = null;
	private InputStream inputStream_ = null;
	
	public WifiPrinterPort(String ipStr, int port_) {
		// An empty address or a port of 0 is only logged; the values are stored anyway.
		if (ipStr.equals("") || port_ == 0) {
			Log.e(logTag, "IP is null or Port is 0");
		}
		
		ipAddress = ipStr;
		port = port_;
		// On API levels above 9, permitAll lets the network calls in open() and the other methods
		// run on the thread that built this port.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	// Broadcasts a query to each subnet and collects the addresses that answer
	private void discoverHosts(ArrayList<String> ipAdds, int timeoutMs) {
		DatagramSocket udpSocket = null;
		int listNum = 0;
		listNum = ipAdds.size();
		try {
			udpSocket = new DatagramSocket();
			byte[] message = "123456AT+LKSTT".getBytes();
			DatagramPacket packet;
			for (int i = 0; i < listNum; i++) {
				String ip = ipAdds.get(i);
				// The seeds from listPorts end in ".10", so cutting two characters leaves the
				// subnet prefix; "a.b.c.10" becomes "a.b.c." and then "a.b.c.255".
				String hostName = ip.substring(0, ip.length() - 2);
				InetAddress host = InetAddress.getByName(new StringBuilder(
						String.valueOf(hostName)).append("255").toString());
				packet = new DatagramPacket(message, message.length, host, 988);
				udpSocket.send(packet);
			}

			byte[] retMessage = new byte[128];
			packet = new DatagramPacket(retMessage, retMessage.length);
			long startTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			boolean t = false;
			// Collects replies for at least timeoutMs. Each receive waits at most 100 ms, and the
			// loop keeps going past the deadline while replies arrive, ending at the first silent
			// 100 ms after it.
			while ((currentTime - startTime) < timeoutMs || t) {
				try {
					udpSocket.setSoTimeout(100);
					packet.setLength(retMessage.length);
					udpSocket.receive(packet);
					String ret = new String(packet.getData(), 0, packet.getLength());
					// Replies containing "+OK=" are appended after the seed entries.
					if (ret.indexOf("+OK=") >= 0) {
						ipAdds.add(packet.getAddress().getHostAddress());
					}
					t = true;
				} catch (IOException e) {
					e.printStackTrace();
					t = false;
				}
				currentTime = System.currentTimeMillis();
				
			}
			// The first listNum entries are the seeds. They are removed only if at least one reply
			// arrived, so with no replies the caller gets the seed ".10" addresses back.
			if (ipAdds.size() > listNum) {
				for (int i = 0; i < listNum; i++) {
					ipAdds.remove(0);
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (udpSocket != null) udpSocket.close();
		}
	}

	/**
	 * Sends the whole array in one stream write and reports its full length. Returns -2 when the
	 * port is not open or the write throws.
	 */
	@Override
	public int write(byte[] buffers) {
		if (outputStream_ != null) {
			try {
				outputStream_.write(buffers);
			} catch (IOException e) {
				e.printStackTrace();
				return -2;
			}
			return buffers.length;
		}
		return -2;
	}

	/**
	 * Sleeps 20 ms, then reads only what available() reports, capped at the remaining length, so
	 * it never blocks on the stream. As in the USB port, timeOut ends the loop only after a poll
	 * found nothing. An IOException stops the loop and returns what was gathered; with no open
	 * stream it returns 0.
	 */
	@Override
	public int read(byte[] buffers, int length, int timeOut) {
		int readBytes = 0;
		if (buffers.length < length) {
			Log.e(logTag,
					String.format("the Read buffer is Out of Bound[%d < %d]",
							buffers.length, length));
			length = buffers.length;
		}
		if (inputStream_ != null) {
			long startTime = System.currentTimeMillis();
			long currentTime = System.currentTimeMillis();
			boolean t = false;
			readBytes = 0;
			while (readBytes < length) {
				if (((currentTime - startTime) > timeOut) && (!t)) {
					break;
				}
				try {
					try {
						java.lang.Thread.currentThread();
						java.lang.Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					int available = inputStream_.available();
					if (available > (length - readBytes)) {
						available = length - readBytes;
					}
					if (available > 0) {
						int read = inputStream_.read(buffers, readBytes, available);
						readBytes += read;
						t = true;
					} else {
						t = false;
					}
					currentTime = System.currentTimeMillis();
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		}
		return readBytes;
	}

	/**
	 * No settings apply to this port.
	 */
	@Override
	public void setConfig(int itemID, String value) {
	}

	@Override
	public boolean supportsDiscovery() {
		return false;
	}
	
	
	/**
	 * getDetail is ignored. The result lists responding printers, or the seed addresses if none
	 * answer; with no suitable interface, nothing is broadcast.
	 */
	@Override
	public String[] listPorts(boolean getDetail) {
		ArrayList<String> ipAdds = new ArrayList<String>();
		Enumeration<NetworkInterface> enumeration;
		try {
			enumeration = NetworkInterface.getNetworkInterfaces();
			while (enumeration.hasMoreElements()) {
				NetworkInterface netInterface = enumeration.nextElement();
				Enumeration<InetAddress> addrs = netInterface.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress inetAddress = addrs.nextElement();
					if (inetAddress instanceof Inet4Address && !(inetAddress.isLoopbackAddress())
							&& !(inetAddress.isLinkLocalAddress())) {
						byte[] address = inetAddress.getAddress();
						// Keeps the first three octets and appends ".10", treating each network as
						// a /24.
						ipAdds.add(String.format("%d.%d.%d.10",
								(0xFF & address[0]), (0xFF & address[1]),
								(0xFF & address[2])));
					}
				}

			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Blocks for at least 2 seconds while replies are gathered.
		discoverHosts(ipAdds, 2000);

		String[] results = new String[ipAdds.size()];
		ipAdds.toArray(results);
        
		return results;
	}

	/**
	 * Connects with no explicit timeout. Returns -1 for an unresolvable host, a network call on
	 * the main thread, or any IOException while connecting or getting the streams.
	 */
	@Override
	public int open()  {
		try {
			InetAddress inetAddress = InetAddress.getByName(ipAddress);
			socket = new Socket(inetAddress, port);
			outputStream_ = socket.getOutputStream();
			inputStream_ = socket.getInputStream();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
			Log.e(logTag,
					String.format("connect to %s:%d failed", ipAddress, port));
			return -1;
		}
		catch(NetworkOnMainThreadException e) {
			Log.e(logTag,
					"Error:NewworkOnMainThreadException");
			return -1;
		}
		catch (IOException e) {
			e.printStackTrace();
			Log.e(logTag,
					String.format("Create Stream failed"));
			return -1;
		}
		return 0;
	}

	/**
	 * Clearing the streams makes write, read and checkConnection see the port as closed. An
	 * exception on one close skips the remaining closes.
	 */
	@Override
	public void close() {
		try {
			if (outputStream_ != null) {
				outputStream_.close();
				outputStream_ = null;
			}
			if (inputStream_ != null) {
				inputStream_.close();
				inputStream_ = null;
			}
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Skips what available() reports and returns the skipped count. Returns 0 when nothing is
	 * pending, the port is closed or an IOException occurs.
	 */
	@Override
	public int discardInput() {
		if (inputStream_ != null) {
			try {
				int avaible = inputStream_.available();
				if (avaible > 0) {
					return (int)inputStream_.skip(avaible);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} 
		return 0;
	}

	/**
	 * Returns 0 only when both streams exist and the host answers isReachable within 500 ms; the
	 * socket itself is not probed.
	 */
	@Override
	public int checkConnection() {
		if (inputStream_ != null && outputStream_ != null) {
			try {
				InetAddress inetAddress = InetAddress.getByName(ipAddress);
				if (inetAddress.isReachable(500)) {
					return 0;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				return -1;
			}
		}
		return -1;
	}

}
