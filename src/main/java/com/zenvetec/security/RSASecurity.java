/*
 * Loads and checks the RSA key material used for signing: a password-protected PKCS#8 private key
 * and an X.509 certificate. It checks whether the two belong together by comparing moduli and
 * where the certificate stands in its validity period. It also signs bytes with SHA1withRSA. The
 * loaders turn failures into PrivateKeyException or CertificateException, and the boolean checks
 * catch their shared SecurityException parent and answer false. The single enum constant INSTANCE
 * holds no state.
 */
package com.zenvetec.security;

import java.io.ByteArrayInputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;

import org.apache.commons.ssl.PKCS8Key;

public enum RSASecurity {
	INSTANCE;

	private static final String SHA1WITHRSA = "SHA1withRSA";
	
	public RSAPrivateKey loadPrivateKey(byte[] privateKey, char[] password) throws SecurityException
	{
		// An empty password is rejected with PrivateKeyException before any decoding, and a null
		// array throws NullPointerException here instead.
		if (password.length == 0)
			throw new PrivateKeyException();
		
		try {
			ByteArrayInputStream privateKeyStream = new ByteArrayInputStream(privateKey,0,privateKey.length);
			
			PKCS8Key pkcs8key = new PKCS8Key(privateKeyStream,password);
	
            // The decrypted bytes are wrapped as an unencrypted PKCS#8 spec so the standard RSA
            // KeyFactory can build the private key.
            PKCS8EncodedKeySpec keysp = new PKCS8EncodedKeySpec (pkcs8key.getDecryptedBytes() );
            KeyFactory kf = KeyFactory.getInstance("RSA");
            return (RSAPrivateKey) kf.generatePrivate (keysp);
		}
		catch (GeneralSecurityException e) {
			throw new PrivateKeyException();
		}
	}
	
	public X509Certificate loadCertificate(byte[] certificateBytes) throws SecurityException 
	{
		try {
			ByteArrayInputStream certificateStream = new ByteArrayInputStream(certificateBytes,0,certificateBytes.length);
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			return (X509Certificate) factory.generateCertificate(certificateStream);
		}
		catch (java.security.cert.CertificateException e) {
			throw new CertificateException();
		}
	}
	
	public boolean isValidPrivateKeyAndPassword(byte[] privateKey, char[] password)
	{
		try {
			// loadPrivateKey returns a key or throws, so the final false is reached only if the
			// key comes back null.
			if (loadPrivateKey(privateKey, password) != null)
				return true;
		} catch (SecurityException e) {
			return false;
		}
		return false;
	}

	public boolean isValidPrivateKeyPasswordAndCertificate(byte[] privateKey, char[] password, byte[] certificateBytes)
	{
		try {
			// The key is loaded before the certificate, so a bad password returns false without
			// parsing the certificate.
			RSAPrivateKey key = loadPrivateKey(privateKey, password);
			if (key == null)
				return false;
			X509Certificate certificate = loadCertificate(certificateBytes);
			if (certificate == null)
				return false;
			return verifyPrivateKeyAndCertificate(key,certificate);
		}
		catch (SecurityException exception)
		{
			return false;
		}
	}

	public boolean verifyPrivateKeyAndCertificate(RSAPrivateKey key, X509Certificate certificate)
	{
		// The pair matches when the certificate's RSA public modulus equals the private key's
		// modulus, and a certificate with a non-RSA public key returns false without comparing.
		if (certificate.getPublicKey() instanceof RSAPublicKey) {
			RSAPublicKey rsaPublicKey = (RSAPublicKey) certificate.getPublicKey();
			if (rsaPublicKey.getModulus().equals(key.getModulus())) {
				return true;
			}
		}
		return false;
	}
	public enum CertifyValidity {
		VALID,
		NOT_YET_VALID,
		EXPIRED
	};

	public CertifyValidity isCertifyValid(X509Certificate certificate)
	{
		try {
			// The check uses the current time, and each of its two exceptions maps to one
			// CertifyValidity value.
			certificate.checkValidity();
		} catch (CertificateExpiredException e) {
			return CertifyValidity.EXPIRED;
		} catch (CertificateNotYetValidException e) {
			return CertifyValidity.NOT_YET_VALID;
		}
		return CertifyValidity.VALID;
	}
	
	
	/**
	 * This signs the given bytes 
	 */
	public byte[] sign(byte[] bytes, RSAPrivateKey privateKey) 
	{
		// A missing algorithm, an unusable key or a signing failure returns null instead of
		// throwing, so callers must check the result.
		try {
			Signature sign = Signature.getInstance(SHA1WITHRSA);
			sign.initSign(privateKey);
			sign.update(bytes);
			return sign.sign();
		} catch (NoSuchAlgorithmException e) {
			return null;
		} catch (InvalidKeyException e) {
			return null;
		} catch (SignatureException e) {
			return null;
		}
	}
	
	
}
