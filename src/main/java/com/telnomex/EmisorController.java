/*
 * Shows and edits the issuer's (emisor's) identity and address data, stored as one Issuer record.
 * load maps each Issuer getter to a JSON key; save reads the matching form fields into the stored
 * Issuer and writes it back. The RFC is sent by load but is not among the fields save reads, so
 * this screen cannot change it. CertificadoController compares an uploaded certificate's RFC
 * against that same stored value.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.IssuerActions;

import dominio.Issuer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONObject;

public class EmisorController {
    public static void load(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {

            // The single stored issuer is read, and each of its fields is copied under a Spanish
            // key that save reads back as a form field.
            Issuer issuer = IssuerActions.INSTANCE.getIssuer();

            JSONObject data = new JSONObject();
            data.put("nombre", issuer.getName());
            // The RFC is sent for display only; save does not accept it.
            data.put("rfc",  issuer.getRfc());
            data.put("calle",  issuer.getStreet());
            data.put("num_ext",  issuer.getExtNumber());
            data.put("num_int",  issuer.getIntNumber());
            data.put("colonia",  issuer.getSuburb());
            data.put("cp",  issuer.getPostal_code());
            data.put("municipio",  issuer.getMunicipality());
            data.put("estado",  issuer.getState());
            data.put("pais",  issuer.getCountry());
            data.put("email",  issuer.getEmail());
            data.put("contacto",  issuer.getContact());
            data.put("telefono",  issuer.getTelefono());
            data.put("fax",  issuer.getFax());
            data.put("leyenda",  issuer.getLeyenda());

            jsonResponse.put("success", true);
            jsonResponse.put("data", data);

        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de cargar los datos del emisor");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);

    }

    public static void save(HttpServletRequest request, HttpServletResponse response) {
        JSONObject jsonResponse = new JSONObject();
        // Logica
        try {

            // Each absent field arrives as null and replaces the stored value through its setter.
            String nombre = request.getParameter("nombre");
            String calle= request.getParameter("calle");
            String num_ext= request.getParameter("num_ext");
            String num_int= request.getParameter("num_int");
            String colonia= request.getParameter("colonia");
            String cp= request.getParameter("cp");
            String municipio= request.getParameter("municipio");
            String estado= request.getParameter("estado");
            String pais= request.getParameter("pais");
            String email= request.getParameter("email");
            String contacto= request.getParameter("contacto");
            String telefono= request.getParameter("telefono");
            String fax= request.getParameter("fax");
            String leyenda = request.getParameter("leyenda");

            // Load, change, write: only the fields set below are replaced, and the rest, including
            // the RFC, keep the values already stored.
            Issuer issuer = IssuerActions.INSTANCE.getIssuer();
            issuer.setName(nombre);
            issuer.setStreet(calle);
            issuer.setExtNumber(num_ext);
            issuer.setIntNumber(num_int);
            issuer.setSuburb(colonia);
            issuer.setPostal_code(cp);
            issuer.setMunicipality(municipio);
            issuer.setState(estado);
            issuer.setCountry(pais);
            issuer.setEmail(email);
            issuer.setContact(contacto);
            issuer.setTelefono(telefono);
            issuer.setFax(fax);
            issuer.setLeyenda(leyenda);

            // A false result and a database exception both answer with success false, each with
            // its own message.
            boolean updated =  IssuerActions.INSTANCE.createOrUpdate(issuer);

            if( updated ) {
                jsonResponse.put("success", true);
            } else {
                jsonResponse.put("success", false);
                jsonResponse.put("message", "No se lograron guardar los datos del emisor, intentelo nuevamente");
            }
        } catch (DbErrorException err) {
            jsonResponse.put("success", false);
            jsonResponse.put("message",
                    "Se perdio la conexión a la base de datos al tratar de guardar los datos del emisor");
        }

        Controller.print(response, jsonResponse.toJSONString());
        Controller.closeOutput(response);
    }
}
