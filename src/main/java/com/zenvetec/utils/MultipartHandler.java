/*
 * Parses a multipart request once, in the constructor, and keeps each form field's item by field
 * name for later lookup.
 */
package com.zenvetec.utils;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.FileUploadException;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItemFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletFileUpload;

public class MultipartHandler{
	/**
	 * A field name sent twice keeps only the last item.
	 */
	HashMap<String,FileItem> items = new HashMap<String,FileItem>();
	public MultipartHandler(HttpServletRequest request){
		// "tmp" is relative to the working directory. Items over 1024 bytes are written to files
		// there.
		File tmpFileFolder = new File("tmp");
		if(!tmpFileFolder.isDirectory()){
			tmpFileFolder.mkdir();
		}
		ServletFileUpload fileUpload = new ServletFileUpload(new DiskFileItemFactory(1024,tmpFileFolder));
		try {
			@SuppressWarnings("unchecked")
			List<FileItem> items = fileUpload.parseRequest(request);
			for(FileItem item : items){
				this.items.put(item.getFieldName(),item);
			}
		} catch (FileUploadException e) {
			e.printStackTrace();
		}
	}
	
	public FileItem getItem(String fieldName){
		return this.items.get(fieldName);
	}
}
