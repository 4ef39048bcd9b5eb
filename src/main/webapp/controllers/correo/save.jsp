<%@ page pageEncoding="UTF-8" contentType="application/json; charset=UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
AuthController.verify(request, response);
if (!response.isCommitted()) {
    CorreoController.save(request, response);
}
%>
