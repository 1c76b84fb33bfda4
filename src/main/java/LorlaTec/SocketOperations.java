/*
 * Abstracts the socket and file-system calls the program needs. It covers TCP timeout and
 * keep-alive, opening, connecting and sizing datagram sockets, filling datagram packets, and
 * locating, listing and opening files in a storage directory. Implementations supply the actual
 * platform behaviour.
 */
package LorlaTec;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

interface SocketOperations {
    boolean isOpen(DatagramSocket dgramSocket);

    void setTimeout(Socket socket, int timeout) throws SocketException;

    void setKeepAlive(Socket socket, int keepAliveInterval) throws SocketException;

    DatagramSocket openDatagramSocket(InetAddress localAddr, int localTcpPort, boolean useNat) throws IOException;

    /**
     * The declared exceptions are unchecked, so callers are not forced to catch them.
     */
    void connectDatagram(DatagramSocket dgramSocket, InetAddress remoteAddr, int remotePort) throws IllegalArgumentException, SecurityException;

    void setReceiveBufferSize(DatagramSocket dgramSocket, int recvBufferSize) throws SocketException;

    void setSendBufferSize(DatagramSocket dgramSocket, int sendBufferSize) throws SocketException;

    /**
     * The length comes before the offset here, which is the reverse of the argument order of
     * DatagramPacket.setData.
     */
    void setData(DatagramPacket dgramPkt, byte[] buf, int sendLen, int sendOffset);

    File getStorageDir() throws ExceptionMessages;

    File getStorageFile(String filename) throws ExceptionMessages;

    /**
     * Unlike the two other storage lookups, listing declares no checked exception.
     */
    File[] listStorageFiles();

    RandomAccessFile openRandomAccess(String filename, long position) throws IOException;
}
