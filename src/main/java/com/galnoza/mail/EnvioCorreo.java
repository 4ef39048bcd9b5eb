/*
 * Builds one email from a bean of server settings, recipients, subject, HTML text and attachments,
 * and sends it through a JavaMail transport. The method first turns the bean's server fields into
 * session properties. It then adds each recipient and a multipart body. Last, it connects, sends
 * and closes the transport. It reports false instead of sending when there is no server or no
 * usable recipient.
 */
package com.galnoza.mail;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

public class EnvioCorreo {
	/**
	 * The method is synchronized, so concurrent calls on one instance send one at a time. It
	 * returns true only after sendMessage returns. Exceptions from building the message,
	 * connecting or sending reach the caller unchanged.
	 */
	public synchronized boolean enviarCorreo(CorreoBean oNCorreo) throws MessagingException, UnsupportedEncodingException, FileNotFoundException, IOException, Exception{
		String port = oNCorreo.getPort();
	  	String protocolo = oNCorreo.getTipoServidor();
	  	String servidor = oNCorreo.getServidorDeCorreo();
	  	
	  	// An empty server name ends the call before any session exists. A null one throws here.
	  	if(servidor.equals("")){
	  		System.err.println("No hay servidor: "+oNCorreo.getServidorDeCorreo());
	  		return false;
	  	}
	  	Properties props = new Properties();
	  	props.setProperty("mail.smtp.host", servidor);
	  	props.setProperty("mail.smtp.port", port);
	  	props.setProperty("mail.transport.protocol", protocolo);
	  	// TLS, SSL and authentication below are each switched on only by the exact value "S". Null
	  	// or any other value leaves the property unset.
	  	if(oNCorreo.getUsoDeTLS()!=null){
	  		if(oNCorreo.getUsoDeTLS().equals("S")){
	  			System.out.println("Habilitar TLS");
	  			props.setProperty("mail.smtp.starttls.enable", "true");
	  		}
	  	}
	  	if(oNCorreo.getUsoDeSSL()!=null){
	  		if(oNCorreo.getUsoDeSSL().equals("S")){
	  			System.out.println("Habilitando SSL");
	  			props.setProperty("mail.smtp.ssl.enable", "true");
	  		}
	  	}
	    props.setProperty("mail.smtp.user", oNCorreo.getUsuarioCorreo());
	    // This flag picks which connect overload is used further down.
	    boolean requireAuth = false;
	    if(oNCorreo.getAutenticacion()!=null){
	    	if(oNCorreo.getAutenticacion().equals("S")){
	    		props.setProperty("mail.smtp.auth", "true");
	    		requireAuth = true;
	    	}
	    }
	    
	    
	    String usuario = oNCorreo.getCuentaCorreo();
	    
		// No authenticator is given, so credentials are passed only when connecting.
		Session session = Session.getInstance(props);
	    MimeMessage message = new MimeMessage(session);
	    
	    message.setFrom(new InternetAddress(usuario));	    
	    String[] destinatarios=oNCorreo.getCorreos().split(";");     
	    for(int i=0;i<destinatarios.length;i++){  
	    	try{
	    		message.addRecipient(Message.RecipientType.TO, new InternetAddress(destinatarios[i],false));
	    	}catch(AddressException e){
	    		System.out.println(e.getMessage());
	    	}
	    }
	    
	    message.setSubject(oNCorreo.getAsunto());
	    String mensaje = oNCorreo.getMensaje();
	    MimeMultipart multiParte = new MimeMultipart();
	    // The text part is added only when the text is non-blank, and it is always sent as UTF-8
	    // HTML.
	    if (mensaje != null && !mensaje.trim().equals("")) {
	        MimeBodyPart texto = new MimeBodyPart();
	        texto.setContent(mensaje, "text/html; charset=UTF-8");
	        multiParte.addBodyPart(texto);
	    }
	    for(CorreoBean.Archivo archivo : oNCorreo.getArchivos()){
	    	// An attachment with null content is skipped. Every other one becomes its own part,
	    	// named and typed from the bean.
	    	if(archivo.getContenido()!=null){
	    		BodyPart bodyPart = new MimeBodyPart();
			    bodyPart.setDataHandler(new DataHandler(
			                new ByteArrayDataSource(archivo.getContenido(), archivo.getMimetype())));
			        bodyPart.setFileName(archivo.getNombre());
			        multiParte.addBodyPart(bodyPart);
	    	}
	    }
	    
    	message.setContent(multiParte);
	    System.err.println(props);
	    // When no recipient survived parsing, nothing is sent and the result is false.
	    if(message.getAllRecipients()!=null && message.getAllRecipients().length>0){
		    Transport t = session.getTransport(oNCorreo.getTipoServidor());
		    System.out.println("Conectando con el servidor: "+servidor+" usuario "+oNCorreo.getUsuarioCorreo());
		   
		    try{
			    // With authentication, the port string is parsed here and throws
			    // NumberFormatException if it is not numeric. Without it, connect() uses the host
			    // and port from the properties.
			    if(requireAuth)
			    	t.connect(servidor, Integer.parseInt(port), oNCorreo.getUsuarioCorreo(), oNCorreo.getPwdServidor());
			    else
			    	t.connect();
			    System.out.println("Enviando correo...");
			    t.sendMessage(message, message.getAllRecipients());      
		    }finally{
			    System.out.println("Cerrar conexión");
			    t.close();
		    }
	    }else{
	    	return false;
	    }
	    return true;
    }
}
