/*
 * One static map holds every generated pair and is shared by all provider instances, so install()
 * swaps the provider but keeps existing keys; generateKeyPair fills that map after initialize, and
 * Store only reads or removes from it.
 */
package com.selrano.android.stubs;

import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

/**
 * Stands in for the device's "AndroidKeyStore" JCA provider, which Robolectric does not have. It
 * keeps RSA key pairs in memory under their aliases (as the device keeps them in its keystore
 * daemon) and generates them for KeyPairGenerator.getInstance("RSA", "AndroidKeyStore") from the
 * KeyGenParameterSpec (or the older KeyPairGeneratorSpec) the caller passes: alias, key size and
 * exponent, and a self-signed certificate with the spec's subject, serial and validity dates (built
 * with Bouncy Castle). The KeyStore answers containsAlias/getKey/getCertificate/getEntry/deleteEntry.
 * {@link #install()} registers it for the running sandbox; tests call it before the app's code runs.
 */
public final class AndroidKeyStoreStandIn extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final Map<String, KeyStore.PrivateKeyEntry> entries = new ConcurrentHashMap<>();

    public AndroidKeyStoreStandIn() {
        super(NAME, "1.0", "in-memory stand-in for the device keystore");
        put("KeyStore." + NAME, Store.class.getName());
        // Only RSA key pairs are registered, while the device provider also offers EC key pairs
        // and secret-key generators such as AES and HMAC.
        put("KeyPairGenerator.RSA", Generator.class.getName());
    }

    /** Registers this sandbox's provider in place of any earlier one. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreStandIn());
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getPrivateKey();
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificateChain();
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            KeyStore.PrivateKeyEntry entry = entries.get(alias);
            return entry == null ? null : entry.getCertificate();
        }

        @Override
        public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter protParam) {
            return entries.get(alias);
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Certificate cert = engineGetCertificate(alias);
            return cert == null ? null : ((X509Certificate) cert).getNotBefore();
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are only made by the KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("keys are only made by the KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("no trusted certificates here");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            entries.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(entries.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return entries.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return entries.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, KeyStore.PrivateKeyEntry> e : entries.entrySet()) {
                if (e.getValue().getCertificate().equals(cert)) return e.getKey();
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("the device keystore cannot be exported");
        }

        @Override
        public void engineLoad(InputStream stream, char[] password) {
            // the keys live in memory, as the device keeps them outside the app
        }
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private String alias;
        private int keySize = 2048;
        private BigInteger exponent = RSAKeyGenParameterSpec.F4;
        private X500Principal subject;
        private BigInteger serial = BigInteger.ONE;
        private Date notBefore;
        private Date notAfter;
        private SecureRandom random;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            throw new IllegalStateException("the AndroidKeyStore generator needs a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random) throws InvalidAlgorithmParameterException {
            this.random = random;
            AlgorithmParameterSpec rsa;
            // Only the alias, size, exponent and certificate fields are read, so the purposes,
            // digests and user-authentication rules the device enforces are ignored.
            if (params instanceof KeyGenParameterSpec) {
                KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
                alias = spec.getKeystoreAlias();
                rsa = spec.getAlgorithmParameterSpec();
                if (spec.getKeySize() > 0) keySize = spec.getKeySize();
                subject = spec.getCertificateSubject();
                serial = spec.getCertificateSerialNumber();
                notBefore = spec.getCertificateNotBefore();
                notAfter = spec.getCertificateNotAfter();
            } else if (params instanceof KeyPairGeneratorSpec) {
                KeyPairGeneratorSpec spec = (KeyPairGeneratorSpec) params;
                alias = spec.getKeystoreAlias();
                rsa = spec.getAlgorithmParameterSpec();
                if (spec.getKeySize() > 0) keySize = spec.getKeySize();
                subject = spec.getSubjectDN();
                serial = spec.getSerialNumber();
                notBefore = spec.getStartDate();
                notAfter = spec.getEndDate();
            } else {
                throw new InvalidAlgorithmParameterException("unsupported spec " + params);
            }
            if (rsa instanceof RSAKeyGenParameterSpec) {
                keySize = ((RSAKeyGenParameterSpec) rsa).getKeysize();
                exponent = ((RSAKeyGenParameterSpec) rsa).getPublicExponent();
            }
            if (alias == null || alias.isEmpty()) throw new InvalidAlgorithmParameterException("no alias");
        }

        @Override
        public KeyPair generateKeyPair() {
            if (alias == null) throw new IllegalStateException("not initialized");
            try {
                KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                rsa.initialize(new RSAKeyGenParameterSpec(keySize, exponent), random != null ? random : new SecureRandom());
                // The pair is an ordinary software key, so its private key yields an encoding,
                // unlike the device keystore, whose private keys give none.
                KeyPair pair = rsa.generateKeyPair();
                X500Name name = new X500Name(subject != null ? subject.getName() : "CN=" + alias);
                X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
                        name, serial, notBefore, notAfter, name, pair.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
                entries.put(alias, new KeyStore.PrivateKeyEntry(pair.getPrivate(), new Certificate[] {cert}));
                return pair;
            } catch (Exception e) {
                throw new IllegalStateException("key generation failed", e);
            }
        }
    }
}
