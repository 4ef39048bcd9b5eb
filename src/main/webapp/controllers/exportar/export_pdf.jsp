<%@ page pageEncoding="UTF-8" trimDirectiveWhitespaces="true" import="com.telnomex.*" %>
<%
if (!AuthController.redirectIfNotAuth(request, response)) {
    ExportarController.export_pdf(request, response);
}
%>
