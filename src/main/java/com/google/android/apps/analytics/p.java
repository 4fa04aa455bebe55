/*
 * Reads back the responses to HTTP requests already written on one persistent client connection,
 * and tracks whether the server lets that connection stay open. a() flushes the connection, then
 * reads one response per unanswered request, consumes each 200 body and calls into b with the
 * outcome. On any other status, or once keep-alive is lost, it closes the connection through c().
 * The constructors only store the host and socket factory.
 */
package com.google.android.apps.analytics;

import android.util.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpConnectionMetrics;
import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.DefaultHttpClientConnection;

final class p
{
    DefaultHttpClientConnection a;
    q b;
    SocketFactory f;
    HttpHost e;
    int c;
    /**
     * Starts true. It is cleared when a response is older than HTTP/1.1 or carries Connection:
     * close, and the connection is then closed once the current 200 response is consumed.
     */
    boolean d;

    public p(final HttpHost host) {
        this(host, new PlainSocketFactory());
    }
    
    private p(final HttpHost host, final SocketFactory socketFactory) {
        this.a = new DefaultHttpClientConnection();
        this.d = true;
        this.e = host;
        this.f = socketFactory;
    }
    
    private void c() {
        if (this.a != null && this.a.isOpen()) {
            try {
                this.a.close();
            }
            catch (IOException ex) {}
        }
    }
    
    /**
     * The metrics counters drive the loop: with 3 requests sent and 1 response read, two more
     * headers are read before the method returns.
     */
    public final void a() throws IOException, HttpException {
        this.a.flush();
        final HttpConnectionMetrics metrics = this.a.getMetrics();
        while (metrics.getResponseCount() < metrics.getRequestCount()) {
            final HttpResponse receiveResponseHeader = this.a.receiveResponseHeader();
            if (!receiveResponseHeader.getStatusLine().getProtocolVersion().greaterEquals(HttpVersion.HTTP_1_1)) {
                this.b.a();
                this.d = false;
            }
            final Header[] headers = receiveResponseHeader.getHeaders("Connection");
            if (headers != null) {
                for (final Header header : headers) {
                    if ("close".equalsIgnoreCase(header.getValue())) {
                        this.b.a();
                        this.d = false;
                    }
                }
            }
            switch (this.c = receiveResponseHeader.getStatusLine().getStatusCode()) {
                case 200: {
                    this.a.receiveResponseEntity(receiveResponseHeader);
                    // The body has to be consumed so that the next pipelined response header can
                    // be read from the stream.
                    receiveResponseHeader.getEntity().consumeContent();
                    this.b.b();
                    if (GoogleAnalyticsTracker.getInstance().getDebug()) {
                        Log.v("GoogleAnalyticsTracker", "HTTP Response Code: " + receiveResponseHeader.getStatusLine().getStatusCode());
                    }
                    if (!this.d) {
                        this.c();
                        return;
                    }
                    break;
                }
                default: {
                    this.b.a(this.c);
                    this.c();
                    return;
                }
            }
        }
    }
    
    public final void b() {
        this.c();
    }
}
