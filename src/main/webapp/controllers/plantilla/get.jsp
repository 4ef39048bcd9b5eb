<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
if (!AuthController.redirectIfNotAuth(request, response)) {
    PlantillaController.get(request, response);
}
%>
