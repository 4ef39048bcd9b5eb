/*
 * Two endpoints check a license for an rfc value and answer with JSON holding success plus either
 * the license or a message. verify_internet fetches the license through Verifier from a request
 * parameter. verify_file reads rfc and license from a multipart form and has Verifier validate
 * them. Both write the JSON through Controller and then close the output.
 */
package com.telnomex;

import com.zenvetec.license.Verifier;
import com.zenvetec.utils.MultipartHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class ActivationController {
	public static void verify_internet(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		try {
			String rfc = request.getParameter("rfc");
			String license = Verifier.descargarLicencia(rfc);
			// An empty string means no license was found. Any exception, including one from a null
			// result, is answered with the generic error message.
			if(license.equals("")){
				jsonResponse.put("success", false);
				jsonResponse.put("message","No se encontro la licencia para: "+rfc);
			}else{
				jsonResponse.put("success", true);
				jsonResponse.put("license",license);
			}
		}catch(Exception err){
			jsonResponse.put("success", false);
			jsonResponse.put("message","Ocurrio un error al tratar de descarga la licencia");
		}
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}

	public static void verify_file(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		try {
			MultipartHandler handler = new MultipartHandler(request);
			// getItem returns null for a missing field or a failed parse, and the resulting
			// exception lands in the generic error branch.
			String rfc = handler.getItem("rfc").getString("UTF8");
			String license = handler.getItem("license").getString("UTF8");
			
			if(!Verifier.verifyLicense(license,rfc)){
				jsonResponse.put("success", false);
				jsonResponse.put("message","La licencia no es valida para: "+rfc);
			}else{
				jsonResponse.put("success", true);
				jsonResponse.put("license",license);
			}
		}catch(Exception err){
			jsonResponse.put("success", false);
			jsonResponse.put("message","Ocurrio un error al tratar de abrir la licencia");
		}
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
}
