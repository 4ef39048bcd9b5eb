/*
 * Reads an X.509 certificate once, in the constructor, and caches what it finds. It caches the
 * validity dates as yyyy-MM-dd HH:mm:ss strings and the CSD or FIEL flag from the key usage bits.
 * It also caches the name, RFC and CURP taken from the subject. The subject is rendered in RFC
 * 1779 form with three attribute OIDs mapped to the keywords NOMBRE, CURP and RFC, then matched
 * with regular expressions. An RFC or CURP value that holds a slash is split into the holder's
 * value and the legal representative's. Values that are not found stay null, and the getters only
 * return the cached results.
 */
package com.zenvetec.sat.csd;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

public class CSDCertificateHelper {
	private X509Certificate certificate;
	private static final String NOMBRE = "NOMBRE";
	private static final String CURP = "CURP";
	private static final String RFC = "RFC";
	/**
	 * This capture group is greedy, so it runs to the last ", " in the name, while the RFC and
	 * CURP groups are lazy and stop at the first ", " after their keyword; every pattern needs a
	 * ", " after the value.
	 */
	private static final String PATTERN_NOMBRE = ".*NOMBRE=\"?(.*)\"?, .*";
	private static final String PATTERN_CURP = ".*CURP=\"?(.*?)\"?, .*";
	private static final String PATTERN_RFC = ".*RFC=\"?(.*?)\"?, .*";
	private String rfc;
	private String curp;
	private String nombre;
	private String rfcRepresentanteLegal;
	private String curpRepresentanteLegal;
	private String validoDesde;
	private String validoHasta;
	/**
	 * Both stay false unless _readKeyUsage matches one exact bit set, and the else-if means they
	 * are never both true.
	 */
	private boolean esCSD = false;
	private boolean esFIEL = false;
	
	public CSDCertificateHelper(X509Certificate certificate) {
		this.certificate = certificate;
		_parseCertificate();
	}
	
	private void _readKeyUsage()
	{
		boolean[] usage = certificate.getKeyUsage();
		// Index order follows X.509 KeyUsage. CSD requires exactly bits 0 and 1, and FIEL exactly
		// bits 0, 1, 3 and 4. Any other combination, or no key usage at all, leaves both flags false.
		if (usage == null) {
			return;
		}
		if (usage[0] == true && usage[1] ==true && usage[2] == false && usage[3] == false && usage[4] == false && usage[5] == false && usage[6] == false && usage[7] == false && usage[8] == false) {
			esCSD = true;
		}
		else if (usage[0] == true && usage[1] ==true && usage[2] == false && usage[3] == true && usage[4] == true && usage[5] == false && usage[6] == false && usage[7] == false && usage[8] == false) {
			esFIEL = true;
		}
	}
	
	private void _parseCertificate() {
		X500Principal principal = certificate.getSubjectX500Principal();
		_readKeyUsage();
		_readValidDate();
		// Without these keyword mappings, RFC 1779 output would write these attributes as
		// OID.n.n.n.n, and the patterns below would not find NOMBRE=, CURP= or RFC=.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("2.5.4.5", CURP);
		params.put("2.5.4.45", RFC);
		params.put("2.5.4.41", NOMBRE);


		String name = principal.getName(X500Principal.RFC1779,params);
		Pattern pattern = Pattern.compile(PATTERN_NOMBRE);
		Matcher matcher = pattern.matcher(name);
		if (matcher.matches()) {
			nombre = matcher.group(1);
		}
		pattern = Pattern.compile(PATTERN_RFC);
		matcher = pattern.matcher(name);
		if (matcher.matches()) {
			String rfcCanditate = matcher.group(1);
			// Example: "X / Y" gives rfc X and rfcRepresentanteLegal Y, and "/Y" gives rfc null
			// and Y. "X/" splits into one part because String.split drops trailing empty strings,
			// so both stay null.
			if (rfcCanditate != null && rfcCanditate.contains("/")) {
				String[] rfcs = rfcCanditate.split("/");
				if (rfcs.length == 2) {
					rfc = rfcs[0].trim();
					rfcRepresentanteLegal = rfcs[1].trim();
					if (rfc.equals(""))
						rfc = null;
					if (rfcRepresentanteLegal.equals(""))
						rfcRepresentanteLegal = null;
				}
			}
			else
				rfc = rfcCanditate;
		}

		pattern = Pattern.compile(PATTERN_CURP);
		matcher = pattern.matcher(name);
		if (matcher.matches()) {
			String curpCanditate = matcher.group(1);
			// Same split rule as for the RFC, applied to the CURP value.
			if (curpCanditate != null && curpCanditate.contains("/")) {
				String[] curps = curpCanditate.split("/");
				if (curps.length == 2) {
					curp = curps[0].trim();
					curpRepresentanteLegal = curps[1].trim();
					if (curp.equals("")) 
						curp = null;
					if (curpRepresentanteLegal.equals(""))
						curpRepresentanteLegal = null;
				}
			}
			else
				curp = curpCanditate;
		}		
	}

	private void _readValidDate() {
		Date notAfter = certificate.getNotAfter();
		Date notBefore = certificate.getNotBefore();
		// Formatting uses the JVM default time zone and a 24-hour clock.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		validoDesde = format.format(notBefore);
		validoHasta = format.format(notAfter);
	}


	public X509Certificate getCertificate() {
		return certificate;
	}
	public String getRfc() {
		return rfc;
	}
	public String getCurp() {
		return curp;
	}
	public String getNombre() {
		return nombre;
	}
	public String getRfcRepresentanteLegal() {
		return rfcRepresentanteLegal;
	}
	public String getCurpRepresentanteLegal() {
		return curpRepresentanteLegal;
	}

	public boolean isCSD() {
		return esCSD;
	}

	public boolean isEsFIEL() {
		return esFIEL;
	}
	
	public String getValidoDesde() {
		return validoDesde;
	}
	
	public String getValidoHasta() {
		return validoHasta;
	}
}
