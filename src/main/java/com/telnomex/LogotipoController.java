/*
 * Handles two images, a logo and a cedula, through an upload, preview and save cycle kept in the
 * HTTP session. An upload re-encodes the posted image as JPEG. It stores the bytes, plus the hex
 * MD5 of those bytes as a token, in the session, and returns the token as JSON. A getter serves
 * the session copy when the request token matches the session token, and otherwise the Base64
 * image stored as a parameter. Missing images fall back to a blank file and errors to an error
 * file. save writes the session bytes to the parameters only when the posted token equals the
 * session token, so an upload must come first in the same session.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.ParametrosActions;
import com.zenvetec.utils.MultipartHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.ssl.Base64;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.widgets.Display;
import org.json.simple.JSONObject;

public class LogotipoController {
	/**
	 * Session attribute names. Each image has a data key and a token key, written together by
	 * _upload_image.
	 */
	private final static String CEDULA_TOKEN_KEY = "CEDULA_TOKEN_KEY";
	private final static String CEDULA_DATA_KEY = "CEDULA_DATA_KEY";
	private final static String LOGOTIPO_TOKEN_KEY = "LOGOTIPO_TOKEN_KEY";
	private final static String LOGOTIPO_DATA_KEY = "LOGOTIPO_DATA_KEY";
	
	/**
	 * Serves the uploaded preview or the saved logo.
	 */
	public static void get_logotipo(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("image/jpg");
		response.setHeader("Content-Disposition", "filename=\"logotipo.jpg\"");
		
	    try {
	    	String requestToken = request.getParameter("token");
			String sessionToken = (String) request.getSession().getAttribute(LOGOTIPO_TOKEN_KEY);
			byte[] logo = null;
			
			// The preview needs the request token to equal the session token. A match whose data
			// attribute is null yields null bytes and so the blank image.
			if(requestToken != null && sessionToken != null && requestToken.equals(sessionToken)) {
				logo = (byte[]) request.getSession().getAttribute(LOGOTIPO_DATA_KEY);
			} else {
				String logotipo = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.IMAGEN_LOGOTIPO);
				// A line length below one means encoded output is not split into lines. For
				// decoding it has no effect.
				Base64 b64 = new Base64(-1);
				logo = b64.decode(logotipo);
			}
	    	
	    	// No stored logo decodes to no bytes, which gets the blank image too
	    	if(logo != null && logo.length > 0) {
	    		Controller.print(response, logo);
	    	} else {
	    		try {
					// The relative path resolves against the working directory. If the file is not
					// found, the exception is only logged and the response closes with no body.
					Controller.print(response, new FileInputStream("img/blank.jpg"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	    	}
		} catch(Exception err) {
			try {
				Controller.print(response, new FileInputStream("img/img_error.jpg"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	    
	    Controller.closeOutput(response);
	}
	
	
	/**
	 * Same flow as get_logotipo, using the cedula keys and parameter.
	 */
	public static void get_cedula(HttpServletRequest request, HttpServletResponse response) {
		response.setContentType("image/jpg");
		response.setHeader("Content-Disposition", "filename=\"cedula.jpg\"");
		
	    try {
	    	String requestToken = request.getParameter("token");
			String sessionToken = (String) request.getSession().getAttribute(CEDULA_TOKEN_KEY);
			byte[] cedulaBytes = null;
			
			if(requestToken != null && sessionToken != null && requestToken.equals(sessionToken)) {
				cedulaBytes = (byte[]) request.getSession().getAttribute(CEDULA_DATA_KEY);
			} else {
				String cedula = ParametrosActions.INSTANCE.getParamOrEmpty(ParametrosActions.IMAGEN_CEDULA);
				Base64 b64 = new Base64(-1);
				cedulaBytes = b64.decode(cedula);
			}
	    	
	    	if(cedulaBytes != null && cedulaBytes.length > 0) {
	    		Controller.print(response, cedulaBytes);
	    	} else {
	    		try {
					Controller.print(response, new FileInputStream("img/blank.jpg"));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
	    	}
		} catch(Exception err) {
			try {
				Controller.print(response, new FileInputStream("img/img_error.jpg"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
	    
	    Controller.closeOutput(response);
	}
	
	
	/**
	 * Shared by both upload endpoints. KEY_DATA and KEY_TOKEN choose the session slots, and FIELD
	 * chooses the multipart field to read.
	 */
	private static void _upload_image(HttpServletRequest request, HttpServletResponse response,
			String KEY_DATA, String KEY_TOKEN, String FIELD) {
		response.setContentType("text/html");

		JSONObject jsonResponse = new JSONObject();
		
		try {
			MultipartHandler handler = new MultipartHandler(request);
			// A missing field is raised as IOException so it gets the same JSON error message as
			// an unreadable image.
			if(handler.getItem(FIELD) == null) {
				throw new IOException("No se recibio el campo " + FIELD);
			}
			byte[] byteImageRaw = handler.getItem(FIELD).get();
			
			ByteArrayInputStream input = new ByteArrayInputStream(byteImageRaw);
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			// SWT decodes any format it supports and throws SWTException otherwise. Saving as
			// IMAGE_JPEG normalises every upload to JPEG, which matches the image/jpg type the
			// getters send.
			Image image = new Image(Display.getDefault(), input);
			ImageLoader loader = new ImageLoader();
			loader.data = new ImageData[] { image.getImageData() };
			loader.save(output, SWT.IMAGE_JPEG);
			output.flush();
			image.dispose();
		
			byte[] byteImageJpg = output.toByteArray();
	    	
	    	MessageDigest digest = MessageDigest.getInstance("MD5");
	    	// Signum 1 keeps the number positive. toString(16) drops leading zeros, so a digest
	    	// starting 0x0A gives a token starting "a", and tokens can be shorter than 32
	    	// characters.
	    	String token = new BigInteger(1, digest.digest(byteImageJpg)).toString(16);
			
			// A later upload overwrites both attributes, so only the most recent upload of each
			// image can be previewed or saved.
			request.getSession().setAttribute(KEY_DATA, byteImageJpg);
			request.getSession().setAttribute(KEY_TOKEN, token);
			
			jsonResponse.put("success", true);
			jsonResponse.put("token", token);
		} catch (IOException err) {
			jsonResponse.put("message", "Ocurrio un error al cargar la imagen, los formatos soportados son png, jpg y gif");
			jsonResponse.put("success", false);
		} catch (NoSuchAlgorithmException err) {
			jsonResponse.put("message", "Ocurrio un error al cargar la imagen, los formatos soportados son png, jpg y gif");
			jsonResponse.put("success", false);
		} catch (SWTException err) {
			jsonResponse.put("message", "Ocurrio un error al cargar la imagen, los formatos soportados son png, jpg y gif");
			jsonResponse.put("success", false);
		} catch (DbErrorException err) {
			jsonResponse.put("message", "Ocurrio un error al conectarse a la base de datos");
			jsonResponse.put("success", false);
		}
		
		
		Controller.print(response, jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
	
	
	/**
	 * The form field must be named "logotipo".
	 */
	public static void upload_logotipo(HttpServletRequest request, HttpServletResponse response) {
		_upload_image(request, response, LOGOTIPO_DATA_KEY, LOGOTIPO_TOKEN_KEY, "logotipo");
	}


	/**
	 * The form field must be named "cedula".
	 */
	public static void upload_cedula(HttpServletRequest request, HttpServletResponse response) {
		_upload_image(request, response, CEDULA_DATA_KEY, CEDULA_TOKEN_KEY, "cedula");
	}
	
	
	
	/**
	 * Each image is handled independently. An absent parameter leaves its flags false and adds no
	 * error, so a request with neither parameter reports success.
	 */
	public static void save(HttpServletRequest request, HttpServletResponse response) {
		JSONObject jsonResponse = new JSONObject();
		boolean logotipoUploaded = false, cedulaUploaded = false;
		boolean logotipoSaved = false, cedulaSaved = false;
		boolean anyError = false;
		
		
		Base64 b64 = new Base64(-1);
		
		
		/*
		 * Procesar Logotipo
		 */
		String logotipo = request.getParameter("logotipo");
		if(logotipo != null) {
			logotipoUploaded = true;
			String token = (String) request.getSession().getAttribute(LOGOTIPO_TOKEN_KEY);
			byte[] logotipoBytes = (byte[]) request.getSession().getAttribute(LOGOTIPO_DATA_KEY);
			
			// The posted value must be the token from the upload. A stale or foreign token fails
			// without touching the database.
			if(token != null && token.equals(logotipo) && logotipoBytes != null) {
				try {
					ParametrosActions.INSTANCE.createOrUpdateParam(
							ParametrosActions.IMAGEN_LOGOTIPO,
							b64.encodeToString(logotipoBytes),
							"Logotipo para los formatos");
					logotipoSaved = true;
				} catch (DbErrorException err) {
					logotipoSaved = false;
					anyError = true;
				}
			} else {
				logotipoSaved = false;
				anyError = true;
			}
		}
		
		
		
		/*
		 * Procesar cedula
		 */
		String cedula = request.getParameter("cedula");
		if(cedula != null) {
			cedulaUploaded = true;
			String token = (String) request.getSession().getAttribute(CEDULA_TOKEN_KEY);
			byte[] cedulaBytes = (byte[]) request.getSession().getAttribute(CEDULA_DATA_KEY);
			
			if(token != null && token.equals(cedula) && cedulaBytes != null) {
				try {
					ParametrosActions.INSTANCE.createOrUpdateParam(
							ParametrosActions.IMAGEN_CEDULA,
							b64.encodeToString(cedulaBytes),
							"Cedula para los formatos");
					cedulaSaved = true;
				} catch (DbErrorException err) {
					cedulaSaved = false;
					anyError = true;
				}
			} else {
				cedulaSaved = false;
				anyError = true;
			}
		}
		
		
		// The message names whichever images were sent but not saved: both, only the logo, or only
		// the cedula.
		if(anyError) {
			jsonResponse.put("success", false);
			
			if((logotipoUploaded && !logotipoSaved) && (cedulaUploaded && !cedulaSaved)) {
				jsonResponse.put("message", "No se logro subir la imagen del logotipo y la imagen de la cedula, pudo haber un error con la conexión a la base de datos");
			} else if(logotipoUploaded && !logotipoSaved) {
				jsonResponse.put("message", "No se logro subir la imagen del logotipo, pudo haber un error con la conexión a la base de datos");
			} else if(cedulaUploaded && !cedulaSaved) {
				jsonResponse.put("message", "No se logro subir la imagen de la cedula, pudo haber un error con la conexión a la base de datos");
			}
			
		} else {
			jsonResponse.put("success", true);
		}
		
		
		Controller.print(response, jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
}
