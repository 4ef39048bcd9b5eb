<%@ page pageEncoding="UTF-8" contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
AuthController.verify(request, response);
if (!response.isCommitted()) {
    ExportarController.export_documents(request, response);
}
%>
