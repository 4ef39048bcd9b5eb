/*
 * JSON endpoints for categories. load lists every active category in a table-paging reply. save
 * applies a batch of creations, edits and deletions sent as one JSON parameter. Both go through
 * the singleton CategoryActions and write their reply with Controller.print and then
 * Controller.closeOutput.
 */
package com.telnomex;

import com.zenvetec.e2500.dao.DbErrorException;
import com.zenvetec.e2500.dao.actions.CategoryActions;

import dominio.Category;

import java.util.ArrayList;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class CategoriaController {
	public static void load(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		try {
			Category[] categorias = CategoryActions.INSTANCE.getAllActive();
			
			// sEcho is echoed back as a number. A non-numeric value throws NumberFormatException,
			// which is not caught here.
			if(request.getParameter("sEcho")!=null)
				jsonResponse.put("sEcho", new Integer(request.getParameter("sEcho")));
			// All records go in one page: with 3 active categories, start is 0 and each of the
			// three counts is 3.
			jsonResponse.put("iDisplayStart", 0);
			jsonResponse.put("iDisplayLength", categorias.length);
			jsonResponse.put("iTotalRecords", categorias.length);
			jsonResponse.put("iTotalDisplayRecords",categorias.length);
			
			ArrayList<ArrayList<String>> records = new ArrayList<ArrayList<String>>();
			for(Category categoria : categorias){
				// Each row is name, color, id as strings, and the client reads them by position.
				ArrayList<String> row = new ArrayList<String>();
				row.add(categoria.getName());
				row.add(categoria.getColor()+"");
				row.add(categoria.getId()+"");
				records.add(row);
			}
			jsonResponse.put("aaData", records);
		} catch (DbErrorException e) {
			jsonResponse.put("success", false);
			jsonResponse.put("message","Ocurrio un error al comunicarse con la base de datos");
		}
		
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
	public static void save(HttpServletRequest request, HttpServletResponse response){
		JSONObject jsonResponse = new JSONObject();
		String json = request.getParameter("json");
		JSONParser parser = new JSONParser();
		try{
			// The expected shape is an object with optional arrays "create", "edit" and "delete".
			// A missing key skips that group.
			JSONObject object = (JSONObject)parser.parse(json);
			JSONArray create = (JSONArray)object.get("create");
			JSONArray edit = (JSONArray)object.get("edit");
			JSONArray delete = (JSONArray)object.get("delete");
			
			
			if(create!=null){
				for(int i = 0; i<create.size();i++){
					JSONObject jsonCategory = (JSONObject)create.get(i);
					
					Category category = new Category();
					category.setActive(true);
					// The parser yields integers as Long, which are narrowed with intValue. A
					// non-integer value fails the cast with an uncaught ClassCastException.
					category.setColor(((Long)jsonCategory.get("color")).intValue());
					category.setName((String)jsonCategory.get("nombre"));
					
					// Each category is created in its own call, so items already created stay
					// created if a later one fails.
					CategoryActions.INSTANCE.create(Arrays.asList(category));
				}
			}
			
			if(edit!=null){
				for(int i = 0; i<edit.size();i++){
					JSONObject jsonCategory = (JSONObject)edit.get(i);
					// An id that is not found is skipped without any error in the reply.
					Category category = CategoryActions.INSTANCE.getById(((Long)jsonCategory.get("id")).intValue());
					if(category!=null){
						category.setColor(((Long)jsonCategory.get("color")).intValue());
						category.setName((String)jsonCategory.get("nombre"));
						CategoryActions.INSTANCE.update(Arrays.asList(category));
					}
				}
			}
			
			if(delete!=null){
				for(int i = 0; i<delete.size();i++){
					JSONObject jsonCategory = (JSONObject)delete.get(i);
					Category category = CategoryActions.INSTANCE.getById(((Long)jsonCategory.get("id")).intValue());
					if(category!=null){
						// Deletion only marks the category inactive, which removes it from load's
						// getAllActive list.
						category.setActive(false);
						CategoryActions.INSTANCE.update(Arrays.asList(category));
					}
				}
			}
			// Success is reported only if all three groups finished without an exception.
			jsonResponse.put("success", true);
		}catch(ParseException e){
			jsonResponse.put("success", false);
			jsonResponse.put("message", "Ocurrio un error al recibir la información, trate nuevamente");
		} catch (DbErrorException e) {
			jsonResponse.put("success", false);
			jsonResponse.put("message", "Ocurrio un error al comunicarse con la base de datos");
		}
		
		Controller.print(response,jsonResponse.toJSONString());
		Controller.closeOutput(response);
	}
}
