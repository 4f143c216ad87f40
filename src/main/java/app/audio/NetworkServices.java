/*
 * Gives the native SDK its network and device-information services: TCP connections keyed by
 * session id that can be upgraded to TLS, a stored per-install id, and carrier, country, network
 * type, cache path and local IP lookups returned as bytes. Sockets sit in a static map guarded by
 * the singleton's lock. Each socket starts a reader and a writer thread on its first write;
 * writeData queues packets for the writer, and the reader pushes incoming bytes to
 * onPacketReceived. upgradeToSsl stops both threads, layers TLS over the same connection and
 * restarts the threads on the encrypted streams.
 */
package app.audio;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.SparseArray;

import com.lanrodex.sdk.jni.INetwork;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Queue;
import java.util.UUID;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import strings.StringTable;

final class NetworkServices
extends INetwork {
    /**
     * Keyed by session id; every access holds the NetworkServices lock.
     */
    private static SparseArray<TlsSocket> sockets = new SparseArray<>();
    /**
     * Filled only by refreshIpAddresses, so getNumIpAddresses and getIpAddress see an empty list
     * until a refresh.
     */
    private final ArrayList<InetAddress> addresses = new ArrayList<>();
    /**
     * Set by NativeLoader before JavaServices.Initialize. While it is null, the getters return
     * fixed fallback strings, or an empty array for the id.
     */
    private Context context;

    NetworkServices() {
    }

    public static NetworkServices getInstance() {
        return Instance.instance;
    }

    void setContext(Context context) {
        this.context = context;
    }

    @Override
    public int createTlsSocket(int sessionId, String hostName, long portNum, boolean enableKeepAlive) {
        TlsSocket socket;
        try {
            socket = new TlsSocket(sessionId, hostName, (int)portNum, enableKeepAlive);
        } catch (IOException e) {
            Logger.logException(e);
            return -1;
        }
        synchronized (this) {
            // A duplicate id replaces the stored entry.
            sockets.put(sessionId, socket);
            return 0;
        }
    }

    @Override
    public synchronized void destroyTlsSocket(int sessionId) {
        TlsSocket socket = sockets.get(sessionId);
        if (socket != null) {
            socket.close();
            sockets.remove(sessionId);
        }
    }

    @Override
    public synchronized void flush(int sessionId) {
        TlsSocket socket = sockets.get(sessionId);
        if (socket != null) {
            socket.flush();
        }
    }

    @Override
    public byte[] getApplicationUUID() {
        Context context = this.context;
        String uuid1 = StringTable.get(7821);
        if (context != null) {
            FileInputStream stream = null;
            BufferedInputStream inputstream = null;
            try {
                stream = context.openFileInput(uuid1);
                inputstream = new BufferedInputStream(stream);
                byte[] installedUUID = new byte[32];
                // Reading fewer than 32 bytes, or bytes that fail isHex, falls through to the
                // deletion below.
                if (inputstream.read(installedUUID) == 32 && StreamUtils.isHex(installedUUID)) {
                    return installedUUID;
                }
            } catch (FileNotFoundException fileNotFoundException) {
                // no stored id yet: create and store a new one
                FileOutputStream output = null;
                try {
                    byte[] bytes = UUID.randomUUID().toString().replaceAll(StringTable.get(7822), StringTable.get(7823)).getBytes();
                    // Mode 0 is Context.MODE_PRIVATE, so the file belongs to this app only.
                    output = this.context.openFileOutput(uuid1, 0);
                    output.write(bytes);
                    // The finally below still closes the output stream before the new id is
                    // returned.
                    return bytes;
                } catch (Exception e) {
                    // If writing fails, control falls through to the deletion, which removes any
                    // partly written file.
                    Logger.logException(e);
                } finally {
                    StreamUtils.closeQuietly(output);
                }
            } catch (Exception e) {
                Logger.logException(e);
            } finally {
                // Closing the buffered wrapper also closes the file stream under it; stream is
                // closed directly only when the wrapper was never created, since closeQuietly
                // stops at the first non-null argument.
                StreamUtils.closeQuietly(inputstream, stream);
            }
        }
        // Reached on every path that did not return an id; if deleting the file fails, that is
        // only logged.
        File file = context != null ? context.getFileStreamPath(uuid1) : null;
        if (file != null && file.exists() && !file.delete()) {
            Logger.log(StringTable.get(7824));
        }
        return new byte[0];
    }

    @Override
    public byte[] getCacheFolder() {
        Context context = this.context;
        String path = context != null ? context.getCacheDir().getAbsolutePath() : StringTable.get(7825);
        return path.getBytes();
    }

    @Override
    public byte[] getCarrier() {
        Context context = this.context;
        TelephonyManager manager;
        String carrier;
        // The assignment inside the condition lets one test cover both a missing context and a
        // missing TelephonyManager; either case gives the fixed fallback.
        if (context != null && (manager = (TelephonyManager)context.getSystemService(StringTable.get(7826))) != null) {
            carrier = manager.getNetworkOperatorName();
        } else {
            carrier = StringTable.get(7827);
        }
        return carrier.getBytes();
    }

    @Override
    public byte[] getCountry() {
        Context context = this.context;
        TelephonyManager manager;
        String country;
        if (context != null && (manager = (TelephonyManager)context.getSystemService(StringTable.get(7828))) != null) {
            country = manager.getNetworkCountryIso();
        } else {
            country = StringTable.get(7829);
        }
        return country.getBytes();
    }

    @Override
    public int getNumIpAddresses() {
        // Valid indexes for getIpAddress run from 0 to this count minus one.
        return this.addresses.size();
    }

    @Override
    public void refreshIpAddresses() {
        // Clearing first means a SocketException part-way through leaves only the addresses
        // gathered before it, with no stale entries.
        this.addresses.clear();
        try {
            Enumeration<NetworkInterface> enIf = NetworkInterface.getNetworkInterfaces();
            while (enIf.hasMoreElements()) {
                NetworkInterface nIf = enIf.nextElement();
                Enumeration<InetAddress> enumIpAddr = nIf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress ia = enumIpAddr.nextElement();
                    this.addresses.add(ia);
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public byte[] getIpAddress(int address) {
        // A valid index returns the raw address, 4 bytes for IPv4 or 16 for IPv6; an index at or
        // past the size returns the bytes of a fixed fallback string.
        if (address < this.addresses.size()) {
            return this.addresses.get(address).getAddress();
        }
        return StringTable.get(7830).getBytes();
    }

    @Override
    public byte[] getNetworkType() {
        Context context = this.context;
        ConnectivityManager manager;
        NetworkInfo activeNetworkInfo;
        String type;
        // A missing context, a missing service or no active network all give the fallback name;
        // otherwise the type name is lower-cased.
        if (context != null && (manager = (ConnectivityManager)context.getSystemService(StringTable.get(7831))) != null
                && (activeNetworkInfo = manager.getActiveNetworkInfo()) != null) {
            type = activeNetworkInfo.getTypeName().toLowerCase();
        } else {
            type = StringTable.get(7832);
        }
        return type.getBytes();
    }

    @Override
    public synchronized int writeData(int sessionId, byte[] packet) {
        TlsSocket socket = sockets.get(sessionId);
        if (socket == null) {
            return -1;
        }
        if (socket.enqueue(packet)) {
            return packet.length;
        }
        return -1;
    }

    @Override
    public synchronized int upgradeToSsl(int sessionId, String hostname) {
        TlsSocket socket = sockets.get(sessionId);
        if (socket == null) {
            return 0;
        }
        return socket.startTls(hostname) ? 1 : 0;
    }

    /**
     * One TCP connection plus an optional TLS layer over it. A reader thread pushes received bytes
     * to onPacketReceived and a writer thread drains writeQueue; the closed flag tells both to
     * stop.
     */
    private static final class TlsSocket {
        private final int id;
        /**
         * Also the monitor the writer waits on; enqueue, close and startTls notify it.
         */
        private final Queue<byte[]> writeQueue = new ArrayDeque<>();
        /**
         * Volatile so the worker threads see a stop request made on another thread without
         * locking.
         */
        private volatile boolean closed;
        private Socket socket;
        private SSLSocket sslSocket;
        private OutputStream outputStream;
        private InputStream inputStream;
        private OutputStream sslOutputStream;
        private InputStream sslInputStream;
        private Thread readerThread;
        private Thread writerThread;

        TlsSocket(int sessionId, String hostname, int port, boolean enableKeepAlive) throws IOException {
            this.id = sessionId;
            this.socket = new Socket(hostname, port);
            this.socket.setKeepAlive(enableKeepAlive);
            // With the 2-second timeout, a blocked read returns with SocketTimeoutException at
            // least that often, so the reader can notice closed.
            this.socket.setSoTimeout(2000);
            this.closed = false;
        }

        private Thread createReader(final InputStream inputStream) {
            return new Thread(new Runnable(){

                @Override
                public void run() {
                    try {
                        // One buffer is reused for every read, so its contents hold only until the
                        // reader's next read.
                        byte[] buffer = new byte[4096];
                        while (!TlsSocket.this.closed && !Thread.currentThread().isInterrupted()) {
                            int numBytes = 0;
                            // Keeps reading until bytes arrive. A timeout retries at once; end of
                            // stream leaves numBytes at -1 and waits 2 seconds before the next
                            // try.
                            while (numBytes <= 0 && !TlsSocket.this.closed && !Thread.currentThread().isInterrupted()) {
                                try {
                                    numBytes = inputStream.read(buffer);
                                    if (numBytes < 0) {
                                        // end of stream: wait before polling again
                                        Thread.sleep(2000L);
                                    }
                                }
                                catch (SocketTimeoutException socketTimeoutException) {
                                    // read timed out, poll again
                                }
                                catch (InterruptedException e) {
                                    Logger.logException(e);
                                    // Restores the interrupt flag so both loop conditions see it
                                    // and the thread exits.
                                    Thread.currentThread().interrupt();
                                }
                            }
                            // Bytes read just as a stop is requested are dropped, not delivered.
                            if (TlsSocket.this.closed) break;
                            NetworkServices.getInstance().onPacketReceived(TlsSocket.this.id, buffer, numBytes);
                        }
                        return;
                    }
                    catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        private Thread createWriter(final OutputStream outputStream) {
            return new Thread(new Runnable(){

                @Override
                public void run() {
                    try {
                        while (!TlsSocket.this.closed) {
                            byte[] packet;
                            synchronized (TlsSocket.this.writeQueue) {
                                // The loop handles spurious wakeups, and interrupts are swallowed,
                                // so only closed ends the wait while the queue is empty.
                                while (!TlsSocket.this.closed && TlsSocket.this.writeQueue.isEmpty()) {
                                    try {
                                        TlsSocket.this.writeQueue.wait();
                                    }
                                    catch (InterruptedException e) {}
                                }
                                // Stopping before remove leaves queued packets in place, so after
                                // startTls the new writer sends them over TLS.
                                if (TlsSocket.this.closed) break;
                                packet = TlsSocket.this.writeQueue.remove();
                            }
                            if (packet != null && packet.length != 0) {
                                // A timed-out write is retried with the same packet until it
                                // succeeds or the socket is closed.
                                while (true) {
                                    try {
                                        outputStream.write(packet, 0, packet.length);
                                        outputStream.flush();
                                        break;
                                    }
                                    catch (SocketTimeoutException socketTimeoutException) {
                                        if (!TlsSocket.this.closed) continue;
                                        break;
                                    }
                                }
                                continue;
                            }
                            // an empty packet ends the writer after a final flush
                            outputStream.flush();
                            break;
                        }
                    }
                    catch (IOException e) {
                        Logger.logException(e);
                    }
                }
            });
        }

        void close() {
            try {
                // closed is set and the writer woken before the joins; otherwise the writer could
                // wait on an empty queue and the join would never return.
                this.closed = true;
                synchronized (this.writeQueue) {
                    this.writeQueue.notify();
                }
                if (this.readerThread != null) {
                    // An interrupt does not end a blocked socket read; the reader stops after its
                    // current read returns, which the 2-second timeout bounds.
                    this.readerThread.interrupt();
                    this.readerThread.join();
                    this.readerThread = null;
                }
                if (this.writerThread != null) {
                    this.writerThread.join();
                    this.writerThread = null;
                }
                // The TLS streams and socket are closed before the plain ones they sit on.
                if (this.sslOutputStream != null) {
                    this.sslOutputStream.close();
                    this.sslOutputStream = null;
                }
                if (this.sslInputStream != null) {
                    this.sslInputStream.close();
                    this.sslInputStream = null;
                }
                if (this.sslSocket != null) {
                    this.sslSocket.close();
                    this.sslSocket = null;
                }
                if (this.outputStream != null) {
                    this.outputStream.close();
                    this.outputStream = null;
                }
                if (this.inputStream != null) {
                    this.inputStream.close();
                    this.inputStream = null;
                }
                if (this.socket != null) {
                    this.socket.close();
                    this.socket = null;
                }
            }
            catch (IOException | InterruptedException e) {
                Logger.logException(e);
            }
        }

        void flush() {
            try {
                OutputStream out = this.sslOutputStream != null ? this.sslOutputStream : this.outputStream;
                if (out != null) {
                    out.flush();
                }
            }
            catch (IOException e) {
                Logger.logException(e);
            }
        }

        boolean startTls(String hostname) {
            // Uses the same stop signal as close, but keeps the plain socket and streams open for
            // the TLS layer. The reader is not interrupted, so the join waits for its current read
            // to return.
            this.closed = true;
            synchronized (this.writeQueue) {
                this.writeQueue.notify();
            }
            try {
                if (this.readerThread != null) {
                    this.readerThread.join();
                    this.readerThread = null;
                }
                if (this.writerThread != null) {
                    this.writerThread.join();
                    this.writerThread = null;
                }
            }
            catch (InterruptedException e) {
                Logger.logException(e);
                return false;
            }
            // Cleared again so the new TLS reader and writer keep running.
            this.closed = false;
            try {
                SSLContext context = SSLContext.getDefault();
                SSLSocketFactory factory = context.getSocketFactory();
                // With autoClose set to false, the plain socket stays open when the TLS socket
                // closes; close() shuts both down itself.
                this.sslSocket = (SSLSocket)factory.createSocket(this.socket, hostname, this.socket.getPort(), false);
                // Factory sockets skip the host check, so the handshake is told to match the
                // certificate against hostname.
                SSLParameters parameters = this.sslSocket.getSSLParameters();
                parameters.setEndpointIdentificationAlgorithm("HTTPS");
                this.sslSocket.setSSLParameters(parameters);
                this.sslSocket.startHandshake();
                this.sslOutputStream = this.sslSocket.getOutputStream();
                this.sslInputStream = this.sslSocket.getInputStream();
                // These threads replace the plain ones, so enqueue finds a writer and does not
                // start plain threads again.
                this.readerThread = this.createReader(this.sslInputStream);
                this.writerThread = this.createWriter(this.sslOutputStream);
                this.readerThread.start();
                this.writerThread.start();
                return true;
            }
            catch (IOException | NoSuchAlgorithmException e) {
                Logger.logException(e);
                return false;
            }
        }

        boolean enqueue(byte[] packet) {
            // The threads start lazily on the first packet, so nothing is read from the connection
            // before the first write.
            if (this.writerThread == null) {
                try {
                    this.outputStream = this.socket.getOutputStream();
                    this.inputStream = this.socket.getInputStream();
                    this.readerThread = this.createReader(this.inputStream);
                    this.writerThread = this.createWriter(this.outputStream);
                    this.readerThread.start();
                    this.writerThread.start();
                }
                catch (IOException e) {
                    Logger.logException(e);
                    return false;
                }
            }
            synchronized (this.writeQueue) {
                this.writeQueue.add(packet);
                this.writeQueue.notify();
                return true;
            }
        }
    }

    /**
     * The JVM initializes this holder class once, on the first getInstance call, which creates the
     * single instance at that point.
     */
    private static final class Instance {
        private static NetworkServices instance = new NetworkServices();

        private Instance() {
        }
    }

}
