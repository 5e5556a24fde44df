/*
 * Wraps an X509TrustManager taken from a TrustManagerFactory and forwards every client check,
 * server check and accepted-issuer query to it. getInstance builds one shared instance lazily
 * under a class lock. The constructor loads a JKS key store from a file named "trustedCerts"; only
 * when the JKS type itself cannot be obtained does it use the platform's default trust material
 * instead.
 */
package com.tencent.ysdk.shell;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class CertTrustManager implements X509TrustManager {
    private static volatile CertTrustManager instance = null;
    X509TrustManager delegate;

    CertTrustManager() throws Exception {
        KeyStore ks = null;
        TrustManager[] managers = null;

        try {
            ks = KeyStore.getInstance("JKS");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failure to open or load the file propagates out of the constructor, and the finally
        // block still closes the stream.
        if (ks != null) {
            FileInputStream is = null;
            try {
                is = new FileInputStream("trustedCerts");
                ks.load(is, "passphrase".toCharArray());

                // Get trust manager factory
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509", "SunJSSE");
                tmf.init(ks);
                managers = tmf.getTrustManagers();
            } finally {
                if (is != null) {
                    is.close();
                }
            }
        } else {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null key store makes the factory fall back to its default trust anchors.
            tmf.init((KeyStore) null);
            managers = tmf.getTrustManagers();
        }

        // The first X509TrustManager returned becomes the delegate; if there is none, the
        // constructor throws.
        for (int i = 0; i < managers.length; i++) {
            if (managers[i] instanceof X509TrustManager) {
                this.delegate = ((X509TrustManager) managers[i]);
                return;
            }
        }

        throw new Exception("Couldn't initialize");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        this.delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType)
            throws CertificateException {
        this.delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return  this.delegate.getAcceptedIssuers();
    }

    /**
     * Returns null when construction throws, and because instance stays null, the next call tries
     * again; volatile lets threads that skip the lock see a fully built object.
     */
    public static CertTrustManager getInstance() {
        if(instance == null)
        {
            synchronized (CertTrustManager.class)
            {
                if(instance == null)
                {
                    try {
                        instance = new CertTrustManager();
                    }catch (Exception e) {
                        e.printStackTrace();
                        instance = null;
                    }
                }
            }
        }
        return instance;
    }
}
