<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
if (!AuthController.redirectIfNotAuth(request, response)) {
    LogotipoController.get_cedula(request, response);
}
%>
